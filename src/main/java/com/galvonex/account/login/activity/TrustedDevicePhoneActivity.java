/*
 * First step of device verification: gets a phone number and asks the server to send a
 * verification code to it. When the launching intent carries a trusted phone, that number is shown
 * read-only and sent as is. Otherwise the user types a number, which is checked and joined with
 * the country code held by CountryCodeHelper. A successful request opens
 * ECVerificationCodeActivity with request code 321, and an OK result from it closes this screen.
 * Leaving by back or the title-bar button also closes the screen, first clearing stored ids when
 * it was opened from login.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse;
import com.dornemex.eas.eclite.message.openserver.FetchCodeRequest;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.view.LoginViewAnimator;

/**
 * 设备认证: 手机号获取
 */
public class TrustedDevicePhoneActivity extends MelveNixFragmentActivity {

    private View rootView;
    private Button submitButton;

    private EditText phoneInput;
    private View phoneLayout;
    private TextView phoneNumberText;

    /**
     * Set to this in onCreate; dialogs and the verification launch use it.
     */
    private Activity activity;

    /**
     * Full number built by validatePhone; it is reset to null on each check and is only meaningful
     * after a true return.
     */
    private String phoneNumber;

    /**
     * Number from extra_phone_trusted; when non-empty it replaces typed input in the views, the
     * listeners and the request.
     */
    private String trustedPhone;

    private CountryCodeHelper verificationHelper;

    /**
     * While true, each text change shows the keyboard again; the country-code result in
     * onActivityResult updates it.
     */
    private boolean needShowKeyboard = true;
    /**
     * When true, exitPage clears the stored open work id, cust3g value and latest cust3g number
     * before finishing.
     */
    private boolean fromLogin = false;

    private ImageView decorCircle1;
    private ImageView decorCircle2;
    private ImageView decorCircle3;
    private ImageView decorCircle4;


    /**
     * Same as startWithLogin with fromLogin false, so leaving the page keeps the stored ids.
     */
    public static void start(Activity activity, String phone) {
        startWithLogin(activity, phone, false);
    }

    //验证手机号码
    private boolean validatePhone() {
        // Empty input (after trimming) shows a toast and refocuses the field. Non-blank input is
        // combined with the helper's country code by ListUtils.formatPhoneNumber, and only that
        // path returns true; any other case shows the invalid-number toast.
        boolean valid = false;
        phoneNumber = null;
        String phone = OsInfo.getPlainText(phoneInput);
        if (this.isEmpty(phoneInput)) {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
        } else if (!StringUtils.isBlank(phone)) {
            phoneNumber = phone;
            // 重新拼出手机号码
            phoneNumber = ListUtils.formatPhoneNumber(verificationHelper.getCode(), phoneNumber);
            valid = true;
        } else {
            CursorUtils.showToast(CursorUtils.getStringById(R.string.toast_error_phone_number_invalid));
        }
        return valid;
    }

    private void exitPage() {
        if (fromLogin) {
            com.dornemex.store.prefs.ChatManager.getInstance().setOpenWorkId("");
            com.dornemex.store.prefs.ChatManager.getInstance().setCust3gNoValue("");
            AppPrefs.getInstance().setLatestCust3gNo("");
        }
        finish();

    }


    /**
     * Launches with startActivity rather than for a result, so the caller gets no outcome back.
     */
    public static void startWithLogin(Activity activity, String phone, boolean fromLogin) {
        Intent intent = new Intent(activity, TrustedDevicePhoneActivity.class);
        intent.putExtra("extra_phone_trusted", phone);
        intent.putExtra("intent_from_login", fromLogin);
        activity.startActivity(intent);
    }

