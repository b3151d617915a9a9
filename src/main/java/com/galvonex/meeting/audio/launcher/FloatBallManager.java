/*
 * Shows a draggable floating overlay ball with a running timer for an ongoing voice call, and
 * reopens the call screen when the ball is tapped. show() builds a fresh view and window params
 * through initView(), checks the overlay permission unless forced, then adds the view, starts the
 * timer and installs itself as touch listener. onTouch() moves the window through moveBy() while
 * dragging and, on release, either treats the gesture as a tap or calls snapToEdge(), which
 * animates the ball to the nearer side and saves its position for the next initView(). dismiss()
 * removes the view and drops the singleton.
 */
package com.galvonex.meeting.audio.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.motion.animation.AnimatorBase;
import com.motion.animation.SimpleValueAnimator;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.networksdk.util.AppResources;

public class FloatBallManager implements View.OnTouchListener {


    /**
     * Lazily created by getInstance() and set back to null by dismiss(), so each dismissal leads
     * to a new manager on the next call.
     */
    private static FloatBallManager instance;
    private View floatView;

    /**
     * Time of the previous tap, used to ignore taps that come within 3000 ms of it.
     */
    private long lastClickTime;
    private long downTime;
    private int ballWidth;
    /**
     * Raw position of the previous touch event, so each MOVE is applied as the distance from the
     * last event rather than from the press.
     */
    private float lastRawY;
    private float lastRawX;
    /**
     * Raw position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float downRawY;
    private float downRawX;
    /**
     * When true, the permission check is skipped; only the three-argument show() sets it, and it
     * keeps its value until the instance is dropped.
     */
    private boolean forceShow = false;

    /**
     * Screen size is read once, when the manager is constructed.
     */
    private final int screenWidth = AppResources.ScreenInfo.getScreenSize()[0];
    private final int screenHeight = AppResources.ScreenInfo.getScreenSize()[1];

    private TimerTextView timerText;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;
    private ImageView ballImage;
    private XVoiceGroup voiceGroup;

    private FloatBallManager() {
    }

    public synchronized static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    private void joinVoiceChannel() {
        // The timer's elapsed seconds are stored in milliseconds, e.g. 90 s becomes 90000, before
        // the group is handed to the join route under "xcallgroup".
        voiceGroup.duration = timerText.getDurationSec() * 1000L;
        Bundle bundle = new Bundle();
        bundle.putSerializable("xcallgroup", voiceGroup);
        RouteBuilder.request(MelvenixApplication.getContext(),"cloudhub://vvoip/voice/join")
                .setBundle(bundle).go();
    }

