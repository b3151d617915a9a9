package com.motion.animation;

import android.animation.Animator;

/**
 * An animation with start, end, cancel and repeat listeners (over android.animation.Animator).
 */
public abstract class AnimatorBase {

    public interface AnimatorListener {
        void onStart(AnimatorBase animation);

        void onEnd(AnimatorBase animation);

        void onCancel(AnimatorBase animation);

        void onRepeat(AnimatorBase animation);
    }

    protected abstract Animator animator();

    public void addListener(final AnimatorListener listener) {
        animator().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart(AnimatorBase.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd(AnimatorBase.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onCancel(AnimatorBase.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onRepeat(AnimatorBase.this);
            }
        });
    }

    public AnimatorBase setDuration(long duration) {
        animator().setDuration(duration);
        return this;
    }

    public void setStartDelay(long startDelay) {
        animator().setStartDelay(startDelay);
    }

    public void start() {
        animator().start();
    }

    public void cancel() {
        animator().cancel();
    }

    public boolean isRunning() {
        return animator().isRunning();
    }
}
