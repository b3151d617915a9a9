package com.galvonex.meeting.video.call;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.galvonex.meeting.video.view.Flip3DAnimation;

public class VideoAnimator {

    /**
     * 前后视图翻转
     *
     * @param from     前一个视图
     * @param to       后一个视图
     * @param centerX  中心轴X
     * @param centerY  中心轴y
     * @param duration 持续时间
     */
    public static void flipViews(final View from, final View to,
                                 final float centerX, final float centerY, final int duration) {

        // The first half turns from 0 to 90 degrees while accelerating. At 90 degrees the view is
        // edge-on, so the swap is not seen. The whole flip takes twice duration.
        float fromDegrees = 0f;
        float toDegrees = 90f;


        // create a 3D rotation with the supplied parameter
        // The animation listener is used to trigger the final
        // animation
        final Flip3DAnimation rotation = new Flip3DAnimation(fromDegrees,
                toDegrees, centerX, centerY);
        rotation.setDuration(duration);
        rotation.setInterpolator(new AccelerateInterpolator());

        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility swaps at the midpoint, so only one view is ever on screen.
                from.setVisibility(View.GONE);
                to.setVisibility(View.VISIBLE);

                // 270 to 360 degrees equals -90 to 0, which brings the new view back from edge-on
                // to flat.
                float fromDegrees = 270f;
                float toDegrees = 360f;

                // create a new 3D rotation with the supplied parameter
                // to bring the second view in
                final Flip3DAnimation rotation = new Flip3DAnimation(
                        fromDegrees, toDegrees, centerX, centerY);
                rotation.setDuration(duration);
                // Keeps the final transform after the second half ends.
                rotation.setFillAfter(true);
                rotation.setInterpolator(new DecelerateInterpolator());
                to.startAnimation(rotation);

            }
        });

        from.startAnimation(rotation);
    }
}
