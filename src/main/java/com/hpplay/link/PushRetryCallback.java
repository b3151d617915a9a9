/*
 * Push result handler for pushes that start from 0, with the same effect as PushResultCallback:
 * true sets the fragment state to 1, false sets it to 0, and the session gets the same flag.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;

class PushRetryCallback implements TaskCallback {
    final LinkActivityHandler handler;

    PushRetryCallback(LinkActivityHandler linkActivityHandler) {
        handler = linkActivityHandler;
    }
    @Override
    public void onTaskResult(Object success, int timeout) {
        // The second argument is not read; success must be a non-null Boolean for the cast to
        // succeed.
        boolean video = (boolean) success;
        if (video && handler.activity.videoFragment != null) {
            handler.activity.videoFragment.notifyConnectState(1);
        } else if (!video && handler.activity.videoFragment != null) {
            handler.activity.videoFragment.notifyConnectState(0);
        }
        try {
            if (handler.activity.session != null)
                handler.activity.session.onPlayingChanged(video);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
