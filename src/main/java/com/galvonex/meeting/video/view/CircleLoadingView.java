package com.galvonex.meeting.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.support.v7.widget.AppCompatImageView;

/**
 * A turning circle shown while a request (to join the video) is pending.
 */
public class CircleLoadingView extends AppCompatImageView {

    public CircleLoadingView(Context context) {
        super(context);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns for at most timeoutMs, then hides itself unless stopLoading came first.
     */
    public void startLoading(long timeoutMs) {
        removeCallbacks(stopRunnable);
        setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
        postDelayed(stopRunnable, timeoutMs);
    }

    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopLoading();
        }
    };

    public void stopLoading() {
        removeCallbacks(stopRunnable);
        clearAnimation();
        setVisibility(View.GONE);
    }
}
