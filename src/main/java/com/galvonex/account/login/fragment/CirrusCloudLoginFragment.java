/*
 * Runs the account-and-password sign-in screen and hands the actual login to a
 * WechatAuthResumePresenter created in onViewCreated with account type "youshang". onCreateView
 * inflates the layout, then sets up the title bar, the fields and the listeners, in that order,
 * pre-fills the account and starts the entry animations. The login button or the IME "next" action
 * goes through doLogin, which runs validateInput and then submitLogin. submitLogin saves the
 * credentials, switches the server environment by account and calls the presenter. The presenter
 * reports back through onLoginSuccess, onLoginFailed, onCodeSent and onPhoneNotBound, all of which
 * share the inherited accountName and extras.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.contract.PhoneBindRequiredView;
import com.galvonex.account.login.presenter.WechatAuthResumePresenter;
import com.galvonex.account.login.view.LoginViewAnimator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CirrusCloudLoginFragment extends LoginBaseFragment
        implements TextView.OnEditorActionListener, PhoneBindRequiredView {
    private View rootView;
    private Button loginButton;
    private EditText accountInput;
    private View viewImage;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView forgetPasswordText;
    private ImageView contactCircle73;
    private ImageView contactCircle60;
    private ImageView contactCircle44;
    private ImageView contactCircle67;
    private LinearLayout mainEnterRoot;
    private LinearLayout passwordLayout;
    private LinearLayout loginShowLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout accountLayout;
    private TextView problemText;
    /**
     * Starts false to match the PasswordTransformationMethod applied in initViews; the eye toggle
     * flips the flag and the transformation together.
     */
    private boolean passwordVisible = false;

    /**
     * 初始化界面元素
     */
    private void initViews(View root) {
        rootView = root.findViewById(R.id.root_view);
        loginButton = (Button) root.findViewById(R.id.btn_login_next);
        accountInput = (EditText) root.findViewById(R.id.et_number);
        accountInput.setHint(R.string.xtlogin_input_jdy_hint_txt);
        // Plain text input, so the account may hold letters; validateInput limits it to 4–40
        // characters without Chinese characters or the listed symbols.
        accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        viewImage = root.findViewById(R.id.view_image);

        passwordInput = (EditText) root.findViewById(R.id.password);
        passwordInput.setSingleLine(true);
        // Selecting all on focus lets a returning user overwrite a remembered password in one go.
        passwordInput.setSelectAllOnFocus(true);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forgetPasswordText = (TextView) root.findViewById(R.id.trouble_logging_click);
        forgetPasswordText.setText(R.string.forget_password);
        forgetPasswordText.setVisibility(View.GONE);

        contactCircle73 = (ImageView) root.findViewById(R.id.contact_login_circle_73);
        contactCircle60 = (ImageView) root.findViewById(R.id.contact_login_circle_60);
        contactCircle44 = (ImageView) root.findViewById(R.id.contact_login_circle_44);
        contactCircle67 = (ImageView) root.findViewById(R.id.contact_login_circle_67);
        mainEnterRoot = (LinearLayout) root.findViewById(R.id.contact_login_main_enter_root);
        passwordLayout = (LinearLayout) root.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) root.findViewById(R.id.login_show_lay);

        accountLayout = (LinearLayout) root.findViewById(R.id.ll_account_layout);
        problemText = (TextView) root.findViewById(R.id.tv_problem);
        problemText.setVisibility(View.GONE);
        passwordToggle = (ImageView) root.findViewById(R.id.psw_visiable);
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches call setSelection(length) after swapping the transformation
                // method, so the caret stays after the last character.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    passwordToggle.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.length());
                    passwordToggle.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });

        bottomLayout = (RelativeLayout) root.findViewById(R.id.login_bottom);

        initThirdLogin(false, root);
        setLoginType(LoginType.JIND_DOU_YUN);
        removeLoginType(LoginType.JIND_DOU_YUN);
        // The button starts disabled, and the two watchers below enable it only while both fields
        // are non-empty. For example, account "abcd" with an empty password stays disabled; typing
        // "x" into the password enables it.
        loginButton.setEnabled(false);
        passwordInput.setOnEditorActionListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so a field of only spaces still enables the button;
                // validateInput trims and rejects that case when the button is pressed.
                if (s.length() > 0) {
                    if (accountInput.getText().length() <= 0) {
                        loginButton.setEnabled(false);
                    } else {
                        loginButton.setEnabled(true);
                    }
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the password watcher: this field must be non-empty and the other field
                // must also have text.
                if (s.length() > 0) {
                    if (passwordInput.getText().length() <= 0) {
                        loginButton.setEnabled(false);
                    } else {
                        loginButton.setEnabled(true);
                    }
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * 验证输入框是否为空
     *
     * @param isChecckPassword 是否验证密码
     */
    private boolean validateInput(boolean isChecckPassword) {
        boolean ret = false;
        // Cleared first, so a failed validation leaves accountName null and only a passing one
        // stores the account.
        accountName = null;
        String account = OsInfo.getPlainText(accountInput);
        String regEx = "[\\u4e00-\\u9fa5|%<>&\"']";
        if (isTextEmpty(accountInput)) {
            CursorUtils.showToast(getString(R.string.account_toast_1));
            accountInput.requestFocus();
        } else if (isChecckPassword && isTextEmpty(passwordInput)) {
            CursorUtils.showToast(getString(R.string.account_toast_2));
        } else {
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(account);
            // For example, "abc" fails on length 3, "bob<1" fails because find() hits '<', and
            // "alice01" passes and becomes accountName.
            if (StringUtils2.isBlank(account) || account.length() < 4 || account.length() > 40 || m.find()) {
                CursorUtils.showToast(getString(R.string.account_toast_3));
            } else {
                ret = true;
                accountName = account;
            }
        }

        return ret;
    }

    private boolean isTextEmpty(EditText et) {
        // Trimming means a field holding only whitespace counts as empty.
        String text = et.getText().toString().trim();
        if (text == null || text.length() <= 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onLoginSuccess() {
        // With no account typed, for example after a third-party login, the bound phone number is
        // stored as the remembered user name instead.
        if (StringUtils2.isEmpty(accountName)) {
            accountName = UserPrefs.getBindPhone();
        }
        AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(accountName));
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        // Same "youshang" account type the presenter is given in onViewCreated.
        AppSettings.setLoginAccountType("youshang");
    }

    protected void setupListeners(View v) {
        ((LoginActivity) mActivity).addChangeEnvironment(v.findViewById(R.id.tv_galvonex));
        accountInput.setOnEditorActionListener(this);
        // The keyboard observer and the tap-to-dismiss both need root_view, so they are skipped if
        // the layout lacks it.
        if (rootView != null) {
            KeyboardObserver.getInstance().observe(rootView, new KeyboardObserver.KeyboardListener() {
                @Override
                public void onKeyboardShown(int height) {
                    // The isHidden() check keeps the keyboard callbacks from moving views while
                    // another login fragment is showing.
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginViewAnimator.getInstance().slideInViews(mainEnterRoot, null, null);
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null && !isHidden()) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainEnterRoot.getLayoutParams();
                        // Resets the top margin to dipToPx(0) = 0 px, which puts the entry block
                        // back after the keyboard closes.
                        params.setMargins(0, DensityUtils.dipToPx(mActivity, 0.0f), 0, 0);
                        mainEnterRoot.setLayoutParams(params);
                    }
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideKeyboard(mActivity);
                }
            });
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.hideKeyboard(mActivity);
                CirrusCloudLoginFragment.this.doLogin();
                // Reported on every click, whether or not validation lets the login go ahead.
                TrackUtils.reportSimple("reg_login_fightcloud");
            }
        });
    }

    /**
     * 转到验证码激活界面
     */
    @Override
    public void onCodeSent() {
        // Opens the verification-code screen in "active" mode. The validated account goes in as
        // mPhone, together with the activeToken, and extra_send_flag is explicitly nulled in the
        // shared extras bundle.
        action = "active";
        extras.putString("mPhone",accountName);
        extras.putString("action",action);
        extras.putString("extra_send_flag", null);
        extras.putString("extra_login_activetoken",activeToken);
        IntentHelper.startActivityWithExtras(mActivity,ECVerificationCodeActivity.class,extras);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * 执行登录
     */
    public void doLogin() {
        if (validateInput(true)) {
            submitLogin();
        }
    }

    /**
     * 执行登录　提交数据
     */
    public void submitLogin() {
        ActivityUtils.hideKeyboard(mActivity);

        // Re-reads the field rather than trusting the value from validateInput, because the
        // bind-phone result path calls this method directly without validating.
        accountName = OsInfo.getPlainText(accountInput);
        UserPrefs.setCurrentInputUserName(accountName);
        // The environment is switched from the account text before any credentials are saved or
        // sent, so the login goes to the server that the account selects.
        ServerConfig.switchEnvironmentByPath(mActivity, accountName);
        password = passwordInput.getText().toString();
        UserPrefs.setLoginAccount(accountName);
        UserPrefs.setPassword(password);
        // The chat token is reset to empty before presenter.login() starts a fresh session.
        ChatManager.getInstance().setToken("");
        loginPresenter.login();
    }

    @Override
    public void onPhoneNotBound() {
        // Request code 10 ties this to onActivityResult: a RESULT_OK from the binding screen
        // resubmits the same credentials.
        Intent intent = new Intent(mActivity, MobileBindInputActivity.class);
        intent.putExtra("MobileBindFromWhere", 0);
        intent.putExtra("extra_activity_from", "activity_login_jdy");
        startActivityForResult(intent, 10);
    }

    protected void initTitleBar(View rootView) {
        TitleBar mTitleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        mTitleBar.setTopTitle("");
        // A transparent full-screen bar with no title or back button; the status bar is also made
        // transparent so the layout draws behind it.
        mTitleBar.setLeftBtnStatus(View.INVISIBLE);
        mTitleBar.setRightBtnTextColor(R.color.fc6);
        mTitleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        mTitleBar.setTitleDividelineVisible(View.GONE);
        mTitleBar.setFullScreenBar(getActivity());
        WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, true);
    }

    @Override
    public void onLoginFailed(String mobile) {
        // Even on failure the typed account is remembered under login_user_name, after
        // stripTestPrefix.
        AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(accountName));
    }

    @Override
    public void onPhoneSubmitted(String mobile) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here. Request 2 reopens LoginActivity on the email fragment
        // with the returned address, request 10 retries the login, and everything else goes to the
        // superclass.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 2:
                        //邮箱登录页面
                        String mEmail = data.getStringExtra("extra_email");
                        extras.putString("extra_email", mEmail);
                        extras.putString("extra_show_fagment", EmailLoginFragment.class.getSimpleName());
                        IntentHelper.startActivityWithBundle(mActivity, LoginActivity.class, extras);
                        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case 10:
                        submitLogin();
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.act_contact_login_phonefragment, container, false);
        ((LoginActivity) mActivity).setShowChangeEnvMenu(true);
        initTitleBar(root);
        initViews(root);
        setupListeners(root);
        // Pre-filling the account fires its watcher, but the password is still empty, so the
        // button stays disabled.
        if (!StringUtils2.isBlank(accountName)) {
            accountInput.setText(accountName);
        }
        LoginViewAnimator.getInstance().animateTopCircles(contactCircle73, contactCircle60, contactCircle44, contactCircle67);
        TextView galvonex = (TextView) root.findViewById(R.id.tv_galvonex);
        LinearLayout mainEnterPhone = (LinearLayout) root.findViewById(R.id.fl_phone);
        LinearLayout mainEnterPassword = (LinearLayout) root.findViewById(R.id.ll_pwd_root);
        LoginViewAnimator.getInstance().animateLoginFormFour(galvonex, mainEnterPhone, mainEnterPassword, loginShowLayout, loginButton);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the inherited login channel only if one was created.
        if (loginChannel != null) {
            loginChannel.release();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Registered on both fields, so "next" from either field runs the full
            // validate-and-login path. Returning false lets the IME's default handling continue.
            case EditorInfo.IME_ACTION_NEXT:
                doLogin();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((WechatAuthResumePresenter) loginPresenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created only once the view exists, after onCreateView has wired the
        // button that calls loginPresenter.login().
        loginPresenter = new WechatAuthResumePresenter(mActivity);
        loginPresenter.setView(this);
        loginPresenter.setAccountType("youshang");
        loginPresenter.start();
    }
}
