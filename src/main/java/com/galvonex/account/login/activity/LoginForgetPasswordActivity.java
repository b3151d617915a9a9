/*
 * Lets a user start password recovery in one of two modes, picked by the boolean intent extra
 * "extra_phone_forget". In phone mode it inflates a phone-entry stub and shows an image captcha,
 * which it fetches again on every resume. It checks the phone and captcha fields, posts them to
 * the server, and on success opens the verification-code screen. In email mode it checks the
 * address format, asks for confirmation in a dialog, sends a reset-email request and opens the
 * email-sent screen for a result. Fields carry state between steps: codeToken (set by
 * refreshCaptcha, read by sendPhoneCode), phoneNumber (set by validatePhone) and email (set by
 * validateEmail); onCreate must set up the views before setupListeners runs.
 */
package com.galvonex.account.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.ListUtils;
import com.dornemex.openaccess.request.SendResetPasswordEmailRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.GetCodeIdReq;
import com.dornemex.eas.eclite.message.openserver.GetIdResp;
import com.dornemex.eas.eclite.message.openserver.PictureCodeCheckRequest;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.view.LoginViewAnimator;

import java.util.regex.Pattern;

/**
 * Implements the editor-action listener so that the NEXT action on the email field triggers
 * sendEmailReset.
 */
public class LoginForgetPasswordActivity extends MelveNixFragmentActivity implements TextView.OnEditorActionListener {

    private View rootView;
    private Button submitButton;
    private EditText emailInput;
    private EditText phoneInput;
    private TextView headTitle;
    /**
     * Set to this in onCreate; gives the anonymous callbacks a context and is what the finishing
     * check inspects.
     */
    private Activity mAct;
    /**
     * Compiled on the first email check and reused afterwards.
     */
    private Pattern mPattern;

    private View codeLayout;
    private EditText codeInput;
    private ImageView codeImage;
    private View loadingView;

    /**
     * Only passed to LoginViewAnimator at the end of onCreate.
     */
    private ImageView loginCircle73, loginCircle60, loginCircle44, loginCircle67;

    private String email;
    /**
     * Id of the captcha currently shown, sent with the typed code; a failed refresh leaves the
     * previous id in place.
     */
    private String codeToken;
    /**
     * Null until validatePhone succeeds; it then holds the number formatted with the selected
     * country code, which openVerificationCode forwards.
     */
    private String phoneNumber;
    /**
     * Created only in phone mode and stays null in email mode.
     */
    private CountryCodeHelper countryCodePicker;
    /**
     * While true, each change to the phone field calls showKeyboard; it is updated from the
     * default number's country code and from the picker result.
     */
    private boolean keyboardAutoHide = true;
    /**
     * onCreate overwrites this from the intent extra with a default of false, so the initial true
     * only lasts until then.
     */
    private boolean isPhoneMode = true;

