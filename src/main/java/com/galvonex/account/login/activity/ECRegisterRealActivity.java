/*
 * Runs a single screen for phone-number registration, and for password reset when the launch
 * intent says so. The user enters a phone number, requests an SMS code and submits the code. Each
 * server step goes through RegisterPresenter, which calls back through onStepCompleted. Countdown
 * ticks and UI changes are posted through a Handler so they run on the main thread. The
 * isForgetPassword flag, read once in onCreate, decides whether the policy checkbox is shown and
 * enforced, which tracking events fire and which title is shown. A broadcast receiver closes the
 * screen once login or binding succeeds elsewhere.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.LoginContract;
import com.galvonex.account.login.RegisterPresenter;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.language.ChangeLanguageActivity;

public class ECRegisterRealActivity extends MelveNixFragmentActivity implements LoginContract.LoginContractView {
    /**
     * Message ids handled by the handler below: a countdown tick, countdown finished, start
     * countdown, and show an error toast.
     */
    private static final int MSG_UPDATA_COUNT = 16;
    private static final int MSG_SMS_RESEND_STATE = 17;
    protected static final int MSG_START_COUNT_DOWN = 19;
    protected static final int MSG_ERROR = 20;

    private View rootView;
    private Button nextButton;
    private EditText codeInput;
    private EditText phoneInput;
    private TextView getCodeText;
    private LinearLayout policyLayout;
    private ImageView policyCheckBox;
    private LinearLayout passwordLayout;
    private LinearLayout checkCodeHelpLayout;
    private CountryCodeHelper countryCodeHelper;
    private String phoneNumber;
    private TextView smsLoadingText;
    private TextView titleText4;
    private ImageView clearPhoneButton;
    private RelativeLayout mainEnterRoot;

    private TextView troubleLink;

    /**
     * Created lazily by initCountDownTimer and reused, so cancelling it in the phone watcher stops
     * the same timer that startCountDown restarts.
     */
    private CountDownTimer countDownTimer = null;

    private RegisterPresenter presenter;

    /**
     * Set from the country-code result in onActivityResult; while true, the phone watcher
     * reformats the number with dashes as the user types.
     */
    private boolean keyboardAutoFocus = true;

    /**
     * Taken from the "isLoginForget" extra; true switches this screen to password-reset mode.
     */
    private boolean isForgetPassword = false;

    private ImageView decorCircle73;
    private ImageView decorCircle60;
    private ImageView decorCircle44;
    private ImageView decorCircle67;
    /**
     * 自动填入的手機號碼
     */
    private String phoneFromExtra = "";

    /**
     * Starts true, matching the checked drawable that findViews sets, and is flipped by each
     * checkbox tap; validate rejects registration while it is false.
     */
    private boolean policyAccepted = true;
    /**
     * 是否为新用户导向 用于设置语言
     */
    private boolean fromNewGuider = false;
    /**
     * The "fromWhere" extra; only the value "PWDERROR" is checked, to choose the reset-mode title.
     */
    private String fromWhere;
    private Activity mAct;
    /**
     * Finishes the screen when one of the listed actions arrives, unless it is already finishing;
     * onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dornemex.xt.login_succeed")
                    || action.equals("com.dornemex.xt.bind_succeed")
                    || action.equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * Wires every interactive view; it runs after findViews, because each view field it uses must
     * already be assigned.
     */
    private void initListeners() {
        policyCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the acceptance flag and swaps the drawable so the checkbox image always
                // matches policyAccepted.
                policyAccepted = !policyAccepted;
                if (policyAccepted) {
                    policyCheckBox.setBackgroundResource(R.drawable.common_multi_select_small);
                } else {
                    policyCheckBox.setBackgroundResource(R.drawable.common_uncheck_small);
                }
            }
        });

        if (null != rootView) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping empty space on the root view dismisses the soft keyboard.
                    ActivityUtils.hideKeyboard(mAct);
                }
            });

            // Moves the main input block and the title-bar buttons up when the keyboard opens and
            // restores their margins when it closes.
            KeyboardObserver.getInstance().observe(getWindow().getDecorView(), new KeyboardObserver.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null)
                        LoginViewAnimator.getInstance().resetMarginsAndFadeIn(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (mainEnterRoot != null) {
                        LoginViewAnimator.getInstance().slideInViews(mainEnterRoot, titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                    }
                }
            });
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isForgetPassword)
                    TrackUtils.reportSimple("reg_register_click");

                // Phone and policy checks run first and the code check second, so an empty code is
                // reported only after the number is accepted; validate also stores the formatted
                // phoneNumber that register uses.
                if (validate() && validateCode()) {
                    if (!isForgetPassword)
                        TrackUtils.reportRegisterClick("[G_register]type_verification_code_and_next_click");
                    else
                        TrackUtils.reportLoginRegisterState("[G_forgot_password]type_verification_code_and_next_click");

                    presenter.register(phoneNumber, codeInput.getText().toString(), isForgetPassword);
                }
            }
        });

        // Builds a clickable link inside the agreement text, found by its bracket characters or,
        // failing that, by fallback markers.
        troubleLink.setText(R.string.account_24);
        String uTxt = troubleLink.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(uTxt);

        // The start is the opening bracket when present, otherwise the first "U".
        int startSpan = uTxt.indexOf("《");
        if (startSpan < 0) {
            startSpan = uTxt.indexOf("U");
        }

        // indexOf returns -1 when the closing bracket is missing, giving 0, so the "<= 1" test
        // falls back to the end of "nt". For example, in "Read 《X》" the brackets sit at 5 and 7,
        // so the span covers indexes 5 to 8, which is "《X》".
        int endSpan = uTxt.indexOf("》") + 1;
        if (endSpan <= 1) {
            endSpan = uTxt.indexOf("nt") + 2;
        }

        if (startSpan >= 0 && endSpan > 0) {
            LinkSpan.OnLinkClickListener lc = new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String text) {
                    ActivityUtils.openNewsWebView(ECRegisterRealActivity.this, "http://cloud.example/public/cloudhome/client-agreement.html", CursorUtils.getStringById(R.string.account_25));
                }
            };
            LinkSpan clspan = new LinkSpan(uTxt, getResources().getColor(R.color.fc2), lc);
            spannable.setSpan(clspan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is required for the span's click listener to receive touches.
            troubleLink.setMovementMethod(LinkMovementMethod.getInstance());
            troubleLink.setText(spannable);
        }

        // Starts disabled; the two watchers below enable it only while both the phone and the code
        // fields hold text.
        nextButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    if (phoneInput.getText().length() <= 0) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                }
            }
        });
        // A change to the number makes any code already sent stale, so the watcher resets the
        // get-code label, disables resend and cancels the countdown.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Formatting happens inside onTextChanged, so it runs on each keystroke whenever
                // auto-formatting is on.
                if (keyboardAutoFocus) {
                    OsInfo.formatDashInput(phoneInput);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                    clearPhoneButton.setVisibility(View.GONE);

                } else {
                    if (codeInput.getText().length() <= 0) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }

                    clearPhoneButton.setVisibility(View.VISIBLE);
                }

                // Putting back the "get code" label sends the next tap on getCodeText down the
                // checkPhoneRegistered branch rather than the resend branch.
                getCodeText.setText(R.string.login_register_get_code);
                updateResendState(false);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });

        updateResendState(false);

        getCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the label currently shown: the resend label re-requests
                // a code with "0", while the get-code label first checks whether the number is
                // registered. Any other text, such as a countdown, makes the tap do nothing.
                if (getResources().getString(R.string.login_resend_sms).equals(getCodeText.getText().toString())) {
                    // validate runs first because it fills phoneNumber, which both presenter calls
                    // need.
                    if (validate()) {
                        codeInput.setText("");
                        codeInput.requestFocus();
                        presenter.resendVerifyCode("0", phoneNumber);
                    }
                } else if (getResources().getString(R.string.login_register_get_code).equals(getCodeText.getText().toString())) { //获取验证码
                    if (validate()) {
                        codeInput.setText("");
                        presenter.checkPhoneRegistered(phoneNumber, countryCodeHelper.getCountryName());
                    }
                }
            }
        });

        checkCodeHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收不到验证码了吗？
                TrackUtils.reportSimple("reg_noverificationcode_click");
                Intent newIntent = new Intent();
                newIntent.setClass(ECRegisterRealActivity.this, LoginCheckCodeHelpActivity.class);
                startActivity(newIntent);
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
    }

    /**
     * Every change to getCodeText and the resend link goes through here, so timer callbacks and
     * presenter callbacks update views on the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATA_COUNT:
                    // The tick carries the whole seconds left, boxed as a Long by onTick.
                    long timeRemain = (Long) msg.obj;
                    getCodeText.setText(CursorUtils.getFormattedString(R.string.reg_heavy_texting, timeRemain));
                    break;
                case MSG_SMS_RESEND_STATE:
                    // At the end of the countdown the label switches to the resend text, which
                    // getCodeText's click listener recognizes, and the alternate resend link is
                    // enabled.
                    getCodeText.setText(R.string.login_resend_sms);
                    smsLoadingText.setVisibility(View.VISIBLE);
                    updateResendState(true);
                    break;
                case MSG_START_COUNT_DOWN:
                    getCodeText.setVisibility(View.VISIBLE);
                    updateResendState(false);
                    // Resend stays disabled while the new countdown runs.
                    startCountDown();
                    break;
                case MSG_ERROR:
                    CursorUtils.showToast((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化倒计时
     */
    private void initCountDownTimer() {
        // Built once; later calls reuse the timer that already exists.
        if (countDownTimer == null) {
            // Runs 61 seconds and ticks every second. onTick truncates the division, so 60999 ms
            // left shows as 60, and the final ticks show the count falling toward zero before
            // onFinish posts the resend state.
            countDownTimer = new CountDownTimer(61000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long timeRemain = millisUntilFinished / 1000;
                    handler.obtainMessage(MSG_UPDATA_COUNT, Long.valueOf(timeRemain)).sendToTarget();
                }

                @Override
                public void onFinish() {
                    handler.obtainMessage(MSG_SMS_RESEND_STATE).sendToTarget();
                }
            };
        }
    }

    /**
     * Fails with a toast and moves focus to the code field when the code is empty or only spaces.
     */
    private boolean validateCode() {
        if (isEmpty(codeInput)) {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.account_35));
            codeInput.requestFocus();
            return false;
        }
        return true;
    }

    private void findViews() {
        rootView = findViewById(R.id.root_view);
        nextButton = (Button) findViewById(R.id.btn_login_next);

        phoneInput = (EditText) findViewById(R.id.et_number);

        troubleLink = (TextView) findViewById(R.id.trouble_logging_click);

        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeText = (TextView) findViewById(R.id.reg_phone_number_txt);
        getCodeText.setText(R.string.login_register_get_code);
        smsLoadingText = (TextView) findViewById(R.id.reg_phone_sms_load);

        // policyLayout 用于放置用户协议的文案的 layout
        policyLayout = (LinearLayout) findViewById(R.id.ll_register_policy_root);
        // policyCheckBox 是用户协议的前面的 checkbox
        policyCheckBox = (ImageView) findViewById(R.id.iv_register_policy);
        // The checked drawable matches policyAccepted starting as true.
        policyCheckBox.setBackgroundResource(R.drawable.common_multi_select_small);
        checkCodeHelpLayout = (LinearLayout) findViewById(R.id.contct_login_checkcode_receive_help);

        //手机号输入框的清除按钮
        clearPhoneButton = (ImageView) findViewById(R.id.iv_country_edittext_clear);
        titleText4 = (TextView) findViewById(R.id.contact_login_checkcode_tv_title);
        // isForgetPassword must already be read from the intent here, which is why onCreate reads
        // it before calling findViews.
        if (isForgetPassword) {
            //忘记密码，不需要用户协议
            troubleLink.setVisibility(View.GONE);
            policyLayout.setVisibility(View.GONE);
        } else {
            //加上checkbox的用户协议展示
            policyLayout.setVisibility(View.VISIBLE);
            troubleLink.setVisibility(View.VISIBLE);
        }

        decorCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        decorCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        decorCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        decorCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);
        mainEnterRoot = (RelativeLayout) findViewById(R.id.contact_login_main_enter_root);
    }

    /**
     * Enables or disables the secondary resend link under the code field. When disabled it shows
     * plain text; when enabled it highlights the account_30 text inside the resend message and
     * routes taps to one of two dialogs.
     */
    private void updateResendState(boolean enabled) {
        String resendText = CursorUtils.getStringById(R.string.xtlogin_send_again_txt);

        if (enabled) {
            smsLoadingText.setEnabled(true);
            SpannableString booContent = new SpannableString(getResources().getString(R.string.xtlogin_send_again_txt));
            ActivityUtils.highlightSpan(this, smsLoadingText, booContent,
                    CursorUtils.getStringById(R.string.account_30),
                    new LinkSpan.OnLinkClickListener() {
                        @Override
                        public void onClick(String text) {
                            // A tap on the account_29 text asks for confirmation and then clears
                            // the code field and requests a new code with "1". Any other
                            // highlighted text opens the second dialog.
                            if (CursorUtils.getStringById(R.string.account_29).equals(text)) {
                                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null, CursorUtils.getStringById(R.string.account_27),
                                        CursorUtils.getStringById(R.string.btn_dialog_cancel), null, CursorUtils.getStringById(R.string.account_28), new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onButtonClick(View Button) {
                                                //重新发送验证码
                                                codeInput.setText("");
                                                codeInput.requestFocus();
                                                presenter.resendVerifyCode("1", phoneNumber);
                                            }
                                        });
                            } else {
                                TrackUtils.reportLoginMode("reg_vcode_uplinksms", "register");
                                // The cancel and confirm buttons each record their own tracking
                                // event; only confirm calls queryAccountsByPhone for the current
                                // number.
                                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null,
                                        CursorUtils.getStringById(R.string.account_31),
                                        CursorUtils.getStringById(R.string.btn_dialog_cancel),
                                        new DialogUtils.DialogClickListener() {
                                            @Override
                                            public void onButtonClick(View v) {
                                                TrackUtils.reportLoginMode("reg_vcode_uplinksms_cancel", "register");
                                                TrackUtils.reportInviteVcodeUpcheckType("取消");
                                            }
                                        },
                                        CursorUtils.getStringById(R.string.btn_dialog_ok),
                                        new DialogUtils.DialogClickListener() {

                                            @Override
                                            public void onButtonClick(View v) {
                                                TrackUtils.reportLoginMode("reg_vcode_uplinksms_confirm", "register");
                                                presenter.queryAccountsByPhone(phoneNumber);
                                                TrackUtils.reportInviteVcodeUpcheckType("确定");
                                            }
                                        });
                            }
                        }
                    }, R.color.fc5);

        } else {
            // When disabled, the link loses its spans and cannot be tapped.
            smsLoadingText.setEnabled(false);
            smsLoadingText.setText(resendText);
        }
    }

    /**
     * Checks the input and, on success, sets phoneNumber; on any failure phoneNumber stays null
     * because it is cleared first.
     */
    private boolean validate() {
        phoneNumber = null;

        if (isEmpty(phoneInput)) {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
            return false;
        }
        // The policy check applies only to registration; reset mode skips it because the checkbox
        // is hidden there.
        if (!isForgetPassword && !policyAccepted) {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.contact_register_uncheck_register_policy));
            return false;
        }
        // The number is taken as plain text, without the dashes the watcher inserted, before the
        // validity check.
        String p = OsInfo.getPlainText(phoneInput);
        if (!DensityUtils.isValidPhoneNumber(p)) {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.toast_error_phone_number_invalid));
            return false;
        }
        phoneNumber = p;
        // The final value combines the selected country code with the plain number; the plain
        // assignment above is overwritten at once.
        phoneNumber = ListUtils.formatPhoneNumber(countryCodeHelper.getCode(), p);
        return true;
    }

    @Override
    public void onResult(BasePresenter baseResult) {
        handleResult(baseResult);
    }

    public void handleResult(BasePresenter basePresenter) {
    }

    /**
     * 开始计时
     */
    public void startCountDown() {
        // Creates the timer if needed, then cancels before starting, so a repeat request restarts
        // the full 61 seconds rather than running two timers.
        initCountDownTimer();
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * 判断一个EditText中的文本是否为空
     *
     * @param edit
     * @return true-空;false-非空
     */
    protected boolean isEmpty(EditText edit) {
        // Trimming makes a field that holds only spaces count as empty.
        String s = edit.getText().toString().trim();
        if (null == s || s.length() <= 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // In reset mode the title depends on whether the caller passed "PWDERROR"; registration
        // always uses the new-register title.
        if (isForgetPassword) {
            if ("PWDERROR".equals(fromWhere)) {
                titleText4.setText(R.string.account_32);
            } else {
                titleText4.setText(R.string.account_33);
            }
        } else {
            titleText4.setText(R.string.contact_login_new_register);
        }
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // A screen opened from the new-user guide turns the left button into a language switch;
        // otherwise it cancels and finishes the screen.
        if (fromNewGuider) {
            titleBar.setLeftBtnText(R.string.change_language_title);
        } else {
            titleBar.setLeftBtnText(R.string.user_info_cancle_operation);
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromNewGuider) {
                    TrackUtils.reportSimple("login_screen_language_button_click");
                    Intent languageIntent = new Intent(ECRegisterRealActivity.this, ChangeLanguageActivity.class);
                    startActivity(languageIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    TrackUtils.reportSimple("reg_register_no");
                    finish();
                }
            }
        });

        // Only in the guide flow, the right button opens the login screen and then finishes this
        // one half a second later.
        if (fromNewGuider) {
            titleBar.getBtnRightRegister().setVisibility(View.VISIBLE);
            titleBar.getBtnRightRegister().setText(CursorUtils.getStringById(R.string.login));
            titleBar.getBtnRightRegister().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(ECRegisterRealActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ECRegisterRealActivity.this.finish();
                        }
                    }, 500);
                }
            });
        }


        titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, true);
    }

    @Override
    public void onStepCompleted(boolean isSent) {
        if (isSent) {
            //开始倒计时
            handler.obtainMessage(MSG_START_COUNT_DOWN).sendToTarget();
            codeInput.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 always goes to the presenter, whatever the result code. Other non-OK
        // results go to the superclass, and an OK result for 118 updates the country selection and
        // the phone field.
        if (requestCode == 1) {
            presenter.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == 118)) {
            // The helper's return value also decides whether the phone watcher applies dash
            // formatting from now on.
            keyboardAutoFocus = countryCodeHelper.onActivityResult(requestCode, resultCode, data);
            countryCodeHelper.handlePhoneInput(phoneInput, keyboardAutoFocus);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.act_contact_login_common_checkcode);
        // The intent flags are read before findViews and the title-bar setup, which branch on
        // them.
        isForgetPassword = getIntent().getBooleanExtra("isLoginForget", false);
        fromWhere = getIntent().getStringExtra("fromWhere");
        fromNewGuider = getIntent().getBooleanExtra("intent_isfrom_new_guider", false);

        // The presenter is started and configured for the current mode before any listener that
        // can call it is attached.
        presenter = new RegisterPresenter(this);
        presenter.start();
        presenter.setForgotPassword(isForgetPassword);
        presenter.checkDeviceRegistered();
        presenter.setView(this);

        findViews();
        initTitleBar(this);
        initListeners();

        // Created after initListeners; the listeners use it only inside click handlers, which can
        // fire only after onCreate returns.
        countryCodeHelper = new CountryCodeHelper(this);
        countryCodeHelper.initViews(null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.login_succeed");
        intentFilter.addAction("com.dornemex.xt.bind_succeed");
        registerReceiver(myBroadcastReceiver, intentFilter);

        // A non-blank "mPhone" extra takes priority. Otherwise "extra_phone_no" from the extras is
        // used, with the cursor placed at its end. The watchers are already attached, so
        // prefilling also formats the number and updates the clear and next buttons.
        if (StringUtils2.isBlank(getIntent().getStringExtra("mPhone"))) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                phoneFromExtra = bundle.getString("extra_phone_no");
                if (!TextUtils.isEmpty(phoneFromExtra)) {
                    // Bundle中带有手机号参数
                    phoneInput.setText(phoneFromExtra);
                    phoneInput.setSelection(phoneInput.getText().toString().length());
                }
            }
        } else {
            phoneInput.setText(getIntent().getStringExtra("mPhone"));
        }

        // Starts the entrance animations after all views are bound and the country helper has
        // built its account layout.
        LoginViewAnimator.getInstance().animateTopCircles(decorCircle73, decorCircle60, decorCircle44, decorCircle67);
        LoginViewAnimator.getInstance().animateLoginFieldsSequence(titleText4, countryCodeHelper.getAccountLayout(), passwordLayout, smsLoadingText, policyLayout,
                nextButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }

}
