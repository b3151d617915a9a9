package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.imsdk.push.PushLogger;

/**
 * Fires 30 s after a push link open or a replay (PushLogger.scheduleCheckCmdTask) and replays the
 * latest cached command of each kind, so that a missed message still triggers its sync.
 * Registered for the IMServiceNative process.
 */
public class RemoteCheckCmdReceiver extends BroadcastReceiver {

    public RemoteCheckCmdReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("com.melvenix.android.push.action.checkcmd")) {
            PushLogger.log("RemoteCheckCmdReceiver", "ACTION_CHECK_CMD");
            PushLogger.resendCachedMessages();
        }
    }
}
