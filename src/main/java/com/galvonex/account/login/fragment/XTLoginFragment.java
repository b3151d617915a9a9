/*
 * Shows a password-only login screen for an account that is already known: the greeting and
 * portrait come from CurrentUser and the account name from stored preferences, so the user only
 * types a password. onCreateView finds the views, wires the listeners, loads the user info and
 * starts the entrance animations. onViewCreated then creates a WechatAuthStartPresenter, binds
 * this fragment as its view and starts it. The login button or the keyboard's Go action runs
 * submitLogin, which stores credentials and settings, and then loginPresenter.login(). The
 * presenter reports back through onLoginSuccess and onLoginFailed, and a switch link hands over to
 * PhoneLoginFragment.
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
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.KeyboardObserver;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.presenter.WechatAuthStartPresenter;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.account.register.LoginManager;

public class XTLoginFragment extends LoginBaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView troubleLoggingView;
    private LinearLayout passwordLayout;
    private ImageView passwordVisibleToggle;

    private RelativeLayout loginBottomLayout;
    private LinearLayout mainEnterRoot;

    private Button loginButton;

    private LinearLayout showLayout;

    private TextView loginNameView;

    private EditText passwordEdit;
    private ImageView portraitView;

    private View rootView;

    /**
     * Height of rootView taken at the first window-focus change; it stays 0 until then.
     */
    private int rootHeight;
    private TextView switchView;

    private ImageView circleIcon73, circleIcon60;
    private ImageView circleIcon44, circleIcon67;
    /**
     * Shared instance taken when the fragment is constructed; submitLogin hands it the stored
     * "open_eid" value.
     */
    private ChatManager loginHelper = ChatManager.getInstance();

    /**
     * Whether the password is shown as plain text; false at first, so the field starts masked.
     */
    private boolean passwordVisible = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View v) {
        rootView = v.findViewById(R.id.root_view);
        loginNameView = (TextView) v.findViewById(R.id.login_name);
        troubleLoggingView = (TextView) v.findViewById(R.id.trouble_logging_click);
        troubleLoggingView.setOnClickListener(this);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        passwordEdit = (EditText) v.findViewById(R.id.password);
        portraitView = (ImageView) v.findViewById(R.id.lg_portrait);
        loginBottomLayout = (RelativeLayout) v.findViewById(R.id.login_bottom);
        passwordLayout = (LinearLayout) v.findViewById(R.id.password_layout);
        passwordVisibleToggle = (ImageView) v.findViewById(R.id.psw_visiable);
        passwordVisibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, the transformation method and the eye icon; moving the
                // selection to the field's length keeps the caret after the last character once
                // the display changes.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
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
        circleIcon73 = (ImageView) v.findViewById(R.id.contact_login_circle_73);
        circleIcon60 = (ImageView) v.findViewById(R.id.contact_login_circle_60);
        circleIcon44 = (ImageView) v.findViewById(R.id.contact_login_circle_44);
        circleIcon67 = (ImageView) v.findViewById(R.id.contact_login_circle_67);
        showLayout = (LinearLayout) v.findViewById(R.id.login_show_lay);
        mainEnterRoot = (LinearLayout) v.findViewById(R.id.contact_login_main_enter_root);

        // Third-party login options are set up on this view, and PHONE is both removed from the
        // offered types and set as the active type.
        initThirdLogin(true, v);
        removeLoginType(LoginType.PHONE);
        setLoginType(LoginType.PHONE);

        switchView = (TextView) v.findViewById(R.id.tv_switch);
        switchView.setOnClickListener(this);
        WindowBarUtils.setFullScreenBar(getActivity());
        // 沉浸式状态栏
        WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, true);
    }

    private void initUserInfo() {
        UserPrefs.getBindPhone().trim().toString();
        // The account name is loaded here, not typed; submitLogin later saves it as the login
        // account, so it must be read before the login button can be used.
        accountName = AppPrefs.getInstance().getString4("login_user_name");
        loginNameView.setText("Hi，" + CurrentUser.get().name);
        loadPortrait();
    }

    /**
     * Requires the host to be a LoginActivity, because of the cast below; it also registers
     * portraitView with the activity through addChangeEnvironment.
     */
    private void initListeners(View v) {
        ((LoginActivity) mActivity).addChangeEnvironment(portraitView);
        if (rootView != null) {
            // Keyboard visibility moves the form: when the keyboard shows, mainEnterRoot slides
            // with a top-margin animation, and when it hides the top margin returns to a fixed
            // 78dp. The isHidden checks skip both changes while this fragment is hidden.
            KeyboardObserver.getInstance().observe(rootView, new KeyboardObserver.KeyboardListener() {
                @Override
                public void onKeyboardHidden() {
                    if (mainEnterRoot != null && !isHidden()) {
                        LinearLayout.LayoutParams topPullLayParms = (LinearLayout.LayoutParams) mainEnterRoot
                                .getLayoutParams();
                        topPullLayParms.setMargins(0, DensityUtils.dipToPx(mActivity, 78.0F), 0, 0);
                        mainEnterRoot.setLayoutParams(topPullLayParms);
                    }
                }

                @Override
                public void onKeyboardShown(int height) {
                    if (mainEnterRoot != null && !isHidden()) {
                        LoginViewAnimator.getInstance().slideInWithTopMargin(mainEnterRoot, null, null, -40, 38);
                    }
                }
            });

            // Tapping empty background dismisses the soft keyboard.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.hideKeyboard(mActivity);
                }
            });
        }

        // Starts disabled because the password field is empty. afterTextChanged enables it once
        // there is at least one character and disables it again when the field is cleared; for
        // example, typing "a" enables it and deleting that "a" disables it.
        loginButton.setEnabled(false);
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }
        });
    }

    private void loadPortrait() {
        // A non-empty photo URL is converted through BitmapUtils.toAvatarUrl; an empty one is
        // passed to ImageLoader unchanged, with login_tip_logo as the fallback resource.
        String httpsPortrait = CurrentUser.get().photoUrl;
        if (!StringUtils2.isEmpty(httpsPortrait)) {
            httpsPortrait = BitmapUtils.toAvatarUrl(CurrentUser.get().photoUrl);
        }
        ImageLoader.loadImageWithFadeFlag(mActivity, httpsPortrait, portraitView, R.drawable.login_tip_logo, false);
    }

    private void setupPlaceholder(View view) {
    }

    /**
     * A confirm dialog appears only when the launching intent carries a non-empty "ErrorMsg_Xt"
     * extra; a null intent or an empty message shows nothing, and the dialog's button handler
     * takes no action.
     */
    private void showErrorMessage(Intent intent) {
        if (intent != null) {
            String errorMsg = intent.getStringExtra("ErrorMsg_Xt");
            if (!TextUtils.isEmpty(errorMsg)) {
                ToastDisplay.showConfirmDialog(mActivity, errorMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    /**
     * Only saves the account, password, account type and open_eid; it does not start the login, so
     * callers must call loginPresenter.login() afterwards, as onClick and onEditorAction do. The
     * password is read from the field at the moment of the call.
     */
    public void submitLogin() {

        password = passwordEdit.getText().toString();
        UserPrefs.setLoginAccount(accountName);
        UserPrefs.setPassword(password);
        UserPrefs.setCurrentInputUserName(accountName);
        // The account type is read from AppSettings on every attempt, so a changed setting applies
        // to the next login.
        loginPresenter.setAccountType(AppSettings.getLoginAccountType());
        String open_eid = AppPrefs.getInstance().getString4("open_eid");
        loginHelper.setCust3gNo(open_eid);
    }

    @Override
    public void onLoginSuccess() {
        // The broadcast is skipped when the activity is finishing. Nothing else happens here, so
        // any follow-up after a successful login is left to the receivers of
        // "com.dornemex.xt.login_succeed".
        if (!ActivityUtils.isActivityFinishing(mActivity)) {

            Intent intent = new Intent("com.dornemex.xt.login_succeed");
            mActivity.sendBroadcast(intent);


        }

    }

    @Override
    public void onCodeSent() {

    }

    @Override
    public void onLoginFailed(String errorMsg) {
        // A failure only shows the presenter's message as a toast; the typed password stays in the
        // field for another attempt.
        CursorUtils.showToast(errorMsg);
    }

    @Override
    public void onPhoneSubmitted(String content) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The error extra is not removed from the intent, so it is shown again each time
        // onActivityCreated runs with the same intent.
        Intent intent = mActivity.getIntent();
        showErrorMessage(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with requestCode 2 is acted on: the returned "extra_email" and
        // EmailLoginFragment's simple name go into the extras bundle, and LoginActivity is
        // relaunched with a right-to-left slide. RESULT_OK with any other request code is consumed
        // without reaching super, while every other result code is passed to super.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (2 == requestCode) {
                    String email = data.getStringExtra("extra_email");
                    extras.putString("extra_email", email);
                    extras.putString("extra_show_fagment", EmailLoginFragment.class.getSimpleName());
                    IntentHelper.startActivityWithExtras(mActivity, LoginActivity.class, extras);
                    mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trouble_logging_click:
                showProblemDialog();
                break;
            case R.id.tv_switch:
                ActivityUtils.hideKeyboard(mActivity);
                // The keyboard is hidden first, and the switch to PhoneLoginFragment is posted 200
                // ms later, so the keyboard starts closing before the fragment changes without
                // animation.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) mActivity).showFragmentWithoutAnim(PhoneLoginFragment.class.getSimpleName());
                    }
                }, 200);


                break;
            case R.id.btn_login:
                String pwd = passwordEdit.getText().toString();
                // An empty password shows an OK dialog instead; otherwise the keyboard is hidden,
                // submitLogin stores the credentials, and only then does the presenter log in.
                if (StringUtils2.isEmpty(pwd)) {
                    ToastDisplay.showOkDialog(mActivity, CursorUtils.getStringById(R.string.alert_password_is_empty));
                } else {
                    ActivityUtils.hideKeyboard(mActivity);
                    submitLogin();
                    loginPresenter.login();
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews must find the views before initListeners and initUserInfo
        // use them, and the animations run on the icons and layouts found here. loginPresenter
        // does not exist yet at this point; it is created in onViewCreated.
        View view = inflater.inflate(R.layout.act_contact_login_main, container, false);
        ((LoginActivity) mActivity).setShowChangeEnvMenu(true);
        initViews(view);
        initListeners(view);
        initUserInfo();
        LoginViewAnimator.getInstance().animateTopCircles(circleIcon73, circleIcon60, circleIcon44, circleIcon67);
        LoginViewAnimator.getInstance().animateLoginFormSequence(
                (LinearLayout) view.findViewById(R.id.view_image),
                (TextView) view.findViewById(R.id.login_name),
                (LinearLayout) view.findViewById(R.id.ll_pwd_root),
                showLayout,
                loginButton);
        setupPlaceholder(view);
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO triggers a login. Returning false lets the framework go on handling
        // the action as well.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                submitLogin();
                loginPresenter.login();
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume mark the application invisible and visible in pairs.
        EContactApplication.setActivityInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();

        EContactApplication.setActivityVisible();
        ((WechatAuthStartPresenter) loginPresenter).onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created after onCreateView has returned; the listeners that call loginPresenter only
        // fire on user input, which comes after this point.
        loginPresenter = new WechatAuthStartPresenter(mActivity);
        loginPresenter.setView(this);
        loginPresenter.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // rootHeight keeps the first positive height it receives; later focus changes leave it
        // alone.
        if (rootHeight <= 0)
            rootHeight = rootView.getHeight();
    }
}
