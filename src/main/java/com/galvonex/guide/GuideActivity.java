/*
 * Shows a full-screen five-page guide, then a final overlay page. onCreate builds the card, text,
 * overlay, indicator and skip views and a GuideTouchHelper. Once the helper has measured the touch
 * view, it passes the width and height back; only then are the views sized and wired to the helper
 * by bindGuideListeners. The next button, the skip button and the uncancelled end of the card
 * animation all call fadeOutGuide, which fades the guide out, turns touch off and starts the
 * overlay. The overlay's again button reverses this and returns every view to page 0.
 */
package com.galvonex.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.tracking.RegisterTracker;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.activity.FunctionWizardActivity;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;

public class GuideActivity extends MelveNixFragmentActivity {

    private static final String TAG = GuideActivity.class.getSimpleName();

    GuideTouchHelper touchHelper;
    RelativeLayout guidePage;
    GuideAnimationPages cardView;
    GuideTextPage coverView;
    GuideSkipPage skipView;
    GuideFinalPage overlayView;
    GuideIndicator indicatorView;
    /**
     * Read from the Hide_Operator_Btn extra. When true, the overlay's open button just closes the
     * guide, and start-up tracking is skipped.
     */
    boolean hideOperatorButton;

    /**
     * Cleared at each start of the card animation and set on cancel. Because onAnimationEnd also
     * fires after a cancel, this flag keeps a cancelled run from fading the guide out.
     */
    boolean
            animationCancelled =
            false; //The animation of last page of guide page was not over


    /**
     * Called from the size callback, so every view has its width before pages are built and
     * listeners attached.
     */
    private void bindGuideListeners() {
        indicatorView.selectIndicator(0);

        indicatorView.bindTouchHelper(touchHelper);
        coverView.bindTouchHelper(touchHelper);
        cardView.bindTouchHelper(touchHelper);
        cardView.buildPages(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animationCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(!animationCancelled) {
                    fadeOutGuide();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationCancelled = false;
            }
        });
        overlayView.bindTouchHelper(touchHelper);
        overlayView.setOpenListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // When the button is hidden, as after launch(ctx, true, ...), the activity just
                // finishes. Otherwise it reports tracking events and opens the register activity
                // on the phone login fragment.
                if (hideOperatorButton) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {
                    TrackUtils.reportWithLabel("app_stare_click","登录");
                    TrackUtils.reportSimple("reg_login_intro");
                    new RegisterTracker().recordLoginClick();
                    Intent intent = new Intent(GuideActivity.this, ECRegisterRealActivity.class);
                    intent.putExtra("intent_isfrom_new_guider",true);
                    intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
        overlayView.setAgainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses fadeOutGuide: the overlay closes, the guide fades back in, the helper
                // returns to page 0 with touch on, and each view shows its first page.
                overlayView.close();
                fadeInGuide();
                touchHelper.setCurrentPage(0);
                touchHelper.setTouchEnabled(true);
                coverView.showFirstPage();
                cardView.showFirstPage();
                indicatorView.showFirstPage();
                skipView.showFirstPage();
            }
        });
        // Five pages, indexes 0 to 4. Scrolling on any page below 4 deactivates the four views,
        // and only the end of fadeOutGuide activates them again.
        touchHelper.setPageSize(5)
                .addPageOffsetListener(new GuideTouchHelper.PageOffsetListener() {
                    @Override
                    public void onPageScrolled(int position, float percentage) {
                        if (position < 4) {
                            cardView.setActive(false);
                            coverView.setActive(false);
                            overlayView.setActive(false);
                            skipView.setActive(false);
                        }
                    }
                })
                .attachTouchListener();
    }


    private void fadeInGuide() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(guidePage, "alpha", 0.0f, 1.0f)
                .setDuration(250);
        anim.start();
    }

    /**
     * Touch is off for the whole 250 ms fade. At its end the views are activated and the helper is
     * set to the last page. The overlay starts at once, in parallel with the fade.
     */
    private void fadeOutGuide() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(guidePage, "alpha", 1.0f, 0.0f)
                .setDuration(250);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                touchHelper.setTouchEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                cardView.setActive(true);
                coverView.setActive(true);
                overlayView.setActive(true);
                skipView.setActive(true);

                touchHelper.setTouchEnabled(false);
                touchHelper.moveToLastPage();
            }
        });
        anim.start();
        overlayView.start();
    }

    public static void launch(Context context, boolean hideOperatorButton,
                              boolean finishCaller) {

        // Mixed editions get FunctionWizardActivity instead of this guide, with the same extra.
        Class activity = com.galvonex.EditionUtils.isMixed() ? FunctionWizardActivity.class : GuideActivity.class;
        Intent intent = new Intent(context, activity);
        intent.putExtra("Hide_Operator_Btn", hideOperatorButton);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. finishCaller
        // is honoured only when the caller is an Activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            if (finishCaller) {
                ((Activity) context).finish();
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_guide);

        hideOperatorButton = getIntent().getBooleanExtra("Hide_Operator_Btn", false);

        if (!hideOperatorButton) {
            TrackUtils.reportSimple("app_startuppage_show");
        }

        guidePage = (RelativeLayout) findViewById(R.id.act_guide_page);
        cardView = new GuideAnimationPages(this);
        coverView = new GuideTextPage(this);
        overlayView = new GuideFinalPage(this);
        indicatorView = new GuideIndicator(this);
        skipView = new GuideSkipPage(this);
        // The helper reads the view size in a posted runnable, so this callback runs after layout,
        // not during onCreate.
        touchHelper = new GuideTouchHelper(findViewById(R.id.act_main_touch),
                new GuideTouchHelper.SizeListener() {
                    @Override
                    public void onSizeChanged(int w, int h) {
                        cardView.setWidth(w);
                        coverView.setWidth(w);
                        overlayView.setScreenHeight(h);
                        bindGuideListeners();
                    }
                });

        skipView.setSkipListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOutGuide();
            }
        });

        findViewById(R.id.act_guide_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // snapToNextPage returns false only on the last page; there the indicator is set
                // to index 4 and the guide fades out.
                boolean snapped = touchHelper.snapToNextPage();
                if (!snapped) {
                    indicatorView.selectIndicator(4);
                    fadeOutGuide();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued page messages so no listener runs after the activity is destroyed.
        touchHelper.destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every regain of focus, not only the first.
            cardView.enableReplay();
        }
    }
}
