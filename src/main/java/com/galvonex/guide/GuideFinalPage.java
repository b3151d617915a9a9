/*
 * Controls the closing dialog that appears after the guide pages. start resets the root view and
 * plays a staggered slide-up and fade-in of the close button, the text and the open button. close
 * fades the root out and then hides it. While the page is active, bindTouchHelper moves the root
 * sideways with drags that start from position 3. Call setScreenHeight before start, because the
 * slide distance is scaled by it and a height of 0 gives no slide.
 */
package com.galvonex.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.hqy.yzj.R;
import com.galvonex.guide.GuideTouchHelper.PageOffsetListener;

/**
 * Final page dialog.
 * 
 */
public class GuideFinalPage extends GuideBasePage {

    private Activity activity;

    private View finalRoot;

    private View xButton;

    private View finalText;

    private View openButton;

    private View againButton;

    private int screenHeight;

    /**
     * When alpha is true, builds a 1200 ms fade from 0 to 1 that makes the view visible as it
     * begins; this is how the views hidden by start reappear after their delay. Otherwise builds a
     * 1200 ms slide from height * rate down to 0 on translationY.
     */
    private ObjectAnimator createAnimator(final View view, float height,
            long delay, float rate, boolean alpha) {
        ObjectAnimator animator;
        if (alpha) {
            animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
                    .setDuration(1200);
            animator.setStartDelay(delay);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            animator = ObjectAnimator
                    .ofFloat(view, "translationY", height * rate, 0)
                    .setDuration(1200);
            animator.setStartDelay(delay);
        }
        return animator;
    }

    public GuideFinalPage(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        finalRoot = activity.findViewById(R.id.act_guide_final);
        xButton = activity.findViewById(R.id.act_guide_final_x);
        finalText = activity.findViewById(R.id.act_guide_final_text);
        openButton = activity.findViewById(R.id.act_guide_final_open);
        againButton = activity.findViewById(R.id.act_guide_final_again);
    }

    public void bindTouchHelper(GuideTouchHelper helper) {
        helper.addPageOffsetListener(new PageOffsetListener() {

            @Override
            public void onPageScrolled(int position, float offsetPixel) {
                // Position 3 is fixed here, so the dialog follows the finger only when a drag
                // starts from that page while active.
                if (position == 3 && isActive()) {
                    finalRoot.setTranslationX(offsetPixel);
                }
            }
        });
    }

    public void close() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(finalRoot, "alpha",
                1f, 0f).setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding at the end keeps the fully transparent root invisible until start makes
                // it visible again.
                finalRoot.setVisibility(View.INVISIBLE);
            }
        });
        animator.start();
    }

    public void setOpenListener(View.OnClickListener l) {
        openButton.setOnClickListener(l);
    }

    public void setAgainListener(View.OnClickListener l) {
        againButton.setOnClickListener(l);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void start() {
        finalRoot.setTranslationX(0);
        finalRoot.setAlpha(1);
        // These three views start invisible, and each becomes visible when its delayed fade
        // begins.
        xButton.setVisibility(View.INVISIBLE);
        finalText.setVisibility(View.INVISIBLE);
        openButton.setVisibility(View.INVISIBLE);
        finalRoot.setVisibility(View.VISIBLE);

        // Scale translation by screen height against a 667 design height.
        float rate = screenHeight / 667f;
        AnimatorSet set = new AnimatorSet();
        // Each view gets a slide and a fade with the same delay. The delays of 0, 200 and 400 ms
        // make the close button, text and open button arrive one after another.
        set.playTogether(createAnimator(xButton, 40, 0, rate, false),
                createAnimator(xButton, 40, 0, rate, true),
                createAnimator(finalText, 76, 200, rate, false),
                createAnimator(finalText, 76, 200, rate, true),
                createAnimator(openButton, 40, 400, rate, false),
                createAnimator(openButton, 40, 400, rate, true));

        set.start();
    }
}
