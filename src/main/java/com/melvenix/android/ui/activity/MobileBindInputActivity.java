/*
 * Phone-number entry screen of the binding flow, built on the base class's code-sending and result
 * hooks. onCreate inflates the layout, finds the views, wires the listeners, reads the third-party
 * login extras, then sets the tip text and creates the country-code helper. Tapping Next validates
 * the number, prefixes it with the selected country code and disables the button. For fromWhere 2
 * it asks the server to check the number first; otherwise it goes straight to the base class's
 * confirm dialog. After a code is sent, third-party callers move on to ECVerificationCodeActivity
 * and all others to MobileBindVCodeActivity under request code 108.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.account.login.CountryCodeHelper;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.view.LoginViewAnimator;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CheckUpdatePhoneRequest;

public class MobileBindInputActivity extends MobileBindFrameActivity {
    private EditText phoneEditText; // 输入手机号Edittext
    private Button nextButton; // 下一步
    private TextView thirdBindTips;// 顶部三方提示
    /**
     * Four decorative images that onCreate hands to LoginViewAnimator.animateTopCircles.
     */
    private ImageView circleImage73;
    private ImageView circleImage60;
    private ImageView circleImage44;
    private ImageView circleImage67;
    /**
     * Created in onCreate after setListeners. Its getCode supplies the prefix for the entered
     * number, and onActivityResult passes it results with request code 118.
     */
    private CountryCodeHelper loginHelper;// 选择国家代码

    private TextView bindHelpView;// 绑定手机帮助
    /**
     * Opened in the in-app web view when the help text is tapped.
     */
    private final String marketingUrl = "https://help.example/bind-phone";

    /**
     * Copied from the Intent extras by readWechatExtras and forwarded unchanged to
     * ECVerificationCodeActivity; null when absent.
     */
    private String wechatAccessToken;
    private String wechatOpenId;
    private String wechatUnionId;

    /**
     * A missing key leaves its field null, and a null extras bundle leaves all three fields null.
     */
    private void readWechatExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            wechatUnionId = bundle
                    .getString("intent_activity_3rd_wechat_unionid");
            wechatAccessToken = bundle
                    .getString("intent_activity_3rd_wechat_accessToken");
            wechatOpenId = bundle
                    .getString("intent_activity_3rd_wechat_wechatOpenId");
        }
    }

    /**
     * Used only for fromWhere 2. On success it continues to the same confirm dialog as the normal
     * path; on error it toasts the server message, shows the help text and re-enables Next. A
     * blank number sends no request.
     */
    private void checkPhoneRegistered(final String phoneNumber) {

        if (!StringUtils2.isNullOrBlank(phoneNumber)) {
            CheckUpdatePhoneRequest request = new CheckUpdatePhoneRequest(
                    new NetworkResponse2.RequestCallback<Void>() {
                        @Override
                        protected void onError(NetworkException exception) {
                            ToastUtils.showShortToast(MobileBindInputActivity.this, exception.getErrorMessage());
                            bindHelpView.setVisibility(View.VISIBLE);
                            nextButton.setEnabled(true);
                        }

                        @Override
                        protected void onSuccess(Void response) {
                            showSendCodeConfirm(CurrentUser.get().openId,
                                    phoneNumber, "0", false, wechatUnionId);
                        }
                    });
            // The current user's openId is used both here and for the code request after the check
            // passes.
            request.openId = CurrentUser.get().openId;
            request.phone = phoneNumber;
            RequestManager.getInstance().executeAsync(request);
        }
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        bindHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openNewsWebView(MobileBindInputActivity.this, marketingUrl, "");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkPhoneNumber stores the raw text in phoneNumber, and the next line replaces
                // it with the country-code formatted form. Later requests and extras therefore
                // carry the formatted number.
                if (checkPhoneNumber(OsInfo.getPlainText(phoneEditText))) {
                    phoneNumber = ListUtils.formatPhoneNumber(
                            loginHelper.getCode(), phoneNumber);
                    // Disabled so repeat taps are blocked while a check, dialog or request is
                    // pending; the cancel and error callbacks turn it back on.
                    nextButton.setEnabled(false);
                    if (fromWhere == 2) {
                        checkPhoneRegistered(phoneNumber);
                    } else {
                        showSendCodeConfirm(CurrentUser.get().openId, phoneNumber, "0", false, wechatUnionId);
                    }
                }

            }
        });
    }

    @Override
    protected void onVerifyCodeSent() {
        // This branch starts ECVerificationCodeActivity without a request code, so its outcome
        // never reaches onActivityResult here.
        if ("activity_login_third".equals(activityFrom)) {
            // 微信登录的
            TrackUtils.reportSimple("reg_login_WeChat_mobile_ok");
            Bundle bundle = new Bundle();
            bundle.putString("mPhone",
                    phoneNumber);
            bundle.putString("action", "from_3td");
            bundle.putString("intent_activity_3rd_wechat_unionid",
                    wechatUnionId);
            bundle.putString("intent_activity_3rd_wechat_accessToken",
                    wechatAccessToken);
            bundle.putString("intent_activity_3rd_wechat_wechatOpenId", wechatOpenId);
            IntentHelper.startActivityWithBundle(mAct,
                    ECVerificationCodeActivity.class, bundle);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            // Next is re-enabled so it works again if the user comes back. A RESULT_OK reply from
            // the code screen under 108 lets the base class pass the result up and close this
            // screen.
            super.onVerifyCodeSent();
            nextButton.setEnabled(true);
            Bundle bundle = new Bundle();
            bundle.putInt("MobileBindFromWhere",
                    fromWhere);
            bundle.putString("extra_activity_from",
                    activityFrom);
            bundle.putString("MobileBindPhoneNumber",
                    phoneNumber);
            IntentHelper.startActivityForResultWithBundle(mAct,
                    MobileBindVCodeActivity.class, bundle,
                    108);
        }
    }

    @Override
    protected void onVerifyCodeCancel() {
        super.onVerifyCodeCancel();
        nextButton.setEnabled(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEditText = (EditText) findViewById(R.id.et_number);
        nextButton = (Button) findViewById(R.id.mobile_bind_btn_next);
        // Starts disabled; the text watcher enables it once the field holds at least one
        // character.
        nextButton.setEnabled(false);
        thirdBindTips = (TextView) findViewById(R.id.tv_third_bind_tips);
        bindHelpView = (TextView) findViewById(R.id.tv_bindPhone_help);
        bindHelpView.setVisibility(View.VISIBLE);

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While keepFocus is true, every edit is re-formatted by OsInfo.formatDashInput; a
                // result for request code 118 can switch this off.
                if (keepFocus) {
                    OsInfo.formatDashInput(phoneEditText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness toggles the button; the content is validated when Next is tapped.
                if (s.length() <= 0) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });
        circleImage73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        circleImage60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        circleImage44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        circleImage67 = (ImageView) findViewById(R.id.contact_login_circle_67);
    }

    /*
     * 根据来源设置不同的标题栏--有返回按钮
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);

        // The third-party login caller takes precedence over fromWhere 2, the same order as the
        // tip text in onCreate.
        if ("activity_login_third".equals(activityFrom)) {
            // 微信登录的
            TrackUtils.reportSimple("reg_login_WeChat_mobile");
            titleBar.setTopTitle(R.string.mobile_bind_bind_phone_number);
        } else if (fromWhere == 2) {
            titleBar.setTopTitle(R.string.mobile_bind_change_phone_number);
        } else {
            titleBar.setTopTitle(R.string.mobile_bind_input_phone_number);
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Backing out is tracked only for the third-party login caller.
                if ("activity_login_third".equals(activityFrom)) {
                    // 微信登录的
                    TrackUtils.reportSimple("reg_login_WeChat_mobile_no");
                }
                finish();
            }
        });

        titleBar.setTopTitle("");
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // The bar is made transparent and full-screen, with a transparent status bar, so the
        // layout draws underneath it.
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, false);
    }

    @Override
    protected void onSendCodeError(String error) {
        // The server's error text is shown as the toast as-is, after Next is restored.
        super.onSendCodeError(error);
        nextButton.setEnabled(true);
        ToastUtils.showShortToast(mAct, error);
    }

    /**
     * Starts true; changed only by a country-code result and read by the phone field's text
     * watcher.
     */
    private boolean keepFocus = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 118 is handled here. Every result, 108 included, still goes to super
        // so the base class can close this screen after the code step succeeds.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 118) {
                keepFocus = loginHelper.onActivityResult(requestCode, resultCode, data);
                loginHelper.handlePhoneInput(phoneEditText, keepFocus);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTitleBar and initViews look up views in it, and
        // setListeners needs the views that initViews found.
        setContentView(R.layout.fag_mobile_bind);

        initTitleBar(this);
        initViews();
        setListeners();

        // This runs after setListeners, but the listeners read wechatUnionId only when tapped, so
        // they see the loaded value.
        readWechatExtras();
        // 根据来源设置顶部提示
        if ("activity_login_third".equals(activityFrom)) {
            // 微信登录的
            thirdBindTips.setText(R.string.mobile_bind_bind_phone_number);
        } else if (fromWhere == 2) {
            thirdBindTips.setText(R.string.mobile_bind_change_phone_number);
        } else {
            thirdBindTips.setText(R.string.mobile_bind_input_phone_number);
        }

        // Created after setListeners; the Next listener uses it only on a tap, by which time it
        // exists.
        loginHelper = new CountryCodeHelper(this);

        loginHelper.initViews(null);

        LoginViewAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);
        LoginViewAnimator.getInstance().animateCheckCodeWithButton(thirdBindTips, findViewById(R.id.phone_layout), null, nextButton);
    }

}
