/*
 * Relays the session's own state broadcasts to its owning session: reverse-ok sets reverseOk;
 * stopped, error and ended stop the reverse channel; paused sets progressPaused; playing restarts
 * the one-second progress poll.
 */
package com.hpplay.airplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateReceiver extends BroadcastReceiver {
    final AirPlaySession owner;

    StateReceiver(AirPlaySession session) {
        this.owner = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.hpplaysdk.happycast.airplayreverseok")) {
            this.owner.reverseOk = true;
        } else if (action.equals("com.hpplaysdk.happycast.airplaystopped")) {
            this.owner.stopReverse();
        } else if (action.equals("com.hpplaysdk.happycast.airplayerror")) {
            this.owner.stopReverse();
        } else if (action.equals("com.hpplaysdk.happycast.airplayended")) {
            this.owner.stopReverse();
        } else if (action.equals("com.hpplaysdk.happycast.disconnectdevice")) {
            // nothing to do on disconnect
        } else if (action.equals("com.hpplaysdk.happycast.airplayplaying")) {
            // The pause flag is cleared before posting so the poll keeps rescheduling itself.
            // Pending 222 messages are removed first so only one poll chain runs. A thread that
            // exists but is no longer alive gets no message.
            this.owner.progressPaused = false;
            if (this.owner.progressThread != null) {
                if (this.owner.progressThread.isAlive()) {
                    while (this.owner.progressHandler.hasMessages(222)) {
                        this.owner.progressHandler.removeMessages(222);
                    }
                    this.owner.progressHandler.sendEmptyMessage(222);
                }
            } else {

                // With no thread yet, one is created and its handler bound before the first poll
                // is posted.
                this.owner.startProgressThread();
                if (this.owner.progressHandler != null) {
                    while (this.owner.progressHandler.hasMessages(222)) {
                        this.owner.progressHandler.removeMessages(222);
                    }
                    this.owner.progressHandler.sendEmptyMessage(222);
                }
            }
        } else if (action.equals("com.hpplaysdk.happycast.airplaypaused")) {
            this.owner.progressPaused = true;
        }
    }
}
