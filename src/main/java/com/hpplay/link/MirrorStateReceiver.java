/*
 * Broadcast receiver that maps the mirror-connected action to pendingState 1 and every other
 * action it receives to 2. Each time, it posts -3 so the handler passes the state to the mirror
 * fragment.
 */
package com.hpplay.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MirrorStateReceiver extends BroadcastReceiver {

    final HpplayLinkActivity activity;

    MirrorStateReceiver(HpplayLinkActivity activity1) {
        super();
        activity = activity1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so a null action falls through to the else branch.
        if ("com.hpplaysdk.happycast.mirrorsconnected".equals(intent.getAction())) {
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(-3);
            activity.pendingState = 1;
        } else {
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(-3);
            activity.pendingState = 2;
        }

    }
}
