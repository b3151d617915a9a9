/*
 * A Scroller that multiplies every duration passed to startScroll by an adjustable factor, making
 * scrolls slower above 1.0 and faster below it.
 */
package com.melvenix.android.ui.view2;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {

    /**
     * 1.0 keeps durations unchanged until setScaleFactor is called.
     */
    private double scaleFactor = 1.0;

    public ScaledScroller(Context context, Interpolator interpolator) {

        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * The product is truncated to int, e.g. 250 ms at factor 1.5 becomes 375 ms and 333 ms at 0.5
     * becomes 166 ms.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the received duration by the factor
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
