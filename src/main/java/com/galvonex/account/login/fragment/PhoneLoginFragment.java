/*
 * Runs the phone-number-and-password login screen. onCreateView builds the title bar, views,
 * listeners and country-code helper in that order, onViewCreated creates and starts the login
 * presenter, and onActivityCreated prefills the phone field from accountName. The next button is
 * enabled only while both fields hold text. Pressing it or the keyboard's next action validates
 * the input, then doLogin saves the normalized number and password to preferences and asks the
 * presenter to log in. Presenter callbacks then record the user name or open the verification-code
 * screen, passing data through the inherited extras bundle.
 */
package com.galvonex.account.login.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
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
import com.melvenix.android.ui.view2.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.presenter.WechatAuthStartPresenter;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.language.ChangeLanguageActivity;
import com.galvonex.utils.RegisterFlowUtils;

public class PhoneLoginFragment extends LoginBaseFragment implements TextView.OnEditorActionListener {

    private View rootView;
    private Button nextButton;
    private EditText phoneEdit, passwordEdit;
    private TextView forgetPasswordText;
    private ImageView passwordVisibleToggle;
    /**
     * True while the password is shown as plain text; starts false to match the masking set in
     * initViews.
     */
    private boolean passwordVisible = false;
    private View viewImage;
    private RelativeLayout bottomLayout;
    private LinearLayout passwordLayout, accountLayout, loginShowLayout;
    private LinearLayout mainEnterRoot;
    private ImageView circleImage73;
    private ImageView circleImage60;
    private ImageView circleImage44;
    private ImageView circleImage67;
    /**
     * Created in onCreateView after initViews and initListeners; doLogin, onActivityCreated and
     * onActivityResult all read it, so they must run after view creation.
     */
    private CountryCodeHelper helper;
    /**
     * Decides whether the phone field gets dash formatting; it is recomputed from the helper's
     * code in onActivityCreated and onActivityResult.
     */
    private boolean chinaCode = true;
    /**
     * Assigned in initTitleBar; the keyboard listener set up in initListeners reads its buttons,
     * which is why onCreateView calls initTitleBar first.
     */
    TitleBar titleBar = null;


    /**
     * Looks up every widget and wires the password toggle and both text watchers; initListeners
     * depends on the fields set here.
     */
    private void initViews(View view) {
        // The activity's root view is preferred, and the fragment's own one is the fallback;
        // whichever is found becomes the view the keyboard observer and tap-to-hide listener
        // attach to.
        rootView = mActivity.findViewById(R.id.root_view);
        if (rootView == null) {
            rootView = view.findViewById(R.id.root_view);
        }

        nextButton = (Button) view.findViewById(R.id.btn_login_next);
        phoneEdit = (EditText) view.findViewById(R.id.et_number);
        viewImage = view.findViewById(R.id.view_image);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.login_bottom);

        passwordEdit = (EditText) view.findViewById(R.id.password);
        // The password starts masked, single-line, and fully selected on focus so retyping
        // replaces it.
        passwordEdit.setSingleLine(true);
        passwordEdit.setSelectAllOnFocus(true);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        forgetPasswordText = (TextView) view.findViewById(R.id.trouble_logging_click);
        forgetPasswordText.setText(R.string.forget_password);
        circleImage73 = (ImageView) view.findViewById(R.id.contact_login_circle_73);
        circleImage60 = (ImageView) view.findViewById(R.id.contact_login_circle_60);
        circleImage44 = (ImageView) view.findViewById(R.id.contact_login_circle_44);
        circleImage67 = (ImageView) view.findViewById(R.id.contact_login_circle_67);

        mainEnterRoot = (LinearLayout) view.findViewById(R.id.contact_login_main_enter_root);
        passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        loginShowLayout = (LinearLayout) view.findViewById(R.id.login_show_lay);
        accountLayout = (LinearLayout) view.findViewById(R.id.ll_account_layout);
        accountLayout.setVisibility(View.VISIBLE);


