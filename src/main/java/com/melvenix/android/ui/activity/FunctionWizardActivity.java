/*
 * Runs a full-screen, five-page feature carousel that appears before login. Each page is a title,
 * a tip and an image, taken from three parallel arrays by the shared position index. showItem
 * animates a page in and hideItem animates it out. onCreate reads the intent flags, finds the
 * views and wires the buttons before initIndicator shows page 0 and starts the timer. Pages change
 * by a horizontal swipe on the touch overlay or by AutoSwitchHandler every three seconds; both set
 * position first and then call advanceItem. The isTouching and isSwitching flags stop the timer
 * and extra swipes from advancing the carousel during a gesture or a transition.
 */
package com.melvenix.android.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.tracking.RegisterTracker;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.view2.NaviIndicatorView;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.utils.RegisterUtils;

public class FunctionWizardActivity extends KDBaseActivity implements
        View.OnTouchListener {
    /**
     * Row of dots sized to the page count; advanceItem moves its highlight to the current
     * position.
     */
    NaviIndicatorView indicatorView;
    /**
     * Index of the page shown. It starts at 0 and the modulo arithmetic in onTouch and
     * AutoSwitchHandler keeps it in 0..4. It selects the same entry from guideImages, guideTitles
     * and guideTips, so the three arrays must stay the same length.
     */
    int position = 0;

    private final int[] guideImages = {R.drawable.guide_img_guide_1,
            R.drawable.guide_img_guide_2, R.drawable.guide_img_guide_3,
            R.drawable.guide_img_guide_4, R.drawable.guide_img_guide_5};
    /**
     * Filled in field initializers, so these strings are resolved through SystemUtils before
     * onCreate runs.
     */
    private String[] guideTitles = {
            SystemUtils.getString2(R.string.intelligent_approval),
            SystemUtils.getString2(R.string.link_erp),
            SystemUtils.getString2(R.string.checkin),
            SystemUtils.getString2(R.string.meeting),
            SystemUtils.getString2(R.string.colleage_group)};
    private String[] guideTips = {
            SystemUtils.getString2(R.string.fun_wiz_tip_1),
            SystemUtils.getString2(R.string.fun_wiz_tip_2),
            SystemUtils.getString2(R.string.fun_wiz_tip_3),
            SystemUtils.getString2(R.string.fun_wiz_tip_4),
            SystemUtils.getString2(R.string.fun_wiz_tip_5)};

    private boolean isByUser = false;

    /**
     * Set from the Hide_Operator_Btn extra. When true, initButtons hides the login and register
     * buttons and shows only a button that closes the wizard.
     */
    private boolean hideOperatorBtn = false;

    private void initStub() {
    }

    private Button loginButton;
    private Button registerButton;
    private Button openYzjButton;

    private RelativeLayout itemRoot;           //根布局layout
    private TextView titleText;                //标题控件
    private TextView tipText;                //文本提示控件
    private ImageView guideImage;          //标题图片控件
    private LinearLayout titleLayout;      //标题整个layout

    private View touchView;
    private boolean isSwitching = false;       //切换动画状态
    private boolean isTouching = false;        //是否在触摸
    /**
     * X coordinate of the last ACTION_DOWN; on ACTION_UP it is compared with currentX to measure
     * the swipe.
     */
    private float downX;
    private float currentX;

    /**
     * Sizes the indicator, attaches the swipe listener, shows page 0 and queues the first
     * auto-advance message 3000 ms later. It runs last in onCreate because showItem needs the
     * views found by initViews.
     */
    private void initIndicator() {
        indicatorView = (NaviIndicatorView) findViewById(R.id.animation_indicator_view);
        indicatorView.setCirclesCounts(guideImages.length);
        indicatorView.setCircleRadius(getResources().getDimensionPixelSize(
                R.dimen.indicator_radius));
        indicatorView.setCircleStoken(getResources().getDimensionPixelSize(
                R.dimen.indicator_margin));

        touchView.setOnTouchListener(this);
        showItem();

        Message msg = new Message();
        msg.what = 0;
        autoSwitchHandler.sendMessageDelayed(msg, 3000);
    }

    private void initButtons() {
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackUtils.reportWithLabel("app_stare_click", "登录");
                TrackUtils.reportSimple("reg_login_intro");
                new RegisterTracker().recordLoginClick();
                // Opens the login screen and passes the phone login fragment's simple class name
                // as the fragment to show. The screen slides in from the right, and the wizard
                // finishes so Back does not return to it.
                Intent int1 = new Intent(FunctionWizardActivity.this,
                        LoginActivity.class);
                int1.putExtra("extra_show_fagment",
                        PhoneLoginFragment.class.getSimpleName());
                startActivity(int1);
                FunctionWizardActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
                FunctionWizardActivity.this.finish();
            }

        });
        registerButton = (Button) findViewById(R.id.registrt);
        registerButton.setVisibility(View.GONE);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackUtils.reportSimple("[G_register]startup_page_register_button_click");
                // Stores 1 in a shared static as the registration source before
                // ECRegisterRealActivity is opened.
                RegisterUtils.CounterHolder.registerSource = 1;
                Intent int1 = new Intent(FunctionWizardActivity.this,
                        ECRegisterRealActivity.class);
                startActivity(int1);
                FunctionWizardActivity.this.overridePendingTransition(
                        R.anim.in_from_right, R.anim.out_to_left);
                FunctionWizardActivity.this.finish();
            }

        });

        // With the flag set, the only action left is openYzj, whose click just finishes the wizard
        // and returns to whatever started it.
        if (hideOperatorBtn) {
            openYzjButton = (Button) findViewById(R.id.openYzj);
            openYzjButton.setVisibility(View.VISIBLE);
            openYzjButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            registerButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        itemRoot = (RelativeLayout) findViewById(R.id.item_root);
        titleText = (TextView) findViewById(R.id.tv_guide_tips1);
        tipText = (TextView) findViewById(R.id.tv_guide_tips2);
        guideImage = (ImageView) findViewById(R.id.item_image);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);

        touchView = findViewById(R.id.v_touch);
    }

    /**
     * Fills the views for the current position and runs three 700 ms animations together: the
     * title block fades in while the image fades in and slides from a 40 px offset to 1 px.
     */
    private void showItem() {
        titleText.setText(guideTitles[position]);
        tipText.setText(guideTips[position]);
        guideImage.setImageResource(guideImages[position]);

        //入场的alpha动画
        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(titleLayout, "alpha", 0f, 1f);
        inAnimator.setDuration(700);
        inAnimator.start();

        //图片淡入
        ObjectAnimator inImageAlpha = ObjectAnimator.ofFloat(guideImage, "alpha", 0f, 1f);
        inImageAlpha.setDuration(700);
        inImageAlpha.start();

        //图片滑入
        ObjectAnimator inImageTran = ObjectAnimator.ofFloat(guideImage, "translationY", 40f, 1f);
        inImageTran.setDuration(700);
        inImageTran.start();
    }

    /**
     * Reverse of showItem over 300 ms. The content is not changed here, so advanceItem waits the
     * same 300 ms before swapping it.
     */
    private void hideItem() {
        //出场的alpha动画
        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(titleLayout, "alpha", 1f, 0f);
        outAnimator.setDuration(300);
        outAnimator.start();

        //图片淡出
        ObjectAnimator inImageAlpha = ObjectAnimator.ofFloat(guideImage, "alpha", 1f, 0f);
        inImageAlpha.setDuration(300);
        inImageAlpha.start();

        //图片滑出
        ObjectAnimator inImageTran = ObjectAnimator.ofFloat(guideImage, "translationY", 1f, 40f);
        inImageTran.setDuration(300);
        inImageTran.start();
    }

    /**
     * A null intent leaves both flags false. The startup-page show event is reported only when the
     * normal login buttons will be visible.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            isByUser = intent.getBooleanExtra("IfByUser", false);
            hideOperatorBtn = intent.getBooleanExtra("Hide_Operator_Btn", false);
            if (hideOperatorBtn == false)
                TrackUtils.reportSimple("app_startuppage_show");
        }
    }

    private boolean isAutoPlayPaused = false;


    /**
     * The caller must update position first. Example: position moves from 2 to 3, hideItem fades
     * page 2 out over 300 ms, then the runnable posted on guideImage shows page 3 and moves the
     * indicator to dot 3 with a zero offset.
     */
    public void advanceItem() {
        hideItem();
        guideImage.postDelayed(new Runnable() {

            @Override
            public void run() {
                showItem();
                indicatorView.setCurrentPosition(position, 0f);
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.function_wizard);
        // Extras are read before initButtons because hideOperatorBtn decides which buttons appear.
        readIntentExtras(getIntent());
        initViews();
        initStub();
        initButtons();
        initIndicator();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action is used for the down test, so pointer-index bits do not hide an
        // ACTION_DOWN.
        int action = MotionEventCompat.getActionMasked(event);

        currentX = event.getX();

        // A new touch pauses auto-advance: the queued what-0 message is removed, and isTouching
        // makes handleMessage return early.
        if (action == MotionEvent.ACTION_DOWN) {
            isTouching = true;
            downX = currentX;
            autoSwitchHandler.removeMessages(0);
        } else if (event.getAction() == MotionEvent.ACTION_UP && isTouching) {
            // A lift during the 500 ms switch lock is ignored, and isTouching stays true until the
            // lock's runnable clears it.
            if (isSwitching) {
                return false;
            }

            // Swipe rule with a 40 px dead zone: a finger moving right by more than 40 px goes
            // back one page, and moving left goes forward. Example: downX 100 and lift at 200
            // gives -100, so position 0 becomes (0 + 5 - 1) % 5 = 4. Adding the length first keeps
            // the dividend non-negative.
            if (downX - currentX < -40) {
                position = (position + guideTitles.length - 1)
                        % guideTitles.length;
            } else if (downX - currentX > +40) {
                position = (position + guideTitles.length + 1)
                        % guideTitles.length;
            } else {
                //未滑动时恢复自动切换
                isTouching = false;
                Message msg = new Message();
                msg.what = 0;
                autoSwitchHandler.sendMessageDelayed(msg, 3000);
                return true;
            }

            // After a swipe, further swipes are locked for 500 ms, which covers the 300 ms
            // fade-out and part of the fade-in. Only then is touching cleared and the next
            // auto-advance queued 3000 ms later.
            advanceItem();
            isSwitching = true;
            guideImage.postDelayed(new Runnable() {

                @Override
                public void run() {
                    isSwitching = false;
                    isTouching = false;
                    Message msg = new Message();
                    msg.what = 0;
                    autoSwitchHandler.sendMessageDelayed(msg, 3000);
                }
            }, 500);

            return false;
        }
        // Returning true for ACTION_DOWN keeps this view receiving the rest of the gesture,
        // including the ACTION_UP that decides the swipe.
        return true;
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable on this handler, including the
        // chained auto-advance, so no switch fires after destroy.
        autoSwitchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Drives auto-advance as a self-renewing cycle. Each what-0 message advances one page and
     * posts a runnable that sends the next message 3000 ms later, unless a touch is in progress.
     */
    class AutoSwitchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isTouching) {
                //如果是触摸状态则不滚动
                return;
            }

            switch (msg.what) {
                case 0:
                    // Example: position 4 wraps to (4 + 5 + 1) % 5 = 0.
                    position = (position + guideTitles.length + 1) % guideTitles.length;
                    advanceItem();

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isTouching is checked again when the runnable fires, since a touch
                            // may have begun during the wait. A skipped cycle is restarted by
                            // onTouch when the finger lifts.
                            if (!isTouching) {
                                Message msg = new Message();
                                msg.what = 0;
                                autoSwitchHandler.sendMessage(msg);
                            }
                        }
                    }, 3000);
                    break;
            }
        }

    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the looper of the creating thread, the main thread.
     */
    private AutoSwitchHandler autoSwitchHandler = new AutoSwitchHandler();
}
