/*
 * On the exitExtGroup push command, compares the server's lastUpdateTime with the locally stored
 * exit-ext-groups time. It resyncs external group ids when there is no local time or when the
 * server's time is newer.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.util.ListUtils;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class ExitExtGroupPushHandler extends PushCmdHandler{
    @Override
    protected void handle(JSONObject object) {
        String lastUpdateTime = object.optString("lastUpdateTime");
        String localUpdateTime = UserPrefs.getExitExtGroupsLastUpdateTime();
        // compareTo is a string comparison, so both times need the same format and width to order
        // correctly. For example, "9" compares greater than "10". A missing server value is "",
        // which is never greater, so it syncs only when the local time is empty.
        if(ListUtils.isEmpty(localUpdateTime) || lastUpdateTime.compareTo(localUpdateTime) > 0) {
            RemoteSyncManager.getInstance().syncExtGroupIds();
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "exitExtGroup";
    }
}
