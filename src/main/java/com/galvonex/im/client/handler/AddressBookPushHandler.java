/*
 * On the addressbook push command, reads lastUpdateTime from the payload, which is empty when the
 * key is absent. IntentHelper.needsCompanyRefresh decides, using the application context, whether
 * a refresh is due, and only then is the recent-contacts broadcast sent.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.IntentHelper;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class AddressBookPushHandler extends PushCmdHandler {

    @Override
    protected void handle(JSONObject object) {
        String lastUpdateTime = object.optString("lastUpdateTime");
        if (IntentHelper.needsCompanyRefresh(MelvenixApplication.getContext(),
                lastUpdateTime)) {
            IntentHelper.sendRecentContactsBroadcast(MelvenixApplication
                    .getContext());
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "addressbook";
    }
}
