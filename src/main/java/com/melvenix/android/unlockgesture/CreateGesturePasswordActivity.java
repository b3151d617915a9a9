/*
 * Screen for setting a gesture pattern in two steps: the user draws a pattern, then redraws it to
 * confirm. On a match the pattern is saved through GesturePasswordManager and the lock flags are
 * turned on. LockPatternView reports each finished drawing to patternListener, which chooses the
 * next Stage. updateStage then sets the status text, input enable and display mode, plus any
 * follow-up action for that stage. FirstChoiceValid moves on at once to NeedToConfirm, and
 * ChoiceConfirmed ends the activity with a result. The chosen pattern and stage are written to the
 * saved-state bundle and read back in onCreate.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.unlockgesture.LockPatternView.Cell;
import com.melvenix.android.unlockgesture.LockPatternView.DisplayMode;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码页面
 */
public class CreateGesturePasswordActivity extends MelveNixFragmentActivity {

    private EditText mEditText;

    private GesturePasswordManager gesturePasswordManager;

    private LockPatternView lockPatternView;
    /**
     * Copy of the first valid drawing; null until one is accepted, then compared against each
     * confirmation drawing.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;
    protected TextView statusText;
    /**
     * Saved by ordinal in onSaveInstanceState and restored with Stage.values(), so reordering the
     * Stage constants changes what a saved bundle maps to.
     */
    private Stage stage = Stage.Introduction;