    /**
     * Stores the trimmed text in email even when the check fails; returns true only for a
     * non-empty address that fully matches the pattern, and focuses the field only in the empty
     * case.
     */
    private boolean validateEmail() {
        boolean isValid = false;
        email = emailInput.getText().toString().trim();
        if (isEmpty(emailInput)) {
            CursorUtils.showToast(CursorUtils.getString(R.string.account_47));
            emailInput.requestFocus();
        } else {
            if (mPattern == null) {
                mPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
            }
            if (!mPattern.matcher(email).matches()) {
                ToastDisplay.showToast(this, CursorUtils.getString(R.string.account_48));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Checks run in order (phone non-empty, captcha non-empty, plain text non-empty), so only the
     * first problem is reported; phoneNumber is reset first so a failed check never leaves an
     * older value behind.
     */
    private boolean validatePhone() {
        boolean isValid = false;
        phoneNumber = null;
        String temp = OsInfo.getPlainText(phoneInput);
        if (isEmpty(phoneInput)) {
            CursorUtils.showToast(CursorUtils.getString(R.string.toast_error_phone_number_can_not_empty));
            phoneInput.requestFocus();
        } else if (isEmpty(codeInput)) {
            CursorUtils.showToast(CursorUtils.getString(R.string.account_35));
            codeInput.requestFocus();
        } else if (!StringUtils2.isEmpty(temp)) {
            phoneNumber = temp;
            // Uses an empty prefix when no picker exists, then combines prefix and number through
            // formatPhoneNumber.
            String code = countryCodePicker != null ? countryCodePicker.getCode() : "";
            phoneNumber = ListUtils.formatPhoneNumber(code, phoneNumber);
            isValid = true;
        } else {
            CursorUtils.showToast(CursorUtils.getString(R.string.toast_error_phone_number_invalid));
        }
        return isValid;
    }

    /**
     * Hides the image and shows the spinner, then asks the server for a new captcha id. On success
     * it builds the image URL from base URL 3 plus the id-formatted resource and loads it. Whether
     * the request fails or the image load completes or fails, the spinner goes away and the image
     * view becomes visible again.
     */
    private void refreshCaptcha() {
        GetCodeIdReq req = new GetCodeIdReq();
        codeImage.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        NetRequestHelper.execute2(req, new GetIdResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {
                    // Bails out before touching views or codeToken if the screen is already
                    // closing when the response arrives.
                    if (ActivityUtils.isActivityFinishing(mAct)) {
                        return;
                    }
                    codeToken = ((GetIdResp) response).id;

                    String codeId = ((GetIdResp) response).id;
                    String prefix = NetworkSender.getBaseUrl(3);
                    String url = prefix + LoginForgetPasswordActivity.this.getResources().getString(R.string.getcode_image_url, codeId);

                    ImageLoader.loadImageWithCallbackDefault(LoginForgetPasswordActivity.this, url, codeImage, 0, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            loadingView.setVisibility(View.GONE);
                            codeImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            loadingView.setVisibility(View.GONE);
                            codeImage.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    loadingView.setVisibility(View.GONE);
                    codeImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends the number, current captcha id and typed code together. On failure it shows the error,
     * clears the code (which disables submit through the code watcher) and fetches a new captcha,
     * so the next try uses a fresh id and image pair.
     */
    private void sendPhoneCode(final String phoneNumber) {
        PictureCodeCheckRequest request = new PictureCodeCheckRequest();
        request.phone = phoneNumber;
        request.codeId = codeToken;
        String code = codeInput.getText().toString().trim();
        request.code = code;
        NetRequestHelper.execute4(LoginForgetPasswordActivity.this, request, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);
            }

            public void handleResponse(BaseResponse response) {
                if (!response.isOk()) {
                    showError(response.getError());
                    codeInput.setText("");
                    refreshCaptcha();
                } else {
                    openVerificationCode();
                }
            }
        });
    }

    /**
     * Overrides nothing; it is created on the main thread and only used to post the delayed
     * keyboard hide.
     */
    private Handler mHandler = new Handler() {
    };

    /**
     * Must run after initViews and, in phone mode, after the stub is inflated, because the phone
     * watcher dereferences phoneInput.
     */
    protected void setupListeners() {
        emailInput.setOnEditorActionListener(this);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(mAct);
            }
        });
        // Hides the keyboard again 100 ms after setup, on top of the tap-to-hide on the root view.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                ActivityUtils.hideKeyboard(mAct);
            }
        }, 100L);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneMode) {
                    if (validatePhone()) {
                        sendPhoneCode(phoneNumber);
                    }
                } else {
                    sendEmailReset();
                }
            }
        });

        // Starts disabled; the number onCreate puts into the phone field is set before these
        // watchers exist, so it alone never enables the button.
        submitButton.setEnabled(false);

        if (isPhoneMode) {
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit re-requests the keyboard unless a non-"+86" code turned this off.
                    if (keyboardAutoHide) {
                        ActivityUtils.showKeyboard(LoginForgetPasswordActivity.this, phoneInput);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled only when both phone and code are non-empty; the code
                    // watcher mirrors this, so typing order does not matter, e.g. phone filled and
                    // code empty stays disabled until one code character arrives.
                    if (s.length() > 0) {
                        if ((codeInput.getText().length() > 0)) {
                            submitButton.setEnabled(true);
                        } else
                            submitButton.setEnabled(false);
                    } else
                        submitButton.setEnabled(false);
                }
            });
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        if ((phoneInput.getText().length() > 0)) {
                            submitButton.setEnabled(true);
                        } else
                            submitButton.setEnabled(false);
                    } else
                        submitButton.setEnabled(false);
                }
            });

        } else {
            // Email mode only needs some text to enable submit; the format is checked on submit.
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
            });
        }
        // Tapping the captcha image fetches a new one; the listener is attached in both modes.
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha();
            }
        });
    }

    /**
     * Passes the formatted number and the "forget" action to the verification screen, with a
     * right-to-left slide.
     */
    protected void openVerificationCode() {
        Bundle arg = new Bundle();
        arg.putString("mPhone", phoneNumber);
        arg.putString("action", "forget");
        IntentHelper.startActivityWithExtras(mAct, ECVerificationCodeActivity.class, arg);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Also reached from onEditorAction. Cancel in the dialog does nothing; OK sends the request,
     * and success opens the email-sent screen with request code 2, which onActivityResult watches
     * for.
     */
    public void sendEmailReset() {
        if (validateEmail()) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, CursorUtils.getString(R.string.account_45),
                    CursorUtils.getStringWithArgs(R.string.account_46, email), CursorUtils.getString(R.string.btn_dialog_cancel), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {

                        }
                    }, CursorUtils.getString(R.string.btn_dialog_ok), new DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            SendResetPasswordEmailRequest httpCommand = new SendResetPasswordEmailRequest();
                            httpCommand.email = email;
                            NetRequestHelper.execute4(mAct, httpCommand, new EmptyResponse2(), new ResultCallback() {
                                public void handleResponse(BaseResponse response) {
                                    if (!response.isOk()) {
                                        ToastDisplay.showOkDialog(LoginForgetPasswordActivity.this, response.getError());
                                    } else {
                                        Bundle arg = new Bundle();
                                        arg.putString("login_sent_email", email);
                                        IntentHelper.startActivityForResultWithBundle(mAct, LoginEmailSentActivity.class, arg, 2);
                                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }
                                }

                                @Override
                                public void onResult(Object result) {
                                    handleResponse((BaseResponse) result);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Trims first, so a field holding only spaces counts as empty.
     */
    protected boolean isEmpty(EditText editText) {
        String temp = editText.getText().toString().trim();
        return (temp == null || temp.length() <= 0);
    }

    /**
     * Looks up views in the base layout only; phoneInput lives in the phone stub and is found in
     * onCreate after inflation.
     */
    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        submitButton = (Button) findViewById(R.id.loginSubmitBtn);
        emailInput = (EditText) findViewById(R.id.inputName);
        headTitle = (TextView) findViewById(R.id.head_tv);
        codeLayout = findViewById(R.id.code_layout);
        codeInput = (EditText) findViewById(R.id.et_code);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        loadingView = findViewById(R.id.pb_loading);
        loginCircle73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        loginCircle60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        loginCircle44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        loginCircle67 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }


    protected void showError(String error) {
        ToastDisplay.showOkDialog(mAct, error);
    }

    /**
     * Non-OK results go to super. Code 2 (email-sent screen) passes its data up and closes this
     * screen. For 118 the picker's return value becomes the new keyboardAutoHide before the phone
     * field is adjusted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else {
            if (requestCode == 2) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 118) { // 选择国家区号回调
                if (countryCodePicker != null) {
                    keyboardAutoHide = countryCodePicker.onActivityResult(requestCode, resultCode, data);
                    countryCodePicker.handlePhoneInput(phoneInput, keyboardAutoHide);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        setContentView(R.layout.login_forget_email);

        // With the extra missing, the screen opens in email mode.
        isPhoneMode = getIntent().getBooleanExtra("extra_phone_forget", false);

        initTitleBar(this);

        initViews();

        if (isPhoneMode) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_phone);
            // Must come before the et_number lookup below, since that view exists only after
            // inflation.
            stub.inflate();
            headTitle.setText(R.string.account_43);
            findViewById(R.id.email_ll).setVisibility(View.INVISIBLE);
            emailInput.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            countryCodePicker = new CountryCodeHelper(this);
            countryCodePicker.initViews(null);
            phoneInput = (EditText) findViewById(R.id.et_number);

            // Expects "<code>-<number>" split at the first dash, e.g. "+44-7700900123" sets code
            // "+44" and fills "7700900123", turning keyboardAutoHide off; a value without a dash
            // is ignored.
            String defaultPhone = getIntent().getStringExtra("extra_phone_no");
            if (!StringUtils2.isEmpty(defaultPhone)) {
                int pos = defaultPhone.indexOf("-");
                if (pos >= 0) {
                    String phone = defaultPhone.substring(pos + 1);
                    String countryCode = defaultPhone.substring(0, pos);
                    countryCodePicker.setCountryCode(countryCode);
                    keyboardAutoHide = "+86".equals(countryCodePicker.getCode()); // 中国区时才显示键盘，国外区号无需显示键盘
                    phoneInput.setText(phone);
                }
            }
            String defaultCountryName = getIntent().getStringExtra("extra_country_name");
            if (!StringUtils2.isEmpty(defaultCountryName)) {
                countryCodePicker.setCountryName(defaultCountryName);
            }
        } else {
            headTitle.setText(R.string.account_44);
            emailInput.setVisibility(View.VISIBLE);
            findViewById(R.id.mydialog_img_area).setVisibility(View.GONE);
            findViewById(R.id.ll_checkcode).setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
        }

        // Styles the title bar as a transparent full-screen bar with a cancel-text left button and
        // no title.
        this.titleBar.setRightBtnStatus(View.INVISIBLE);
        this.titleBar.setLeftBtnText(getString(R.string.user_info_cancle_operation));
        this.titleBar.setTopTitle("");

        this.titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        this.titleBar.setTitleDividelineVisible(View.GONE);

        this.titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, true);
        // Runs after the mode-specific setup so that the phone or email watchers attach to views
        // that now exist.
        setupListeners();
        LoginViewAnimator.getInstance().animateTopCircles(this.loginCircle73, this.loginCircle60, this.loginCircle44, this.loginCircle67);
        LoginViewAnimator.getInstance().animateTextLayoutButton(headTitle, (LinearLayout) findViewById(R.id.email_ll), submitButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only IME_ACTION_NEXT acts; returning false lets the default editor handling continue.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                sendEmailReset();
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.setActivityVisible();
        // Fetches a new captcha on each resume in phone mode, for example after coming back from
        // the verification screen or the country picker.
        if (isPhoneMode) {
            refreshCaptcha();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
