/*
 * Hides and shows a view by animating its y position over 300 ms, choosing the path from mMode.
 * Slide-out-up moves the view to minus its height and back to y 0; slide-out-down moves it below
 * its construction-time y by its height plus vertical margins and back to that y. Each animation
 * sets visibleState as it starts, so getState reports the target.
 */
package com.galvonex.search.ui.behavior;

import android.animation.ValueAnimator;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class TranslateIndicator implements VisibilityController {

    /**
     * Compared by value in hide and show; any other mode makes both calls do nothing, leaving
     * visibleState unchanged.
     */
    public static int MODE_SLIDE_OUT_UP = 233;
    public static int MODE_SLIDE_OUT_DOWN = 2333;

    public View mTarget;
    public int visibleState = 1;
    public int mMode = MODE_SLIDE_OUT_UP;
    public float offset;
    /**
     * Y read at construction; the slide-out-down pair leaves from and returns to this point.
     */
    private float originY = 0;
    private float totalMargin;

    private TranslateIndicator(View mTarget) {
        this.mTarget = mTarget;
        originY = mTarget.getY();
        // The target's layout params must be CoordinatorLayout.LayoutParams, or these casts throw
        // ClassCastException.
        int marginTop = ((CoordinatorLayout.LayoutParams) mTarget.getLayoutParams()).topMargin;
        int marginBottom = ((CoordinatorLayout.LayoutParams) mTarget.getLayoutParams()).bottomMargin;
        // Margins are added to the travel so the view clears them too: originY 1000, height 120
        // and margins 8 and 8 give a hidden y of 1136.
        totalMargin = marginTop + marginBottom;
    }

    public static TranslateIndicator forView(View v) {
        return new TranslateIndicator(v);
    }

    private void slideOutUp() {
        // Ending at -height puts the bottom edge at y 0, e.g. a 56-pixel bar ends at -56, just
        // above the parent's top.
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getY(), -mTarget.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setY(newValue);
            }
        });
        animator.start();
        visibleState = 0;
    }

    private void slideBackIn() {
        // Returns to y 0 rather than originY, so a view that started lower rests at the top after
        // one hide and show.
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getY(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setY(newValue);
            }
        });
        animator.start();
        visibleState = 1;
    }

    private void restoreOriginY() {
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getY(), originY);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setY(newValue);
            }
        });
        animator.start();
        visibleState = 1;
    }

    private void slideOutDown() {
        ValueAnimator animator = ValueAnimator.ofFloat(mTarget.getY(), originY + mTarget.getHeight() + totalMargin);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float newValue = (Float) animation.getAnimatedValue();
                mTarget.setY(newValue);
            }
        });
        animator.start();
        visibleState = 0;
    }

    @Override
    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public int getState() {
        return visibleState;
    }

    @Override
    public void hide() {
        if (mMode == MODE_SLIDE_OUT_UP) {
            slideOutUp();
        } else if (mMode == MODE_SLIDE_OUT_DOWN) {
            slideOutDown();
        }
    }

    @Override
    public void show() {
        if (mMode == MODE_SLIDE_OUT_UP) {
            slideBackIn();
        } else if (mMode == MODE_SLIDE_OUT_DOWN) {
            restoreOriginY();
        }
    }
}
