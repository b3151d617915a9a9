/*
 * Drives the SMS verification-code step of login or registration: the screen shows the phone
 * number, takes a code typed by the user or read from incoming SMS, and hands it to
 * VerificationCodePresenter, which calls back through the LoginView and VerificationCodeView
 * methods. A 61-second CountDownTimer and the Handler control when the resend link can be used,
 * and the presenter callbacks showMessage, onRequestError and onCodeSent post to the same Handler
 * by message code. Sending the code by outgoing SMS leads, through the SMS_SENT_OUT broadcast, to
 * server checks that are retried 10 seconds after each check error. A passed check either
 * activates a registering user or forwards phone and code to the set-password screen.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.message.openserver.AccessNumberResp;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.SmsCodeObserver;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.contract.LoginView;
import com.galvonex.account.login.presenter.VerificationCodePresenter;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.ActiveUserRequest;

public class ECVerificationCodeActivity extends MelveNixFragmentActivity implements LoginView, VerificationCodePresenter.VerificationCodeView {

    private static final String TAG = ECVerificationCodeActivity.class.getSimpleName();

    /**
     * Kept so anonymous listeners and the broadcast receiver can pass this activity as a Context
     * for dialogs, toasts and intents.
     */
    private Activity mAct;
    private TextView tipsText;
    private EditText codeEditText;
    private Button nextButton;
    /**
     * Read from the launching intent's extra_send_flag and passed unchanged to every
     * presenter.resendCode call.
     */
    private String sendFlag;
    private VerificationCodePresenter presenter;

    /**
     * Server token used by presenter.checkSmsCode; set from the intent extras in onCreate and
     * replaced by onCodeSent(AccessNumberResp).
     */
    private String token = "";
    private String phoneNumber = "";
    /**
     * Code submitted to the presenter; written by validate, by onCodeSent when still blank, and by
     * onCheckPassed, then forwarded to the set-password screen.
     */
    private String checkCode = "";

    private String action = "";
    private String wechatUnionId;
    private String wechatAccessToken;
    private String wechatOpenId;

    /**
     * Starts as an empty Bundle and is replaced by the launching extras when present;
     * goToSetPassword adds phone and code to it and forwards the whole bundle.
     */
    private Bundle argsBundle = new Bundle();

    //验证码倒计时
    private CountDownTimer resendTimer = null;
    private TextView resendText;
    private TextView sendingLoadText;

    private TextView phoneCodeText;
    private SmsCodeObserver smsObserver;
    private ContentResolver mContentResolver;
    private Thread smsThread;
    private ChatManager accountManager = ChatManager.getInstance();

    private ImageView avatarImageOne;
    private ImageView avatarImageTwo;
    private ImageView avatarImageThree;
    private ImageView avatarImageFour;

    /**
     * Schedules the 10-second recheck after a check error; cancelled on a passed check and in
     * onDestroy.
     */
    private PollTimer countDownHelper = null;
    /**
     * Token from the launch extras, passed to each resendCode call.
     */
    protected String activeToken;

    /**
     * Created with the no-argument constructor during instance setup, so it runs messages on the
     * thread that constructs the activity; message codes 16, 17, 19, 20 and 21 select the UI
     * updates below.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 16: {
                    // 显示倒计时剩余秒数
                    long secondTime = (Long) msg.obj;
                    // Message 16 comes from onTick with whole seconds left, formatted into the
                    // countdown text.
                    resendText.setText(CursorUtils.getFormattedString(
                            R.string.reg_heavy_texting, secondTime));
                    break;
                }
                // Message 17 comes from the timer's onFinish; setting the text to the resend
                // string is what makes the resend click listener act, and the alternative-send
                // link becomes visible.
                case 17: {
                    // 显示 “重新发送”
                    resendText.setText(R.string.login_resend_sms);
                    sendingLoadText.setVisibility(View.VISIBLE);
                    break;
                }

                // Message 19 follows a successful code send: the link is hidden again and a fresh
                // 61-second countdown starts.
                case 19: // 显示重发文本
                    resendText.setVisibility(View.VISIBLE);
                    sendingLoadText.setVisibility(View.GONE);
                    restartResendTimer(); // 重新开始重发倒计时
                    break;

                case 20:
                    CursorUtils.showToast((String) msg.obj);
                    break;

                // The handler is handed to SmsCodeObserver.create in onCreate; this case fills the
                // field with the delivered code, stops observing SMS, and submits at once if
                // validate accepts the field.
                case 21:
                    String sms = String.valueOf(msg.obj);
                    if (!StringUtils2.isEmpty(sms)) {
                        codeEditText.setText(sms);
                    }
                    mContentResolver.unregisterContentObserver(smsObserver);
                    if (validate()) {
                        presenter.handleVerifyNext(action, checkCode, wechatUnionId, wechatAccessToken, wechatOpenId);//验证输入验证码
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Posted 200 ms after creation by postShowKeyboard so the soft keyboard opens on the code
     * field.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(codeEditText, 0);
        }
    };

    /**
     * 设置按钮、监听器并启动重发倒计时
     */
    private void setupListeners() {

        SpannableString string = new SpannableString(getResources().getString(R.string.xtlogin_send_again_txt));

        // Builds the alternative-send link; the click target string decides the branch: the
        // account_29 target opens a dialog that clears the field and resends with "1", any other
        // target opens a confirm dialog whose OK calls presenter.requestVerifyCode, with tracking
        // events on each button.
        ActivityUtils.highlightSpan(this, sendingLoadText, string, CursorUtils.getStringById(R.string.account_tip_1), new LinkSpan.OnLinkClickListener() {
            @Override
            public void onClick(String url) {
                if (CursorUtils.getStringById(R.string.account_29).equals(url)) {
                    DialogUtils.showDialog(mAct, null,
                            CursorUtils.getStringById(R.string.account_27),
                            CursorUtils.getStringById(R.string.btn_dialog_cancel), null,
                            CursorUtils.getStringById(R.string.account_28),
                            new CommonDialog.DialogClickListener() {

                                @Override
                                public void onButtonClick(View button) {
                                    codeEditText.setText("");
                                    codeEditText.requestFocus();
                                    presenter.resendCode("1", action, sendFlag, activeToken);
                                }
                            });
                } else {
                    TrackUtils.reportLoginMode("reg_vcode_uplinksms", action);
                    DialogUtils.showDialog(mAct, null,
                            CursorUtils.getStringById(R.string.account_30),
                            CursorUtils.getStringById(R.string.btn_dialog_cancel),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View button) {
                                    TrackUtils.reportLoginMode("reg_vcode_uplinksms_cancel", action);
                                    TrackUtils.reportInviteVcodeUpcheckType("取消");
                                }
                            },
                            CursorUtils.getStringById(R.string.btn_dialog_ok),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View button) {
                                    TrackUtils.reportLoginMode("reg_vcode_uplinksms_confirm", action);
                                    presenter.requestVerifyCode();
                                    TrackUtils.reportInviteVcodeUpcheckType("确定");
                                }
                            });
                }
            }
        }, R.color.fc5);

        // Stays hidden until the first countdown ends; message 17 shows it.
        sendingLoadText.setVisibility(View.GONE);
        // Runs at 100 ms, before the 200 ms show-keyboard runnable posted in onCreate, so the
        // keyboard is first hidden and then shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.hideKeyboard(mAct);
            }
        }, 100);

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validate()) {
                    presenter.handleVerifyNext(action, checkCode, wechatUnionId, wechatAccessToken, wechatOpenId);
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Comparing the visible text with the resend string makes clicks during the
                // countdown do nothing, since the text then shows the seconds left.
                if (getResources()
                        .getString(R.string.login_resend_sms)
                        .equals(resendText.getText().toString())) {
                    codeEditText.setText("");
                    codeEditText.requestFocus();
                    // Passes "0" here, while the link dialog path passes "1".
                    presenter.resendCode("0", action, sendFlag, activeToken);
                }
            }
        });

        //注册计时器用于倒计时，一分钟后可点击发送
        restartResendTimer();

        //下一步按钮状态根据验证码输入改变
        nextButton.setEnabled(false);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Enables Next on any non-empty text, including spaces only; validate then trims and
            // rejects such input with a toast.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * 用于重新发送计时器倒计时
     */
    private void initResendTimer() {
        // Created once and reused; restartResendTimer calls this before every cancel and start.
        if (resendTimer == null) {
            // 61 seconds with one-second ticks, so the first tick reports about 60 seconds after
            // integer division, for example 60990 ms / 1000 = 60.
            resendTimer = new CountDownTimer(61 * 1000, 1000) {
                @Override
                public void onFinish() {
                    handler.obtainMessage(17).sendToTarget();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the milliseconds, so 1500 ms left shows as 1.
                    long seconds = millisUntilFinished / 1000;
                    handler.obtainMessage(16,
                            Long.valueOf(seconds))
                            .sendToTarget();
                }
            };
        }
    }

    private void postShowKeyboard() {
        handler.postDelayed(showKeyboardRunnable, 200);
    }

    /**
     * Must run before setupListeners, which attaches listeners to these views.
     */
    private void findViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        resendText = (TextView) findViewById(R.id.reg_phone_number_txt);
        phoneCodeText = (TextView) findViewById(R.id.reg_phone_code_txt);
        sendingLoadText = (TextView) findViewById(R.id.reg_phone_sms_load);
        codeEditText = (EditText) findViewById(R.id.et_code);
        codeEditText.requestFocus();
        avatarImageOne = (ImageView) findViewById(R.id.contact_login_circle_73);
        avatarImageTwo = (ImageView) findViewById(R.id.contact_login_circle_60);
        avatarImageThree = (ImageView) findViewById(R.id.contact_login_circle_44);
        avatarImageFour = (ImageView) findViewById(R.id.contact_login_circle_67);


        tipsText = (TextView) findViewById(R.id.tv_send_checkcode_tips);
    }

    /**
     * Trims the field and stores the result in checkCode as a side effect, which handleVerifyNext
     * then reads; for example " 1234 " becomes "1234", while an empty or blank field shows a hint
     * toast, refocuses the field and returns false.
     */
    private boolean validate() {
        boolean success = false;
        String codeString = codeEditText.getText().toString().trim();
        if (!StringUtils2.isEmpty(codeString)) {
            checkCode = codeString;
            success = true;
        } else {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.mobile_verification_code_reg_phone_number_hint));
            codeEditText.requestFocus();
        }
        return success;
    }

    @Override
    public void onCheckError(String message, boolean showDialog) {
        LoadingDialogHelper.getInstance().dismissDialog();
        if (showDialog) {
            ToastUtils.showShortToast(mAct, getString(R.string.toast_77));
        }
        countDownHelper.startCountdown(10 * 1000, new PollTimer.PollListener() {
            @Override
            public void onCountdownTick(long millisFinished) {

            }

            @Override
            public void onCountdownFinish() {
                presenter.checkSmsCode(token, false);
            }
        });

    }

    @Override
    public void onLoginSuccess() {
        // Falls back to the bound phone from preferences when no phone came with the intent.
        if (StringUtils2.isBlank(phoneNumber)) {
            phoneNumber = UserPrefs.getBindPhone();
        }
        AppPrefs.getInstance().putString2("login_user_name",
                AppSettings.stripTestPrefix(phoneNumber));

        // The activity's own receiver also listens for this action, so the broadcast finishes this
        // screen as well as any other listener.
        sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        AppSettings.setLoginAccountType("");

    }

    @Override
    public void onCodeSent(AccessNumberResp result) {
        try {
            token = result.token;
            if (StringUtils2.isBlank(checkCode)) {
                checkCode = result.code;
            }
            String sms = "";
            if (!StringUtils2.isBlank(result.cmAccessNumber)) {
                sms = result.cmAccessNumber;
            }
            if ((!StringUtils2.isBlank(result.cuAccessNumber)) && !result.cuAccessNumber.equals(result.cmAccessNumber)) {
                sms += "," + result.cuAccessNumber;
            }
            if ((!StringUtils2.isBlank(result.ctAccessNumber)) && !result.ctAccessNumber.equals(result.cmAccessNumber) && !result.ctAccessNumber.equals(result.cuAccessNumber)) {
                sms += "," + result.ctAccessNumber;
            }
            if (!StringUtils2.isBlank(sms)) {
                CacheMigrator.sendSms(mAct, sms, result.code);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoginFailed(String token) {
        AppPrefs.getInstance().putString2("login_user_name",
                AppSettings.stripTestPrefix(phoneNumber));
    }

    /**
     * 重新开始重发倒计时
     */
    public void restartResendTimer() {
        initResendTimer();
        resendTimer.cancel();
        resendTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 1 shows a dialog whose two buttons both call checkSmsCode with the
            // current token; only OK also shows a loading message.
            if (requestCode == 1) {
                DialogUtils.showDialog(mAct, null,
                        CursorUtils.getStringById(R.string.account_4),
                        CursorUtils.getStringById(R.string.btn_dialog_cancel),
                        new CommonDialog.DialogClickListener() {

                            @Override
                            public void onButtonClick(View button) {
                                presenter.checkSmsCode(token, true);
                            }
                        },
                        CursorUtils.getStringById(R.string.btn_dialog_ok),
                        new CommonDialog.DialogClickListener() {

                            @Override
                            public void onButtonClick(View button) {
                                LoadingDialogHelper.getInstance().showMessage(mAct, CursorUtils.getStringById(R.string.account_5), true, false);
                                presenter.checkSmsCode(token, true);
                            }
                        });
            } else if (requestCode == 22) {
                presenter.login();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        // Presenter setup happens before the extras are read; its view registration passes this
        // activity under both view interfaces.
        sendFlag = getIntent().getStringExtra("extra_send_flag");
        setContentView(R.layout.mobile_verification_code);
        presenter = new VerificationCodePresenter(this);
        presenter.setView((LoginView) this);
        presenter.setView((VerificationCodePresenter.VerificationCodeView) this);
        presenter.start();

        initTitleBar(this);

        Bundle arguments = getIntent().getExtras();

        if (arguments != null) {
            argsBundle = arguments;
            action = argsBundle.getString("action");
            phoneNumber = argsBundle.getString("mPhone");
            activeToken = argsBundle.getString("extra_login_activetoken");
            wechatUnionId = argsBundle.getString("intent_activity_3rd_wechat_unionid");
            wechatAccessToken = argsBundle.getString("intent_activity_3rd_wechat_accessToken");
            wechatOpenId = argsBundle.getString("intent_activity_3rd_wechat_wechatOpenId");
        }

        countDownHelper = new PollTimer();
        // The SMS observer is created and registered on a separate thread; the handler passed to
        // it is the main-thread handler, so code delivery still reaches message 21 on the UI
        // thread.
        smsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                smsObserver = SmsCodeObserver.create(mAct, handler,true);
                mContentResolver = getContentResolver();
                mContentResolver.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
            }
        });
        smsThread.start();

        findViews();

        if (argsBundle != null) {
            // Token comes from the extras and is what checkSmsCode uses until onCodeSent replaces
            // it.
            token = argsBundle.getString("token");
            phoneCodeText.setText(phoneNumber);
        } else {
            phoneCodeText.setVisibility(View.GONE);
        }

        setupListeners();

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("com.dornemex.xt.login_succeed");
        callFilter.addAction("com.dornemex.xt.bind_succeed");
        callFilter.addAction("SMS_SENT_OUT");
        // Registered here and unregistered in onDestroy; SMS_SENT_OUT results drive onSmsSent.
        registerReceiver(myBroadcastReceiver, callFilter);
        postShowKeyboard();
        LoginViewAnimator.getInstance().animateTopCircles(avatarImageOne, avatarImageTwo, avatarImageThree, avatarImageFour);
        LoginViewAnimator.getInstance().animateCheckCodeSequence(tipsText, phoneCodeText, findViewById(R.id.layout_password_layout), nextButton);
    }

    @Override
    protected void onDestroy() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        countDownHelper.cancelTimer();
        if (mContentResolver != null && smsObserver != null) {
            mContentResolver.unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Adds phone and code to the launch bundle so the set-password screen receives every original
     * extra plus these two.
     */
    public void goToSetPassword() {
        argsBundle.putString("mPhone", phoneNumber);
        argsBundle.putString("mCheckCode", checkCode);
        IntentHelper.startActivityWithBundle(mAct, ECSetPwdActivity.class, argsBundle);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle("");
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, true);
    }

    /**
     * Called once the outgoing SMS reports success; shows a loading message and starts the server
     * check, whose result arrives through onCheckPassed or onCheckError.
     */
    public void onSmsSent() {
        LoadingDialogHelper.getInstance().showMessage(mAct, CursorUtils.getStringById(R.string.account_5), true, false);
        presenter.checkSmsCode(token, true);
    }


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Login or bind success broadcasts close this screen unless it is already finishing.
            if (action.equals("com.dornemex.xt.login_succeed") || action.equals("com.dornemex.xt.bind_succeed")) {
                if (!mAct.isFinishing()) {
                    finish();
                }
            } else if (action.equals("light_app_share")) {
                if (!mAct.isFinishing()) {
                    finish();
                }
            } else if (action.equals("SMS_SENT_OUT")) {
                // Only a RESULT_OK send result starts the check; any other result code is ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK://短信发送成功
                        onSmsSent();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onPhoneSubmitted(String phone) {
    }

    @Override
    public void onCheckPassed(String checkCode) {
        LoadingDialogHelper.getInstance().dismissDialog();
        countDownHelper.cancelTimer();
        if ("register".equals(action)) {
            ActiveUserRequest activeUserRequest = new ActiveUserRequest(phoneNumber,
                    new NetworkResponse2.RequestCallback() {
                        @Override
                        protected void onError(NetworkException e) {
                            onServerError(e.getErrorCode(), e.getErrorMessage());
                        }

                        @Override
                        protected void onSuccess(Object loginResponse) {
                            openSetNameAndPhoto((BaseLoginRequest.LoginResponse) loginResponse);
                        }
                    });
            RequestManager.getInstance().executeAsync(activeUserRequest);
        } else {
            this.checkCode = checkCode;
            goToSetPassword();
        }
    }

    private void openSetNameAndPhoto(BaseLoginRequest.LoginResponse loginResponse) {
        // Started for result with request code 22, which onActivityResult answers with
        // presenter.login.
        IntentHelper.startActivityForResultWithBundle(this, SetNameAndPhotoActivity.class, 22);
    }

    @Override
    public void onServerError(int error, String message) {
        // Error code 20510 offers a confirm dialog whose OK asks the presenter to bind the account
        // with the current code; 2000 clears the field and shows a one-button dialog; any other
        // code clears the field and shows an OK dialog with the server message.
        if (error == 20510) {
            DialogUtils.showDialog(mAct,
                    null,
                    message,
                    CursorUtils.getStringById(R.string.btn_dialog_cancel),
                    null,
                    CursorUtils.getStringById(R.string.btn_dialog_ok),
                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View button) {
                            presenter.bindAccount(checkCode, false);
                        }
                    });
        } else if (error == 2000) {
            codeEditText.setText("");
            codeEditText.requestFocus();
            DialogUtils.showDialog(mAct,
                    null,
                    message,
                    CursorUtils.getStringById(R.string.btn_dialog_ok), null);
        } else {
            codeEditText.setText("");
            codeEditText.requestFocus();
            ToastDisplay.showOkDialog(mAct, message);
        }
    }

    /**
     * 显示提示语
     */
    @Override
    public void showMessage(String message) {
        // Routed through message 20 so the toast is shown on the handler's thread.
        handler.obtainMessage(20, message).sendToTarget();
    }

    @Override
    public void onCodeSent() {
        // Message 19 restores the resend text, hides the link and restarts the countdown.
        handler.obtainMessage(19).sendToTarget();
    }

    @Override
    public void onRequestError(String message) {
        handler.obtainMessage(20, message).sendToTarget();
    }
}