    /**
     * Preview dots indexed [row][column], the same indexing Cell.getRow and getColumn give.
     */
    private View[][] previewCells = new View[3][3];
    /**
     * Result code passed to setResult after a pattern is saved.
     */
    public static int resultCode=1;
    /**
     * Preview ids run row by row: id n goes to row n / 3, column n % 3, so preview_5 is [1][2].
     */
    private void findPreviewCells() {
        previewCells = new View[3][3];
        previewCells[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        previewCells[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        previewCells[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        previewCells[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        previewCells[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        previewCells[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        previewCells[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        previewCells[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        previewCells[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    /**
     * Marks the first pattern's dots so the user can see what to redraw; dots outside the pattern
     * are left unchanged.
     */
    private void showChosenPreview() {
        if (null != chosenPattern) {
            for (Cell cell : chosenPattern) {
                previewCells[cell.getRow()][cell.getColumn()]
                        .setVisibility(View.VISIBLE);
                previewCells[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.drawable.bg_unlockivew_guidecircle_press);
            }
        }
    }
    /**
     * 清楚图案的任务
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };
    /**
     * 清楚图案
     */
    private void scheduleClearPattern() {
        // Removing first keeps at most one clear pending, so a second wrong drawing restarts the
        // 500 ms delay instead of queuing another clear.
        lockPatternView.removeCallbacks(clearPatternRunnable);
        lockPatternView.postDelayed(clearPatternRunnable, 500L);
    }
    /**
     * 完成图案
     */
    private void finishWithPattern() {
        // The tracking event is reported only when the lock was off before this save, because
        // setLock(true) follows below.
        if (!AppSettings.isLock()) {
            TrackUtils
                    .reportWithLabel("settings_gesturepassword",
                            "\u5f00\u542f\u72b6\u6001");
        }

        // The pattern is stored before the lock and gesture flags are set to true.
        gesturePasswordManager.savePattern(chosenPattern);
        DensityUtils.onGestureSaved();
        AppSettings.setLock(true);
        UserPrefs.setEnableGestureStatus(true);

        Intent intent = new Intent();
        // The caller gets resultCode plus a status string under the key string_safe_lock.
        intent.putExtra("string_safe_lock", SystemUtils.getString2(R.string.gesture_password_2));
        setResult(resultCode, intent);

        // Goes through the overridden finish; isLock is now true, so no leave prompt is shown.
        finish();
    }

    /**
     * Pairs a footer label key with whether that footer is enabled; each Stage names one.
     */
    enum FooterMode {
        Cancel("cancel", true),

        CancelDisabled("cancel",false),

        Retry("createagain", true),

        RetryDisabled("createagain", false),

        Gone("empty", false);//留空

        private FooterMode(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        private String text;

        private boolean enabled;

    }

    /**
     * 设置手势密码的几种状态和UI的对应，枚举
     */
    protected enum Stage {

        /**
         * Suggestion strings are resolved once, when the enum class is initialised.
         */
        Introduction(SystemUtils.getString2(R.string.gesture_password_4), FooterMode.Cancel, "empty",
                true),

        ChoiceTooShort(SystemUtils.getString2(R.string.gesture_password_5),
                FooterMode.Retry, "empty", true),

        FirstChoiceValid(SystemUtils.getString2(R.string.gesture_password_6),
                FooterMode.Retry, "empty", false),

        NeedToConfirm(SystemUtils.getString2(R.string.gesture_password_7), FooterMode.Cancel, "empty",
                true),

        ConfirmWrong(SystemUtils.getString2(R.string.gesture_password_8), FooterMode.Cancel, "empty",
                true),

        ChoiceConfirmed(SystemUtils.getString2(R.string.gesture_password_9), FooterMode.Cancel, "empty",
                false);

        /**
         * patternEnabled decides whether updateStage allows drawing; it is false for
         * FirstChoiceValid and ChoiceConfirmed, the two stages that move on by themselves.
         */
        private Stage(String suggestion, FooterMode createMode,
                      String empty, boolean patternEnabled) {
            this.empty = empty;
            this.createMode = createMode;
            this.suggestion = suggestion;
            this.patternEnabled = patternEnabled;
        }

        private String empty;

        private String suggestion;

        private FooterMode createMode;

        private boolean patternEnabled;

    }

    //为了控制手势图案输入
    protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {

        @Override
        public void onPatternStart() {

            // A new stroke cancels any pending clear so the delayed clear cannot wipe the pattern
            // being drawn.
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


            // List.equals compares the cells one by one in order, so the same cells drawn in
            // another order count as wrong.
            if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
                if (chosenPattern == null)
                    throw new IllegalStateException(
                            "null chosen pattern in stage 'need to confirm");
                if (chosenPattern.equals(pattern)) {
                    updateStage(Stage.ChoiceConfirmed);
                } else {
                    updateStage(Stage.ConfirmWrong);
                }
            } else if (stage == Stage.Introduction
                    || stage == Stage.ChoiceTooShort) {
                // Fewer than 4 cells is rejected; for example 3 cells give ChoiceTooShort, a red
                // display and a clear after 500 ms. A longer pattern is copied into a new list
                // before moving on.
                if (pattern.size() < 4) {

                    updateStage(Stage.ChoiceTooShort);
                } else {
                    chosenPattern = new ArrayList<Cell>(pattern);
                    updateStage(Stage.FirstChoiceValid);
                }
            } else {
                // FirstChoiceValid and ChoiceConfirmed disable input, so a drawing is not expected
                // in them.
                throw new IllegalStateException("Unexpected stage "
                        + stage + " when "
                        + "entering the pattern.");
            }
        }


        private void resetPatternState() {
        }
    };

    private void updateStage(Stage stage) {
        this.stage = stage;

        if (stage == Stage.ChoiceTooShort) {
            statusText.setText(stage.suggestion);
        } else {
            statusText.setText(stage.suggestion);
        }

        if (stage.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        // The mode is reset to Correct here, so only the two error stages below switch it to
        // Wrong.
        lockPatternView.setDisplayMode(DisplayMode.Correct);

        switch (this.stage) {
            case Introduction:
                lockPatternView.clearPattern();
                break;
            case ChoiceTooShort:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                scheduleClearPattern();
                break;
            case FirstChoiceValid:
                // Recursive call: FirstChoiceValid never stays current, and the method runs again
                // for NeedToConfirm, which clears the drawing and shows the preview.
                updateStage(Stage.NeedToConfirm);
                break;
            case NeedToConfirm:
                lockPatternView.clearPattern();
                showChosenPreview();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(DisplayMode.Wrong);
                scheduleClearPattern();
                break;
            case ChoiceConfirmed:
                // Saving and finishing happen inside the pattern callback that confirmed the
                // match.
                finishWithPattern();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        initTitleBar(this);
        gesturePasswordManager = GesturePasswordManager.getInstance(this);

        mEditText = new EditText(this);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        statusText = (TextView) findViewById(R.id.gesturepwd_create_text);
        //为了控制手势图案输入
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);

        findPreviewCells();
        // On restore, the saved pattern string is parsed back with GesturePasswordManager and the
        // stage is looked up by its saved ordinal.
        if (savedInstanceState == null) {

            updateStage(Stage.Introduction);
        } else {
            final String chosenPatternString = savedInstanceState
                    .getString("chosenPattern");
            if (chosenPatternString != null) {
                chosenPattern = GesturePasswordManager.parsePattern(chosenPatternString);
            }
            updateStage(Stage.values()[savedInstanceState.getInt("uiStage")]);
        }
        lockPatternView.setDisplayMode(DisplayMode.Correct);
        updateStage(Stage.Introduction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a lock already on, the title shows gesture_password_2; the same check runs in
        // onStart and setupTitleBar.
        if (AppSettings.isLock())
            titleBar.setTopTitle(R.string.gesture_password_2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        outState.putInt("uiStage", stage.ordinal());
        if (chosenPattern != null) {
            // The pattern is stored only once a first valid drawing exists, so a restore before
            // that leaves chosenPattern null.
            outState.putString("chosenPattern", GesturePasswordManager
                    .patternToString(chosenPattern));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppSettings.isLock())
            titleBar.setTopTitle(R.string.gesture_password_2);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // The back arrow calls the overridden finish, so it can show the leave prompt.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AppSettings.isLock()) {
            titleBar.setTopTitle(R.string.gesture_password_2);
        } else {
            titleBar.setTopTitle(R.string.gesture_password_3);
        }
    }

    @Override
    public void finish() {
        // Only when launched with from set to HomeMain and no lock yet is the user asked before
        // leaving. Confirming calls the superclass finish directly to skip this check again, and
        // the other button does nothing here.
        if ("HomeMain".equals(getIntent().getStringExtra("from"))) {
            if (!AppSettings.isLock()) {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialogWithOptions(
                        CreateGesturePasswordActivity.this, "",
                        SystemUtils.getString2(R.string.gesture_password_1),
                        SystemUtils.getString2(R.string.btn_dialog_no), new DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {
                            }
                        }, SystemUtils.getString2(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {

                            @Override
                            public void onButtonClick(View v) {

                                CreateGesturePasswordActivity.super.finish();
                            }
                        }, true, true);

            } else {
                super.finish();

            }
        } else {
            super.finish();
        }

    }

}
