/*
 * On the exitGroup push command, compares the server's lastUpdateTime with the locally stored
 * exit-groups time. It resyncs group ids when there is no local time or when the server's time is
 * newer.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.util.ListUtils;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class ExitGroupPushHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject object) {
        String lastUpdateTime = object.optString("lastUpdateTime");
        String localUpdateTime = UserPrefs.getExitGroupsLastUpdateTime();
        // Ordering is lexicographic, so "9" counts as later than "10" unless both times share one
        // width. An absent server value reads as "" and never wins, leaving only the empty-local
        // case to sync.
        if(ListUtils.isEmpty(localUpdateTime) || lastUpdateTime.compareTo(localUpdateTime) > 0) {
            RemoteSyncManager.getInstance().syncGroupIds();
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "exitGroup";
    }
}
