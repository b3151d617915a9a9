/*
 * Lock screen that asks for the saved gesture. LockPatternView hands each finished drawing to
 * patternListener, which checks it with GesturePasswordManager.verifyPattern. A match finishes the
 * activity when a gesture.key file exists in the app files directory. A miss increments
 * wrongCount, and the fifth miss shows a dialog whose button turns the lock flags off and logs
 * out. The forget link offers the same logout with a cancel choice. Back sends the user to the
 * home screen instead of closing this screen.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dailog.TipsDialog;
import com.melvenix.android.emoji.manager.EmojiCategoryManager;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.unlockgesture.LockPatternView.Cell;
import com.melvenix.android.unlockgesture.LockPatternView.DisplayMode;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.account.register.LoginManager;

import java.io.File;
import java.util.List;

/**
 * 解锁手势密码页面
 */
public class UnlockGesturePasswordActivity extends MelveNixFragmentActivity {

    private LockPatternView lockPatternView;
    private ImageView avatarImage;
    private TextView usernameText;
    private TextView forgetText;
    private TextView wrongPwdText;
    private Animation shakeAnimation;
    /**
     * Counted per activity instance and not saved, so it starts from 0 each time the activity is
     * created.
     */
    private int wrongCount = 0;

    private CountDownTimer lockCountDown = null;//计时器

    public static int lockTimeoutMs = 30000;

    private TipsDialog tipDialog = null;
    private Bundle extras = new Bundle();
    private String action = "";

    /**
     * The confirm button makes the same change as the locked dialog: lock off, lost-lock flag on,
     * gesture status off, then logout with a prompt. Cancel changes nothing.
     */
    private void showForgetDialog() {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(UnlockGesturePasswordActivity.this, SystemUtils
                        .getString2(R.string.gesture_password_12),
                SystemUtils.getString2(R.string.gesture_password_11),
                SystemUtils.getString2(R.string.btn_dialog_cancel), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                    }
                }, SystemUtils.getString2(R.string.gesture_password_13), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        AppSettings.setLock(false);
                        AppSettings.setLostLock(true);
                        UserPrefs.setEnableGestureStatus(false);
                        LoginManager.getInstance().logoutWithPrompt(UnlockGesturePasswordActivity.this);
                    }
                }, true, true);
    }
    //为了控制手势解锁
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {

        @Override
        public void onPatternStart() {

            lockPatternView.removeCallbacks(clearPatternRunnable);
            resetPatternState();
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(clearPatternRunnable);

        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {


        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {


            if (pattern == null) {
                return;
            }


            // A verified pattern leaves the screen only if the key file is also present.
            if (GesturePasswordManager.getInstance(UnlockGesturePasswordActivity.this).verifyPattern(pattern)) {

                String filesDir = getFilesDir().getAbsolutePath();
                File f = new File(filesDir, "gesture.key");
                if (f.exists()) {
                    lockPatternView.setDisplayMode(DisplayMode.Correct);
                    finish();
                } else {
                    // Without the file the drawing is cleared and the view is disabled, so the
                    // screen stays up with no further input.
                    lockPatternView.clearPattern();
                    lockPatternView.setEnabled(false);
                }
            } else {
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                wrongCount++;
                // Five tries in total: the first miss leaves restCount 4, which is shown in the
                // shaking hint. The fifth miss gives 0 and shows the locked dialog, and any later
                // miss is negative and changes nothing.
                int restCount = 5 - wrongCount;
                if (restCount >= 0) {
                    if (restCount == 0) {
                        showLockedDialog();
                    } else {
                        wrongPwdText.setText(CursorUtils.getFormattedString(R.string.gesture_password_15, restCount));
                        wrongPwdText.setTextColor(getResources().getColor(R.color.unlock_tv_wrongpwd));
                        wrongPwdText.startAnimation(shakeAnimation);
                    }
                }
            }

        }

        private void resetPatternState() {
        }
    };


    private void showLockedDialog() {
        // The only way forward is the dialog's logout button, which clears the lock flags, so
        // leaving the app at the dialog keeps the gesture check.
        EmojiCategoryManager.getInstance().reset();
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, SystemUtils.getString2(R.string.gesture_password_14),
                SystemUtils
                        .getString2(R.string.gesture_password_10),
                SystemUtils.getString2(R.string.gesture_password_13), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        AppSettings.setLock(false);
                        AppSettings.setLostLock(true);
                        UserPrefs.setEnableGestureStatus(false);
                        LoginManager.getInstance().logoutWithPrompt(UnlockGesturePasswordActivity.this);
                    }
                }, false, false
        );
    }

    @Override
    protected boolean shouldCheckGesture() {
        return false;
    }

    /**
     * Must run after initViews, because it sets the listener on forgetText and the text of
     * usernameText. The avatar comes from the stored profile image URL with spec 180, and the name
     * from CurrentUser.
     */
    public void loadUserInfo() {


        // 跳转到忘记手势提醒
        forgetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showForgetDialog();
            }
        });
        ImageLoader.loadTransformedImageFade(this, ImageLoader.appendSpec(UserPrefs.getUser().profileImageUrl,180), avatarImage, R.drawable.common_img_people,false,12);
        usernameText.setText(CurrentUser.get().name);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
    }

    @Override
    public void finish() {

        // Each exit through finish sets SessionConfig.pageSize to 200 first.
        SessionConfig.pageSize = 200;

        super.finish();
    }

    public void initViews() {


        forgetText = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        usernameText = (TextView) findViewById(R.id.gesturepwd_username_tv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);

        avatarImage = (ImageView) findViewById(R.id.gesturepwd_user_im);
        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        //为了控制手势解锁
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        wrongPwdText = (TextView) findViewById(R.id.gesturepwd_wrongpwd_tv);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        // initViews has to come before loadUserInfo, which uses the views it looks up.
        initViews();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown only if one was created.
        if (lockCountDown != null)
            lockCountDown.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen as a new task and consumes the key, so this activity is
        // not finished and stays in place.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
