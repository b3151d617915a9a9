/*
 * Hides and shows a view by animating its X and Y scale together over 300 ms toward 0 or 1.
 * visibleState changes as soon as an animation starts, so getState reports the target even
 * mid-animation; setOffset and setMode do nothing here.
 */
package com.galvonex.search.ui.behavior;

import android.animation.ValueAnimator;
import android.view.View;

public class ScaleIndicator implements VisibilityController {

    /**
     * 1 is shown and 0 hidden, the values ByeBurgerBehavior checks; starts as shown.
     */
    public int visibleState = 1;
    public View mTarget;

    private ScaleIndicator(View mTarget) {
        this.mTarget = mTarget;
    }

    public static ScaleIndicator forView(View v) {
        return new ScaleIndicator(v);
    }

    @Override
    public void hide() {
        // Starts from the current X scale, so a view at 0.5 shrinks from 0.5 rather than jumping
        // back to 1 first.
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getScaleX(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setScaleX(newValue);
                mTarget.setScaleY(newValue);
            }
        });
        animator.setDuration(300);
        animator.start();
        visibleState = 0;
    }

    @Override
    public void show() {
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getScaleX(), 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setScaleX(newValue);
                mTarget.setScaleY(newValue);
            }
        });
        animator.setDuration(300);
        animator.start();
        visibleState = 1;
    }

    @Override
    public void setOffset(float offset) {

    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getState() {
        return visibleState;
    }
}
