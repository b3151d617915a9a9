/*
 * Starts a 500 ms translate animation on a view, with an optional listener, and returns the target
 * X offset.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static int translateView(View v, int fromX, int toX, int fromY, int toY, Animation.AnimationListener l){
        // The four values are pixel offsets from the view's current position, as this
        // TranslateAnimation constructor takes them.
        TranslateAnimation ta = new TranslateAnimation(fromX, toX, fromY, toY);
        ta.setDuration(500);
        if (l != null) {
            ta.setAnimationListener(l);
        }
        v.startAnimation(ta);
        return toX;
    }

}
