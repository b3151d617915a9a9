/*
 * Turns mirror playback events into a state code for the activity and a playing flag for the
 * session. Start sets pendingState to 0, stop to 1 and pause to 2. Each event also posts a -3
 * message, which hands the state to the mirror fragment. Errors are ignored.
 */
package com.hpplay.link;

import com.hpplay.listener.PlayListener;

class MirrorCallback implements PlayListener {
    final HpplayLinkActivity activity;

    MirrorCallback(HpplayLinkActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onPlayStart() {

        if (activity.handler != null)
            activity.handler.sendEmptyMessage(-3);
        // Written after the -3 post; the handler reads it only when it processes that message.
        activity.pendingState = 0;
        if(activity.session!=null)
            activity.session.onPlayingChanged(false);
    }

    @Override
    public void onPlayError() {

    }

    @Override
    public void onPlayPause() {

        if (activity.handler != null)
            activity.handler.sendEmptyMessage(-3);
        activity.pendingState = 2;
        if(activity.session!=null)
            activity.session.onPlayingChanged(false);
    }

    @Override
    public void onPlayStop() {
        if (activity.handler != null)
            activity.handler.sendEmptyMessage(-3);
        activity.pendingState = 1;
        if(activity.session!=null)
            activity.session.onPlayingChanged(true);
    }
}
