/*
 * Runs the e-mail and password login screen inside the login activity. onCreateView inflates the
 * layout and wires it up in a fixed order: title bar, then views, then listeners, then the
 * keyboard and animations. onViewCreated then creates the presenter. The Next button and the IME
 * Go action both lead into attemptLogin. attemptLogin validates the two fields, stores the
 * credentials in preferences and hands off to the presenter. The presenter reports back through
 * onLoginSuccess and onLoginFailed, and the inherited fields password and accountName carry the
 * last attempt's values between these steps.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.activity.LoginForgetPasswordActivity;
import com.galvonex.account.login.presenter.WechatAuthResumeHandler;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.account.register.LoginManager;

import java.util.regex.Pattern;

/**
 * Works as both the login view for the presenter and the editor-action listener for both input
 * fields.
 */
public class EmailLoginFragment extends LoginBaseFragment implements TextView.OnEditorActionListener {
    /**
     * Cleared by resetLoginState whenever the typed credentials differ from the last attempt.
     */
    private String tempUserName = "";
    private String tempPassword = "";
    private ChatManager loginManager;
    private ClientConfig sessionManager;

    /**
     * Cleared by resetLoginState so that a changed account does not inherit a pending login.
     */
    private boolean loginPending;

    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageView passwordVisibleView;
    private boolean passwordVisible = false;

    private TextView troubleLoggingView;
    private Button nextButton;

    /**
     * Holds the account text captured by the last attemptLogin and stays null until the first
     * attempt; hasAccountChanged compares against it.
     */
    private String userName;
    /**
     * Passed to the login manager's setCust3gNo on every attempt.
     */
    private String loginRegion;

    private RelativeLayout bottomLayout;

    //头部动画
    private ImageView contactCircle73, contactCircle60, contactCircle44, contactCircle67;
    private LinearLayout mainEnterRoot;

    private View imageView;
    private LinearLayout passwordLayout;
    private LinearLayout loginShowLayout;
    private LinearLayout accountLayout;
    private View rootView;
    /**
     * Compiled lazily on the first attemptLogin that reaches the format check, and reused after
     * that.
     */
    private Pattern mPattern;

    /**
     * Fetches the two shared singletons once, so every later call on this fragment talks to the
     * same instances.
     */
    public EmailLoginFragment() {
        this.loginManager = ChatManager.getInstance();
        this.sessionManager = ClientConfig.getInstance();
    }

