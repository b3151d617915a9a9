/*
 * Push result handler used when connectState is positive. The boolean result sets the video
 * fragment's connect state to 1 or 0 and is passed to the session as the playing flag.
 */
package com.hpplay.link;

import com.hpplay.listener.TaskCallback;

class PushResultCallback implements TaskCallback {
    final LinkActivityHandler handler;

    PushResultCallback(LinkActivityHandler linkActivityHandler) {
        handler = linkActivityHandler;
    }

    @Override
    public void onTaskResult(Object success, int code) {
        // success must be a non-null Boolean; anything else throws before any UI is touched.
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
