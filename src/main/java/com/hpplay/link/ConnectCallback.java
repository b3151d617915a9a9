/*
 * Forwards connection events to the activity's session as mute changes. A connect reports true,
 * while a timeout or a disconnect reports false. A failed connect does nothing. Each call checks
 * the session for null first.
 */
package com.hpplay.link;

import com.hpplay.listener.ConnectListener;

class ConnectCallback implements ConnectListener {
    final HpplayLinkActivity activity;

    ConnectCallback(HpplayLinkActivity activity1) {
        activity = activity1;
    }


    @Override
    public void onConnected() {
        if(activity.session!=null)
        activity.session.onMuteChanged(true);
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onConnectTimeout() {
        if(activity.session!=null)
            activity.session.onMuteChanged(false);
    }

    @Override
    public void onDisconnected() {
        if(activity.session!=null)
            activity.session.onMuteChanged(false);
    }
}