        passwordVisibleToggle = (ImageView) view.findViewById(R.id.psw_visiable);
        // Swaps between the masking and plain-text transformation methods and keeps
        // passwordVisible and the eye icon in step.
        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Puts the cursor back at the end after the transformation method changes.
                    passwordEdit.setSelection(passwordEdit.length());
                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_bukejian);
                } else {
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.length());

                    passwordVisibleToggle.setImageResource(R.drawable.login_btn_eye_kejie);
                }
            }
        });
        initThirdLogin(false, view);
        removeLoginType(LoginType.PHONE);
        setLoginType(LoginType.PHONE);
        // Starts disabled; only the two watchers below turn it on.
        nextButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(this);
        // Enables the button only when both fields are non-empty, mirroring the phone watcher. For
        // example, phone "138" with an empty password stays disabled, and typing one password
        // character enables it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (phoneEdit.getText().length() <= 0) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                } else {

                    nextButton.setEnabled(false);
                }
            }
        });

        //输入账号的输入框
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dash formatting runs on every edit, but only while chinaCode is true.
                if (chinaCode) {
                    OsInfo.formatDashInput(phoneEdit);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the password watcher, checked from the phone side, so editing
                // either field updates the button.
                if (s.length() > 0) {
                    if (passwordEdit.getText().length() <= 0) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Always validates the password too; doLogin then recomputes accountName from the field and
     * the country code.
     */
    private void attemptLogin() {
        if (validateInput(true)) {
            doLogin();
        }
    }

    private void setupOptionalViews(View view) {
    }

    /**
     * Trims before measuring, so a field holding only spaces counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text != null && text.length() > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears accountName first, so a failed check leaves it null. Checks run in order, and only
     * the first failure shows a toast: empty phone (which also refocuses the field), then empty
     * password when requested, then a number whose plain text from OsInfo.getPlainText is empty.
     * Returns true only after accountName is set to that plain text.
     */
    private boolean validateInput(boolean checkPassword) {
        boolean ret = false;
        accountName = null;
        String phone = OsInfo.getPlainText(phoneEdit);

        if (isEmpty(phoneEdit)) {
            CursorUtils.showToast(CursorUtils.getString(R.string.toast_error_phone_number_can_not_empty));
            phoneEdit.requestFocus();

        } else if (checkPassword && isEmpty(passwordEdit)) {
            CursorUtils.showToast(CursorUtils.getString(R.string.account_toast_2));
        } else {
            if (StringUtils2.isEmpty(phone)) {
                CursorUtils.showToast(CursorUtils.getString(R.string.toast_error_phone_number_invalid));
            } else {
                accountName = phone;

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Shows the "ErrorMsg_Phone" extra from the launching intent in a confirm dialog whose button
     * does nothing else; a missing or empty extra shows nothing.
     */
    private void showErrorFromIntent(Intent intent) {
        if (intent != null) {
            final String errMsg = intent.getStringExtra("ErrorMsg_Phone");
            if (!TextUtils.isEmpty(errMsg)) {
                ToastDisplay.showConfirmDialog(mActivity, errMsg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    /**
     * Falls back to the stored login account when accountName is blank. It then saves the name
     * with AppSettings.stripTestPrefix applied, broadcasts the login-succeeded action and clears
     * the login extra.
     */
    @Override
    public void onLoginSuccess() {
        if (StringUtils2.isBlank(accountName)) {
            accountName = UserPrefs.getLoginAccount();
        }
        AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(accountName));
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        AppSettings.setLoginExtra("");
    }


    /**
     * Must run after initViews, because it dereferences phoneEdit, nextButton and
     * forgetPasswordText without null checks.
     */
    protected void initListeners(View rootView) {
        ((LoginActivity) mActivity).addChangeEnvironment(rootView.findViewById(R.id.tv_galvonex));
        phoneEdit.setOnEditorActionListener(this);

        if (this.rootView != null) {
            // On keyboard show and hide, animates the main entry block and the title bar's left
            // and register buttons in or back. Both handlers skip the animation while the fragment
            // is hidden.
            KeyboardObserver.getInstance().observe(this.rootView, new KeyboardObserver.KeyboardListener() {

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginViewAnimator.getInstance().slideInViews(mainEnterRoot,titleBar.getTopLeftBtn(),
                                titleBar.getBtnRightRegister());
                    }
                }

                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginViewAnimator.getInstance().resetMarginsAndFadeIn(mainEnterRoot,titleBar.getTopLeftBtn(),
                                titleBar.getBtnRightRegister());
                    }
                }
            });

            // Tapping empty space on the root view dismisses the keyboard.
            this.rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityUtils.hideKeyboard(mActivity);
                }
            });
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation so any error toast is not covered.
                ActivityUtils.hideKeyboard(mActivity);
                attemptLogin();
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the shared extras as a forgotten-password flow with no prefilled phone
                // before opening the registration screen.
                extras.putBoolean("isLoginForget", true);
                extras.putString("fromWhere", "PWDERROR");
                extras.putString("extra_phone_no", null);
                IntentHelper.startActivityWithBundle(mActivity, ECRegisterRealActivity.class, extras);
                // Recorded in a static field that RegisterFlowUtils code reads elsewhere.
                RegisterFlowUtils.Entry.fromType = 4;

                TrackUtils.reportSimple("[G_forgot_password]login_screen_forgot_password_click");

                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Presenter callback: opens the verification-code screen in "active" mode with the validated
     * accountName and the inherited activeToken.
     */
    @Override
    public void onCodeSent() {
        action = "active";
        extras.putString("mPhone", accountName);
        extras.putString("action", action);
        extras.putString("extra_send_flag", null);
        extras.putString("extra_login_activetoken", activeToken);
        IntentHelper.startActivityWithBundle(mActivity, ECVerificationCodeActivity.class, extras);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Builds the full account name by combining the helper's country code with the plain number
     * through ListUtils.formatPhoneNumber.
     */
    public void doLogin() {
        ActivityUtils.hideKeyboard(mActivity);
        accountName = OsInfo.getPlainText(phoneEdit);
        String code = helper.getCode();
        accountName = ListUtils.formatPhoneNumber(code,accountName);
        // 记住当前使用的手机号码
        UserPrefs.setLoginAccount(accountName);


        //根据手机号码判断服务器地址
        ServerConfig.switchEnvironmentByPath(mActivity, accountName);

        // Stored exactly as typed; the trimming in isEmpty is used only for the empty check.
        password = passwordEdit.getText().toString();
        UserPrefs.setAccount(accountName);
        UserPrefs.setBindPhone(accountName);
        UserPrefs.setPassword(password);
        // The token is cleared before the presenter logs in with the credentials just saved.
        ChatManager.getInstance().setToken("");
       loginPresenter.login();
    }

    /**
     * Makes the title bar transparent with no title or divider, and turns the left button into a
     * language switch that opens ChangeLanguageActivity.
     */
    protected void initTitleBar(View view) {

        titleBar = (TitleBar) view.findViewById(R.id.titlebar);
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setLeftBtnText(R.string.change_language_title);
        titleBar.setLeftTextSize(14);
        titleBar.getTopLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackUtils.reportSimple("login_screen_language_button_click");
                Intent intent = new Intent(mActivity, ChangeLanguageActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        titleBar.setLeftBtnTextColor(R.color.fc2);
        titleBar.setFullScreenBar(getActivity());
        WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent,true);
    }

    /**
     * Saves the attempted accountName, test prefix stripped, under the same key that
     * onLoginSuccess uses.
     */
    @Override
    public void onLoginFailed(String userName) {
        AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(accountName));

    }

    /**
     * Like onCodeSent, but uses the phone passed in and falls back to accountName only when it is
     * empty.
     */
    @Override
    public void onPhoneSubmitted(String phone) {
        action = "active";
        if(!TextUtils.isEmpty(phone)) {
            extras.putString("mPhone", phone);
        } else {
            extras.putString("mPhone", accountName);
        }
        extras.putString("action", action);
        extras.putString("extra_send_flag", null);
        extras.putString("extra_login_activetoken", activeToken);
        IntentHelper.startActivityWithBundle(mActivity, ECVerificationCodeActivity.class, extras);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Runs after onCreateView, so helper and phoneEdit already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!StringUtils2.isEmpty(accountName)) {
            // Splits accountName at its first dash. For example, "+86-13800000000" sets the code
            // to "+86", puts "13800000000" in the field and makes chinaCode true.
            int index = accountName.indexOf("-");
            String num;
            if (index >= 0) {
                num = accountName.substring(index + 1);
            } else {
                num = accountName;
            }
            if (index >= 0) {
                helper.setCountryCode(accountName.substring(0, index));
                chinaCode = "+86".equals(helper.getCode());
                phoneEdit.setText(num);
            } else {
                phoneEdit.setText(accountName);
            }
        }
        if (!StringUtils2.isEmpty(countryName)) {
            helper.setCountryName(countryName);
        }

        // The launching intent can carry an error message, shown once the views are ready.
        Intent intent = mActivity.getIntent();
        showErrorFromIntent(intent);

    }

    /**
     * Results other than OK go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 118:
                // The helper decides chinaCode from the returned selection and reformats the phone
                // field to match.
                chinaCode = helper.onActivityResult(requestCode, resultCode, data);
                helper.handlePhoneInput(phoneEdit, chinaCode);
                break;
            case 2:
                // Relaunches LoginActivity with the returned email and the EmailLoginFragment name
                // so that screen shows the email login.
                String email = data.getStringExtra("extra_email");
                extras.putString("extra_email", email);
                extras.putString("extra_show_fagment", EmailLoginFragment.class.getSimpleName());
                IntentHelper.startActivityWithExtras(mActivity, LoginActivity.class, extras);
                mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * The order matters here: the title bar comes before listeners because the keyboard listener
     * uses titleBar, views come before listeners, and the helper is created last, before
     * onActivityCreated uses it. The local rootView shadows the field set in initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.act_contact_login_phonefragment, container, false);
        ((LoginActivity) mActivity).setShowChangeEnvMenu(true);
        initTitleBar(rootView);
        initViews(rootView);
        initListeners(rootView);

        helper = new CountryCodeHelper(mActivity);
        helper.initViews(rootView);
        helper.setFragment(this);
        LoginViewAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);
        LoginViewAnimator.getInstance().animateLoginFormFour((TextView) rootView.findViewById(R.id.tv_galvonex), (LinearLayout) rootView.findViewById(R.id.fl_phone),
                (LinearLayout) rootView.findViewById(R.id.ll_pwd_root), loginShowLayout, nextButton);
        setupOptionalViews(rootView);

        return rootView;
    }

    /**
     * Releases the inherited loginChannel when one exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginChannel != null) {
            loginChannel.release();
        }
    }

    /**
     * Both fields route here; the next action runs the same validation and login as the button.
     * Returning false leaves the default editor handling in place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT: {
                attemptLogin();
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * The cast relies on onViewCreated having installed a WechatAuthStartPresenter.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((WechatAuthStartPresenter)loginPresenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs after onCreateView, so the presenter exists before onActivityCreated, onResume and any
     * button press reach it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginPresenter = new WechatAuthStartPresenter(mActivity);
        loginPresenter.setView(this);
        loginPresenter.start();

    }
}