    /**
     * Looks up all views and applies the field settings. It also builds the inherited login-type
     * dialog.
     */
    private void initViews(View paramView) {
        rootView = paramView.findViewById(R.id.root_view);
        accountEdit = (EditText) paramView.findViewById(R.id.et_number);
        accountEdit.setHint(R.string.account_50);
        accountEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
        accountEdit.setSingleLine(true);

        passwordEdit = (EditText) paramView.findViewById(R.id.password);
        passwordEdit.setSingleLine(true);
        passwordEdit.setSelectAllOnFocus(true);
        // Starts masked; passwordVisible mirrors this as false.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        nextButton = (Button) paramView.findViewById(R.id.btn_login_next);
        nextButton.setOnClickListener(nextClickListener);
        troubleLoggingView = (TextView) paramView.findViewById(R.id.trouble_logging_click);
        // The listener for this view is still attached in bindListeners, although the view starts
        // hidden.
        troubleLoggingView.setVisibility(View.GONE);

        imageView = paramView.findViewById(R.id.view_image);

        //圈圈
        contactCircle73 = (ImageView) paramView.findViewById(R.id.contact_login_circle_73);
        contactCircle60 = (ImageView) paramView.findViewById(R.id.contact_login_circle_60);
        contactCircle44 = (ImageView) paramView.findViewById(R.id.contact_login_circle_44);
        contactCircle67 = (ImageView) paramView.findViewById(R.id.contact_login_circle_67);
        //主体
        mainEnterRoot = (LinearLayout) paramView.findViewById(R.id.contact_login_main_enter_root);
        passwordLayout = (LinearLayout) paramView.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) paramView.findViewById(R.id.login_show_lay);
        accountLayout = (LinearLayout) paramView.findViewById(R.id.ll_account_layout);
        passwordVisibleView = (ImageView) paramView.findViewById(R.id.psw_visiable);
        // The eye icon swaps between masked and plain text. It moves the cursor back to the end
        // after each swap so typing continues where it stopped.
        passwordVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleView.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleView.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });
        bottomLayout = (RelativeLayout)paramView.findViewById(R.id.login_bottom);
        // Must run before removeLoginType, because it creates the dialog that removeLoginType
        // refills with icons.
        initThirdLogin(false, paramView);

        // Drops the e-mail entry from the dialog, since this screen already is e-mail login,
        // leaving four choices.
        removeLoginType(LoginType.EMAIL);
        setLoginType(LoginType.EMAIL);
    }

    /**
     * Stores the account name with its test prefix stripped under "login_user_name", then
     * broadcasts the success action.
     */
    private void notifyLoginSucceed() {
        AppPrefs.getInstance().putString2("login_user_name", AppSettings.stripTestPrefix(userName));
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
    }

    /**
     * Needs initTitleBar and initViews to have run first, because the keyboard callbacks use
     * titleBar and mainEnterRoot.
     */
    private void bindListeners(View paramView) {
        ((LoginActivity) mActivity).addChangeEnvironment(paramView.findViewById(R.id.tv_galvonex));
        accountEdit.setOnEditorActionListener(this);
        passwordEdit.setOnEditorActionListener(this);

        if (rootView != null) {
            KeyboardObserver.getInstance().observe(rootView, new KeyboardObserver.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    // Only animates while this fragment is visible, so a hidden fragment sharing
                    // the activity does not move its layout.
                    if (mainEnterRoot != null && !isHidden())
                        LoginViewAnimator.getInstance().resetMarginsAndFadeIn(mainEnterRoot,
                                titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (mainEnterRoot != null && !isHidden())
                        LoginViewAnimator.getInstance().slideInViews(mainEnterRoot,
                                titleBar.getTopLeftBtn(), titleBar.getBtnRightRegister());
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideKeyboard(mActivity);
                }
            });
        }

        troubleLoggingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Writes into the shared extras bundle and asks for request code 2, which
                // onActivityResult answers by filling in the returned e-mail.
                extras.putBoolean("extra_phone_forget", false);
                extras.putString("extra_phone_no", null);
                IntentHelper.startActivityForResultWithBundle(mActivity, LoginForgetPasswordActivity.class, extras, 2);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // Starts disabled; the two watchers below enable it only when both fields hold text.
        nextButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(this);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                    return;
                }

                if (accountEdit.getText().length() <= 0) {
                    nextButton.setEnabled(false);
                    return;
                }

                nextButton.setEnabled(true);
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the password watcher with the roles swapped, so whichever field changes
                // last decides the button state.
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                    return;
                }

                if (passwordEdit.getText().length() <= 0) {
                    nextButton.setEnabled(false);
                    return;
                }

                nextButton.setEnabled(true);
            }
        });
    }

    /**
     * 为用户名输入框显示键盘
     */
    private void showSoftKeyboard() {
        // Requests the soft keyboard for the account field, called once from onCreateView.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(accountEdit, 0);
    }


    /**
     * Clears the pending flag and the temporary credentials, and switches the login manager out of
     * SSO mode.
     */
    private void resetLoginState() {
        loginPending = false;
        tempPassword = "";
        tempUserName = "";
        this.loginManager.setSsoMode(false);
    }

    /**
     * Returns true when either field differs from the values saved by the last attemptLogin.
     * Before any attempt userName is null, so equals fails and the result is true.
     */
    private boolean hasAccountChanged() {
        if (!accountEdit.getText().toString().equals(userName) ||
                !passwordEdit.getText().toString().equals(password)) {
            return true;
        }
        return false;
    }


    /**
     * Handles only the Next button. It hides the keyboard, resets state when the credentials
     * changed and then tries to log in.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_login_next: {
                    ActivityUtils.hideKeyboard(mActivity);
                    if (hasAccountChanged())
                        resetLoginState();
                    attemptLogin();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onLoginSuccess() {
        notifyLoginSucceed();
        // Clears the stored account type after the success broadcast has gone out.
        AppSettings.setLoginAccountType("");
    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onLoginFailed(String errorMsg) {
        // Shows a dialog only for a non-empty message, so a null or empty error shows nothing.
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastDisplay.showOkDialog(mActivity, errorMsg);
        }
    }

    /**
     * Rejects an empty account, then an empty password, then a malformed address, each with its
     * own dialog and without touching saved state. Only input that passes all three is stored and
     * sent to the presenter.
     */
    public void attemptLogin() {
        hideSoftKeyboard();
        userName = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (StringUtils2.isEmpty(userName)) {
            ToastDisplay.showOkDialog(mActivity, CursorUtils.getStringById(R.string.account_49));
            return;
        }
        if (StringUtils2.isEmpty(password)) {
            ToastDisplay.showOkDialog(mActivity, CursorUtils.getStringById(R.string.alert_password_is_empty));
            return;
        }

        if (mPattern == null)
            mPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        if (!mPattern.matcher(userName).matches()) {
            ToastDisplay.showOkDialog(mActivity, CursorUtils.getStringById(R.string.account_48));
            return;
        }

        UserPrefs.setCurrentInputUserName(userName);
        // Chooses the server environment from the typed account before anything is sent.
        ServerConfig.switchEnvironmentByPath(mActivity, userName);
        loginManager.setCust3gNo(this.loginRegion);
        UserPrefs.setLoginAccount(userName);
        UserPrefs.setPassword(password);
        // Sets the inherited accountName for the presenter, which relies on onViewCreated having
        // created it.
        accountName = userName;
        loginPresenter.login();
    }

    /**
     * Stays null until initTitleBar runs. The keyboard callbacks dereference it.
     */
    TitleBar titleBar = null;

    /**
     * Makes the bar transparent and full-screen with no title or back button, and shows only the
     * register button, which opens registration.
     */
    protected void initTitleBar(View viewRoot) {
        titleBar = ((TitleBar) viewRoot.findViewById(R.id.titlebar));
        titleBar.setTopTitle("");
        titleBar.setLeftBtnStatus(View.INVISIBLE);
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setRightBtnText(CursorUtils.getStringById(R.string.btn_dialog_register));
        titleBar.getTopRightBtn().setVisibility(View.GONE);
        titleBar.getBtnRightRegister().setVisibility(View.VISIBLE);
        titleBar.getBtnRightRegister().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtils.reportInviteRegisterType("邮箱登录");
                TrackUtils.reportSimple("reg_login_click");
                Intent intent = new Intent(mActivity, ECRegisterRealActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        titleBar.setFullScreenBar(getActivity());
        //设置状态栏的颜色
        WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every non-OK result to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 2 comes from the forgot-password screen started here or from the base
            // class's problem dialog. A non-empty returned e-mail replaces the account text.
            case 2: {
                String email = data.getStringExtra("extra_email");
                if (!TextUtils.isEmpty(email)) {
                    accountEdit.setText(email);
                    ToastUtils.showToast(mActivity, getString(R.string.toast_78), Toast.LENGTH_LONG);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the keyboard through whichever view holds focus, and does nothing when no view is
     * focused.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (null != view && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
                             ViewGroup paramViewGroup, Bundle paramBundle) {
        // The same layout resource is used, with the account field reconfigured for e-mail in
        // initViews.
        View viewRoot = paramLayoutInflater.inflate(R.layout.act_contact_login_phonefragment, paramViewGroup, false);
        ((LoginActivity) mActivity).setShowChangeEnvMenu(true);
        initTitleBar(viewRoot);
        initViews(viewRoot);
        bindListeners(viewRoot);
        showSoftKeyboard();

        // An e-mail passed in the launching intent pre-fills the account field and shows a notice.
        String email = mActivity.getIntent().getStringExtra("extra_email");
        if (!TextUtils.isEmpty(email)) {
            ToastUtils.showToast(mActivity, getString(R.string.toast_79), Toast.LENGTH_LONG);
            accountEdit.setText(email);
        }

        LoginViewAnimator.getInstance().animateTopCircles(contactCircle73, contactCircle60, contactCircle44, contactCircle67);

        LoginViewAnimator.getInstance().animateLoginFormFour(
                (TextView) viewRoot.findViewById(R.id.tv_galvonex)
                , (LinearLayout) viewRoot.findViewById(R.id.fl_phone)
                , (LinearLayout) viewRoot.findViewById(R.id.ll_pwd_root)
                , loginShowLayout
                , nextButton);

        return viewRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Go acts like the Next button, and Next moves focus to the password field. Returning false in
     * every case leaves the default editor handling in place.
     */
    @Override
    public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
        switch (paramInt) {
            case EditorInfo.IME_ACTION_GO: {
                if (hasAccountChanged())
                    resetLoginState();
                attemptLogin();
                return false;
            }
            case EditorInfo.IME_ACTION_NEXT: {
                passwordEdit.requestFocus();
                return false;
            }
            default:
                return false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPhoneSubmitted(String submittedPhone) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the password on every resume unless auto-login is on.
        if (!this.sessionManager.isAutoLogin()) {
            this.passwordEdit.setText("");
        }
        ((WechatAuthResumeHandler) loginPresenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Creates, binds and starts the presenter after the view exists. attemptLogin and onResume
     * depend on it being set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginPresenter = new WechatAuthResumeHandler(mActivity);
        loginPresenter.setView(this);
        loginPresenter.start();
    }
}
