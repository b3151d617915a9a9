/*
 * On the extMessage push command, refreshes the external group list through IMClient, but only
 * when the payload has a non-empty lastUpdateTime. Without a local time it fetches the whole list.
 * Otherwise it fetches from the local time, and only if the server's time is newer.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvenix.android.prefs.UserPrefs;
import com.galvonex.im.client.IMClient;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class ExtMessagePushHandler extends PushCmdHandler {
    @Override
    protected void handle(JSONObject object) {
        String lastUpdateTime = object.optString("lastUpdateTime");
        if (!TextUtils.isEmpty(lastUpdateTime)) {
            String localUpdateTime = UserPrefs.getExtGroupLastUpdateTime();
            if (TextUtils.isEmpty(localUpdateTime)) {
                // No stored time means nothing to fetch incrementally from, so null requests the
                // full list.
                IMClient.getInstance().getGroupList(true, null);
            } else {
                // A string comparison: a server time equal to or older than the local one triggers
                // no fetch.
                if (lastUpdateTime.compareTo(localUpdateTime) > 0) {
                    IMClient.getInstance().getGroupList(true, localUpdateTime);
                }
            }
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "extMessage";
    }
}
