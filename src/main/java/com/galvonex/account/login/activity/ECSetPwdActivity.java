/*
 * Screen where the user enters a new password after phone verification, for either registration or
 * password recovery, and is then logged in with it. onCreate reads the action, phone number and
 * check code from the intent extras and creates a PasswordSetPresenter that gets this activity as
 * both its view and its listener. The next button validates the trimmed input and asks the
 * presenter to submit it with the phone number and a token encoded from the check code. Presenter
 * callbacks drive the rest: onPasswordSet stores the credentials and starts login, and
 * onLoginSuccess or onLoginFailed end the flow with a broadcast or a toast.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.dornemex.store.LoginEncoder;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.account.login.contract.LoginPresenter;
import com.galvonex.account.login.contract.LoginView;
import com.galvonex.account.login.presenter.PasswordSetPresenter;
import com.galvonex.account.login.presenter.PasswordSetPresenter.PasswordSetView;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.utils.LoginFlowUtils;

public class ECSetPwdActivity extends MelveNixFragmentActivity implements LoginView, PasswordSetView {
    private Activity mAct;
    private ChatManager accountManager = ChatManager.getInstance();
    private LoginPresenter presenter;

    private Button nextButton;
    private TextView resetMessage;
    private EditText passwordInput;
    private TextView headTitle;
    private ImageView eyeToggle;
    private boolean passwordVisible = false;

    private ImageView circleImage73;
    private ImageView circleImage60;
    private ImageView circleImage44;
    private ImageView circleImage67;

    private String phoneNumber = "";
    private String password = "";
    /**
     * Stays empty unless the intent carried a non-empty check code; it is what submitPassword
     * receives alongside the phone number.
     */
    private String verifyToken = "";

    /**
     * Either "register" or "forget" changes tracking and the title. Any other value, or null from
     * a missing extra, takes the default branches, since every check calls equals on the literal.
     */
    private String action = "";
    private Bundle intentExtras = new Bundle();

    /**
     * Created with the no-argument constructor, so it handles messages on the thread that
     * constructed the activity. Code 18 carries the error text as msg.obj and shows it as a toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 18: {
                    String errorMsg = (String) msg.obj;
                    ToastDisplay.showToast(mAct, errorMsg);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void notifyLoginSucceed() {
        Intent intent = new Intent("com.dornemex.xt.login_succeed");
        sendBroadcast(intent);
        // Clears the saved eid data and stores the phone number as the last login user name.
        AppPrefs.getInstance().putString("login_eid_data", "");
        AppPrefs.getInstance().putString("login_user_name", phoneNumber);
    }

    private void initListeners() {
        // Hides the keyboard after a 100 ms delay rather than at once, while the layout is still
        // being set up.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ActivityUtils.hideKeyboard(mAct);
            }
        }, 100);
        setupContent();
        // Stays disabled until the watcher below sees at least one character. The length check is
        // on the untrimmed text, so input made only of spaces enables the button, and
        // validateInput then gets an empty password.
        nextButton.setEnabled(false);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        eyeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor back to the end after the transformation changes, so typing
                    // continues after the last character.
                    passwordInput.setSelection(passwordInput.length());
                    eyeToggle.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    eyeToggle.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });
    }

    private void bindNextClick() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("register".equals(action)) {
                    TrackUtils.reportSimple("reg_register_complete");
                }
                // flow types 1 and 2 are registration, 3 and 4 are password recovery
                if (LoginFlowUtils.FlowState.flowType == 1 || LoginFlowUtils.FlowState.flowType == 2) {
                    TrackUtils.reportRegisterClick("[G_register]Password_setting_click");
                } else if (LoginFlowUtils.FlowState.flowType == 3 || LoginFlowUtils.FlowState.flowType == 4) {
                    TrackUtils.reportLoginRegisterState("[G_forgot_password]Password_setting_click");
                }
                // The trimmed text is kept in the field because savePassword stores it after the
                // presenter reports success.
                password = passwordInput.getText().toString().trim();
                // The cast holds because onCreate always assigns a PasswordSetPresenter.
                PasswordSetPresenter passwordSetPresenter = (PasswordSetPresenter) presenter;
                if (passwordSetPresenter.validateInput(password, phoneNumber)) {
                    // Submission runs only when validation passes, so a rejected password never
                    // reaches the presenter.
                    passwordSetPresenter.submitPassword(phoneNumber, verifyToken);
                }
            }
        });
    }

    private void setupContent() {
        passwordInput.setHint(R.string.account_39);
        setupTitleBar();
        bindNextClick();
    }

    private void reportPasswordSetResult() {
        if ("forget".equals(action)) {
            TrackUtils.reportSimple("login_resetpassword_ok");
        } else if ("register".equals(action)) {
            // Registration success is reported with a fixed label; any action other than the two
            // above reports nothing.
            TrackUtils.reportWithLabel("register_mobile_ok", "自主注册");
        }
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        resetMessage = (TextView) findViewById(R.id.reset_pwd_message);
        // Needs phoneNumber already read from the extras, which is why initViews runs after the
        // intent is parsed.
        resetMessage.setText(phoneNumber);
        passwordInput = (EditText) findViewById(R.id.password);
        headTitle = (TextView) findViewById(R.id.head_tv);
        eyeToggle = (ImageView) findViewById(R.id.psw_visiable);
        circleImage73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        circleImage60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        circleImage44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        circleImage67 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    public void savePassword() {
        // Clears the chat manager's user name and saves the phone number and the new password as
        // the login account and password.
        accountManager.setUserName("");
        UserPrefs.setLoginAccount(phoneNumber);
        UserPrefs.setPassword(password);
    }

    @Override
    public void onPhoneSubmitted(String phoneNum) {
    }

    @Override
    public void onCodeSent() {
    }

    @Override
    public void onPasswordSet() {
        reportPasswordSetResult();
        // The credentials are saved before presenter.login() is called.
        savePassword();
        presenter.login();
    }

    @Override
    public void onLoginSuccess() {
        notifyLoginSucceed();
        AppSettings.setLoginAccountType("");
    }


    @Override
    public void onLoginFailed(String errorMessage) {
        // Sends the error text through mHandler instead of showing the toast here, so the toast
        // appears on the handler's thread.
        mHandler.obtainMessage(18, errorMessage).sendToTarget();
    }

    protected void setupTitleBar() {
        // Defaults to the recovery title and is replaced with the registration title only when the
        // action is "register".
        headTitle.setText(R.string.account_36);
        if ("register".equals(action)) {
            headTitle.setText(R.string.account_37);
        }

        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setLeftBtnText(this.getString(R.string.user_info_cancle_operation));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("register".equals(action)) {
                    TrackUtils.reportSimple("reg_register_back");
                }
                // Cancelling only closes this screen; nothing is submitted or saved.
                ECSetPwdActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xt_option_pwd);
        mAct = this;
        // The presenter is wired up and started before the extras are read, so start() runs while
        // phoneNumber, action and verifyToken still hold their empty defaults.
        presenter = new PasswordSetPresenter(this);
        presenter.setView(this);
        ((PasswordSetPresenter) presenter).setListener(this);
        presenter.start();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentExtras = bundle;
            action = intentExtras.getString("action");
            phoneNumber = intentExtras.getString("mPhone");
            String checkCode = intentExtras.getString("mCheckCode");

            if (!TextUtils.isEmpty(checkCode)) {
                // For example, phone "138…" with code "1234" gives LoginEncoder's token for that
                // pair; with no code, verifyToken stays "".
                verifyToken = LoginEncoder.encodeCheckCode(phoneNumber, checkCode);
            }
        }
        initViews();
        // after the views: setupTitleBar writes the head title
        initTitleBar(this);
        // Must come after initTitleBar, because setupTitleBar, reached through setupContent, uses
        // titleBar.
        initListeners();

        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent,true);

        // Runs last, once every animated view has been looked up in initViews.
        LoginViewAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);

        LoginViewAnimator.getInstance().animateTextLayoutButton(headTitle, (LinearLayout) findViewById(R.id.password_layout), nextButton);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
