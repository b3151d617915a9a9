/*
 * Slides a LinearLayout child in or out by animating its bottom margin between its current value
 * and either zero or minus its measured height. The constructor records the layout params, the
 * visibility, and the start and end margins, then makes the view visible so the motion can be
 * seen. On each frame applyTransformation interpolates the margin; on the final frame it snaps to
 * the target and hides the view if it began visible. An optional OnEndListener is called from the
 * animation's own end callback.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class BottomMarginAnimation extends Animation {
    /**
     * Cast in the constructor, so the view's parent must be a LinearLayout or construction throws
     * ClassCastException.
     */
    private LinearLayout.LayoutParams layoutParams;
    private boolean wasVisible = false;
    private int targetBottomMargin;
    private boolean transformationDone = false;
    private int originalBottomMargin;
    private View targetView;

    public interface OnEndListener {
        public void onAnimationEnd();
    }

    /**
     * @param targetView       目标view
     * @param durationMillisec 动画时间
     * @param listener         动画结束监听器
     */
    public BottomMarginAnimation(View targetView, int durationMillisec, final OnEndListener listener) {
        this.setDuration(durationMillisec);
        this.targetView = targetView;
        layoutParams = (LinearLayout.LayoutParams) targetView.getLayoutParams();
        wasVisible = targetView.getVisibility() == View.VISIBLE;
        originalBottomMargin = layoutParams.bottomMargin;
        // A zero margin counts as shown, so the target is minus the height to hide the view; any
        // other margin animates back to zero. Example: height 120 and margin 0 give target -120.
        // Height is read here, so a view not yet measured gives 0 and nothing moves.
        targetBottomMargin = originalBottomMargin == 0 ? 0 - targetView.getHeight() : 0;
        targetView.setVisibility(View.VISIBLE);

        this.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.logTagged("Animation", "onAnimationEnd");
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Linear interpolation: with start 0, target -120 and interpolatedTime 0.5, the margin
            // becomes 0 + (int)(-120 * 0.5) = -60.
            layoutParams.bottomMargin = originalBottomMargin
                    + (int) ((targetBottomMargin - originalBottomMargin) * interpolatedTime);
            targetView.requestLayout();
        } else {
            // The final frame can be applied more than once, so this flag keeps the snap and the
            // hide to a single run.
            if (!transformationDone) {
                layoutParams.bottomMargin = targetBottomMargin;
                targetView.requestLayout();
                if (wasVisible) {
                    targetView.setVisibility(View.GONE);
                }
                transformationDone = true;
            }
        }
    }
}
