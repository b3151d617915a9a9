package com.dornemex.eas.eclite.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Set on a title bar: a double tap on it asks the listener to scroll its list back to the top.
 * Touches are not consumed, so the bar's own clicks still work.
 */
public class ScrollTouchListener implements View.OnTouchListener {

    public interface OnScrollTopListener {
        void onScrollTop();
    }

    private OnScrollTopListener listener;
    private long lastUpTime;

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            if (lastUpTime != 0 && now - lastUpTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastUpTime = 0;
                if (listener != null) {
                    listener.onScrollTop();
                }
            } else {
                lastUpTime = now;
            }
        }
        return false;
    }
}
