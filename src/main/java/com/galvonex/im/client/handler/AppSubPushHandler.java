/*
 * On the appSub push command, passes the payload's lastUpdateTime, which is empty when the key is
 * absent, to PortalActions.checkAppListVersion to act on.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.util.PortalActions;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class AppSubPushHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject object) {
        PortalActions.checkAppListVersion(object
                .optString("lastUpdateTime"));
    }

    @NonNull
    @Override
    public String getCmd() {
        return "appSub";
    }
}
