/*
 * Listens for the occupy, disconnect-device and forbidden broadcasts that MirrorManager registers
 * it for. It answers each one by running StopMirrorTask on a new thread, so the blocking
 * stopMirror call stays off onReceive.
 */
package com.hpplay.mirr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hpplay.util.Logger;

class MessageReceiver extends BroadcastReceiver {
    final MirrorManager manager;

    MessageReceiver(MirrorManager mirrorManager) {
        manager = mirrorManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("HappyCast", action + "=" + action);

        // Any other action is only logged.
        if ("com.hpplaysdk.happycast.connectoccupy".equals(action)
                || "com.hpplaysdk.happycast.disconnectdevice".equals(action)
                || "com.hpplaysdk.happycast.forbidden".equals(action)) {
            (new Thread(new StopMirrorTask(this))).start();
        }
    }
}