    //点击“获取验证码”按钮发送请求
    private void sendVerifyRequest(String phone) {
        // The open id comes from CurrentUser, or from ChatManager when that is empty. The callback
        // does nothing once the activity is finishing; an OK result moves to verification with the
        // same phone, and any other result shows the server error in a dialog.
        FetchCodeRequest request = new FetchCodeRequest();
        request.openId = TextUtils.isEmpty(CurrentUser.get().openId) ? com.dornemex.store.prefs.ChatManager.getInstance().getOpenId() : CurrentUser.get().openId;
        request.phone = phone;
        NetRequestHelper.execute2(request, new EmptyResponse(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse bResult) {
                if (!ActivityUtils.isActivityFinishing(TrustedDevicePhoneActivity.this)) {
                    if (bResult.isOk()) {
                        gotoVerification(phone);
                    } else {
                        showError(bResult.getError());
                    }
                }
            }
        });
    }

    /**
     * Depends on initViews having run and trustedPhone having been read, since both branches below
     * test it.
     */
    protected void bindListeners() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(TrustedDevicePhoneActivity.this);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trusted phone skips validation and country-code formatting entirely.
                if (TextUtils.isEmpty(trustedPhone)) {
                    if (validatePhone())
                        sendVerifyRequest(phoneNumber);
                } else {
                    sendVerifyRequest(trustedPhone);
                }
            }
        });
        // The watcher is attached only when typing is possible. It enables submit as soon as any
        // character is present, spaces included, and leaves the emptiness check to validatePhone.
        if (TextUtils.isEmpty(trustedPhone)) {
            phoneInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() <= 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (needShowKeyboard) {
                        ActivityUtils.showKeyboard(TrustedDevicePhoneActivity.this, phoneInput);
                    }
                }
            });
        }
    }

    /**
     * True when the text is empty after trimming, so "  " counts as empty.
     */
    protected boolean isEmpty(EditText editText) {
        String phone = editText.getText().toString().trim();
        return (phone == null || phone.length() <= 0);
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        submitButton = (Button) findViewById(R.id.loginSubmitBtn);
        // Submit starts disabled; a trusted phone enables it below, otherwise the text watcher
        // does.
        submitButton.setEnabled(false);
        phoneInput = (EditText) findViewById(R.id.et_number);
        phoneLayout = findViewById(R.id.phone_layout);
        phoneNumberText = findViewById(R.id.tv_phone_number);
        if (TextUtils.isEmpty(trustedPhone)) {
            phoneNumberText.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneNumberText.setVisibility(View.VISIBLE);
            phoneNumberText.setText(trustedPhone);
            submitButton.setEnabled(true);
            phoneLayout.setVisibility(View.GONE);
        }

        decorCircle1 = (ImageView) findViewById(R.id.contact_login_circle_73);
        decorCircle2 = (ImageView) findViewById(R.id.contact_login_circle_60);
        decorCircle3 = (ImageView) findViewById(R.id.contact_login_circle_44);
        decorCircle4 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    /**
     * Passes the phone under "mPhone" and the action "trust"; request code 321 is what
     * onActivityResult matches to close this screen.
     */
    protected void gotoVerification(String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("mPhone", phone);
        bundle.putString("action", "trust");
        IntentHelper.startActivityForResultWithBundle(activity, ECVerificationCodeActivity.class, bundle, 321);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    protected void showError(String error) {
        ToastDisplay.showOkDialog(activity, error);
    }

    /**
     * Only OK results are handled. 321 finishes and returns before super is called, and 118 hands
     * the country-code result to the helper, whose return value decides whether typing reshows the
     * keyboard. Other codes and any non-OK result go straight to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 321:
                    finish();
                    return;

                case 118:
                    // 操作国家区号的的返回数据
                    needShowKeyboard = verificationHelper.onActivityResult(requestCode, resultCode, data);
                    verificationHelper.handlePhoneInput(phoneInput, needShowKeyboard);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces default back handling so the login-state clearing in exitPage also runs.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * activity must be set before any dialog or navigation uses it. The CountryCodeHelper is
     * created after bindListeners, which works because it is only read inside later callbacks. The
     * decor circles and tip views must already be found by initViews before the animations start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.act_trusted_device_phone);
        trustedPhone = getIntent().getStringExtra("extra_phone_trusted");
        fromLogin = getIntent().getBooleanExtra("intent_from_login", false);
        initTitleBar(this);
        initViews();
        bindListeners();

        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setLeftBtnText(this.getString(R.string.nav_back));
        titleBar.setTopTitle("");
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        titleBar.setFullScreenBar(TrustedDevicePhoneActivity.this);
        WindowBarUtils.setStatusBarColor2(TrustedDevicePhoneActivity.this, R.color.transparent, true);

        ActivityUtils.hideKeyboard(this);

        verificationHelper = new CountryCodeHelper(this);
        verificationHelper.initViews(null);
        LoginViewAnimator.getInstance().animateTopCircles(decorCircle1, decorCircle2, decorCircle3, decorCircle4);
        LoginViewAnimator.getInstance().animateCheckCodeSequenceFive(findViewById(R.id.tv_trust_device_phone_tips), phoneNumberText, phoneLayout, submitButton, findViewById(R.id.tv_trust_device_phone_tip2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
    }
}
