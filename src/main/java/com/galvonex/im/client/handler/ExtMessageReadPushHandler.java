/*
 * On the extMessageRead push command, resyncs user settings and posts an ExtMessageReadEvent on
 * the bus. With no local read time this happens every time, without looking at the payload.
 * Otherwise it happens only when the payload's lastUpdateTime is newer.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.event.ExtMessageReadEvent;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ListUtils;
import com.galvonex.im.client.PushCmdHandler;

import org.json.JSONObject;

public class ExtMessageReadPushHandler extends PushCmdHandler {

    @Override
    protected void handle(JSONObject object) {

        String localReadTime = UserPrefs.getExtMsgLastReadUpdateTime();

        // With no stored read time there is nothing to compare against, so the sync and event
        // happen regardless of the payload.
        if (ListUtils.isEmpty(localReadTime)) {
            RemoteSyncManager.getInstance().syncUserSettings();
            BusProvider.post(new ExtMessageReadEvent());
            return;
        }

        String lastUpdateTime = object.optString("lastUpdateTime");
        // Lexicographic comparison of the two time strings. A missing payload value is "", which
        // is never greater, so nothing happens.
        if (lastUpdateTime.compareTo(localReadTime) > 0) {
            RemoteSyncManager.getInstance().syncUserSettings();
            BusProvider.post(new ExtMessageReadEvent());
        }
    }

    @NonNull
    @Override
    public String getCmd() {
        return "extMessageRead";
    }
}