    /**
     * Returns false only on API 23+ without overlay permission, after showing a toast and trying
     * to open this package's overlay settings page; on Xiaomi devices it returns true but shows a
     * one-time hint.
     */
    private boolean checkPermission() {
        boolean hasPermission = true;
        // 检查权限，6.0以上需要管理绘制悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MelvenixApplication.getContext())) {
            hasPermission = false;
            // 则跳转到系统设置让用户打开权限
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.no_system_overlay_permission);
            // 尝试跳转并捕获异常
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + MelvenixApplication.getContext().getPackageName()));
                // Needed because the activity is started from the application context, not from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MelvenixApplication.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            // The flag is set to 1 after the first hint, so the hint appears at most once per
            // stored settings.
            long hasShownTip = AppSettings.getLong("VOICE_TIP_FLOAT_BALL", 0L);
            if (hasShownTip == 0L) {
                // 如果是小米手机
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.open_system_overlay_permission);
                AppSettings.putLong("VOICE_TIP_FLOAT_BALL", 1L);
            }
        }
        return hasPermission;
    }

    private void initView() {
        // A new view and new params are built on every show(), so nothing from an earlier display
        // is reused.
        showing = false;
        mWindowManager = (WindowManager) MelvenixApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        floatView = View.inflate(MelvenixApplication.getContext(), R.layout.voice_meeting_tip, null);
        timerText = floatView.findViewById(R.id.voice_meeting_tv);
        ballImage = floatView.findViewById(R.id.voice_meeting_im);

        int layoutFlag;
        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and TRANSLUCENT allows the
        // transparent parts of the ball.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Restores the last snapped position; without one, x starts at the screen width and y at a
        // quarter of the height, e.g. 480 on a 1920-pixel screen.
        layoutParams.x = AppSettings.getIntValue("VOICE_TIP_INIT_POSX", screenWidth);
        layoutParams.y = AppSettings.getIntValue("VOICE_TIP_INIT_POSY", screenHeight/4);
        // TOP|LEFT makes x and y offsets from the top-left corner, which is what snapToEdge() and
        // moveBy() compute.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The view is not attached yet, so it is measured with unspecified bounds to get the ball
        // width that snapToEdge() needs.
        ballImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ballWidth = ballImage.getMeasuredWidth();
    }

    private void snapToEdge(int fromX) {
        SimpleValueAnimator animator = new SimpleValueAnimator();
        animator.setDuration(300);
        // 根据当前的位置，计算吸附到哪条边
        int toX;
        // Compares the ball's centre with the screen's centre: with width 1080 and ball 120, fromX
        // 400 gives centre 460 < 540 and snaps to 8, while fromX 500 gives 560 and snaps to 1080 -
        // 120 - 8 = 952.
        if (screenWidth / 2 > (ballWidth / 2 + fromX)) {
            toX = 8;
        } else {
            toX = screenWidth - ballWidth - 8;
        }
        animator.setIntValues(fromX, toX);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new SimpleValueAnimator.UpdateListener() {


            @Override
            public void onUpdate(SimpleValueAnimator animation) {
                // Only x is animated; y stays where the drag left it.
                layoutParams.x = (int) animation.getAnimatedValue();
                mWindowManager.updateViewLayout(floatView, layoutParams);
            }
        });
        animator.addListener(new AnimatorBase.AnimatorListener() {
            @Override
            public void onStart(AnimatorBase animation) {

            }

            @Override
            public void onEnd(AnimatorBase animation) {
                // The position is saved only when the animation ends, so a cancelled snap saves
                // nothing.
                AppSettings.putInt("VOICE_TIP_INIT_POSX", layoutParams.x);
                AppSettings.putInt("VOICE_TIP_INIT_POSY", layoutParams.y);
            }

            @Override
            public void onCancel(AnimatorBase animation) {

            }

            @Override
            public void onRepeat(AnimatorBase animation) {

            }
        });
        animator.start();
    }

    /**
     * Adding the float deltas to the int fields truncates the fractions; the null check covers
     * touches before initView() has run.
     */
    private void moveBy(float dX, float dY) {
        if (floatView != null && layoutParams != null) {
            layoutParams.x += dX;
            layoutParams.y += dY;
            mWindowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    public void show(XVoiceGroup callGroup, long interval) {
        // Ignored while already showing, for a null group, or unless the group's status is 1.
        if (showing || callGroup == null || 1 != callGroup.status) {
            return;
        }
        voiceGroup = callGroup;
        try {
            initView();
            // If the permission check fails, the view is not added and showing stays false, so a
            // later show() tries again.
            if (forceShow || checkPermission()) {
                mWindowManager.addView(floatView, layoutParams);
                timerText.startCountUp(interval);
                floatView.setOnTouchListener(this);
                showing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(XVoiceGroup callGroup, long interval, boolean force) {
        forceShow = force;
        show(callGroup, interval);
    }

    public void hide() {
        dismiss(false);
    }

    public void dismiss(boolean withAnimation) {
        // The view is removed only if it was actually added; showing and the singleton are reset
        // in every case.
        if (showing && mWindowManager != null && floatView != null) {
            mWindowManager.removeView(floatView);
            floatView.setOnTouchListener(null);
            timerText.stopTimer();
        }
        showing = false;
        instance = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                ballImage.setImageResource(R.drawable.voice_float_ball_press);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous event, which onTouch() records at the
                // end of every call.
                moveBy((event.getRawX() - lastRawX), (event.getRawY() - lastRawY));
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 1000 ms of the press that moved less than 5 px on each
                // axis; anything else counts as a drag and snaps.
                if ((System.currentTimeMillis() - downTime < 1000)
                        && Math.abs(downRawX - event.getRawX()) < 5
                        && Math.abs(downRawY - event.getRawY()) < 5) {
                    // lastClickTime is updated even for ignored taps, so taps repeated every two
                    // seconds keep being ignored.
                    if (System.currentTimeMillis() - lastClickTime > 3000) {
                        joinVoiceChannel();
                    }
                    lastClickTime = System.currentTimeMillis();
                } else {
                    snapToEdge(layoutParams.x);
                }
                ballImage.setImageResource(R.drawable.voice_float_ball);
                break;
        }
        // Recorded after every event, including DOWN, so the first MOVE is measured from the press
        // point.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        // Consuming every event keeps the MOVE and UP events coming to this listener.
        return true;
    }
}
