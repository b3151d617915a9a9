package com.galvonex.projection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.BusProvider;

/**
 * The close button of the ongoing projection notification ("com.galvonex.PROJECTION_BROADCAST"):
 * ends the projection.
 */
public class ProjectionCloseReceiver extends BroadcastReceiver {

    public static final String ACTION_CLOSE = "com.galvonex.PROJECTION_BROADCAST";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CLOSE.equals(intent.getAction())) {
            stopProjection(context);
        }
    }

    /**
     * Disconnects the casting link, removes the notification and tells the listeners.
     */
    public static void stopProjection(Context context) {
        com.hpplay.link.LinkManager linkManager = com.hpplay.link.LinkManager.getInstance();
        linkManager.stopMirror();
        linkManager.stopSearch();
        linkManager.disconnect();
        ProjectionNotifications.clearNotification(context, 10);
        UserPrefs.setEnableReceiveMsg(true);
        BusProvider.postToMainThread(new DisconnectEvent());
    }
}
