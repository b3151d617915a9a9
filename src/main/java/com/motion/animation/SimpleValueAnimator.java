package com.motion.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Animates a value between ints or floats (over android.animation.ValueAnimator) and tells its
 * update listeners each frame.
 */
public class SimpleValueAnimator extends AnimatorBase {

    public interface UpdateListener {
        void onUpdate(SimpleValueAnimator animation);
    }

    private final ValueAnimator animator = new ValueAnimator();

    @Override
    protected Animator animator() {
        return animator;
    }

    public void setIntValues(int... values) {
        animator.setIntValues(values);
    }

    public void setFloatValues(float... values) {
        animator.setFloatValues(values);
    }

    public void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onUpdate(SimpleValueAnimator.this);
            }
        });
    }
}
