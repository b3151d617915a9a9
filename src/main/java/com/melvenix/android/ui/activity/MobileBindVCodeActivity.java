/*
 * Runs the screen where the user types the SMS code that binds a phone number, with other ways to
 * get a code besides the SMS. onCreate sets the layout, then initViews, then setListeners, shows
 * the number and starts the countdown inherited from MobileBindFrameActivity. Each countdown tick
 * shows the seconds left; when it ends, the resend text becomes tappable and the voice or uplink
 * SMS link appears. Submitting calls the inherited requestPhoneBinding, which answers through
 * onPhoneBound or onBindError. The inherited fields phoneNumber, activityFrom and fromWhere pick
 * the request values, the tracking tags and the titles.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.message.openserver.AccessNumberResp;
import com.dornemex.eas.eclite.message.openserver.GetVerifyCodeReq;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.view.LoginViewAnimator;

/**
 * 说明 输入验证码完成手机绑定
 */

public class MobileBindVCodeActivity extends MobileBindFrameActivity {
    private Button nextButton;
    private EditText codeEditText;
    private TextView resendText;
    private TextView sendSmsText;
    private TextView phoneCodeText;

    /**
     * Acts only on the next button. The code is trimmed, then checked by the inherited
     * checkVerifyCode before any request is sent.
     */
    private OnClickListener nextClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next: {

                    String verifyCode = codeEditText.getText().toString().trim();
                    if (checkVerifyCode(verifyCode)) {
                        // Only the tracking tag depends on where the screen was opened from:
                        // "from_3td" for the third-party login path, "change_number" for any
                        // other.
                        if ("activity_login_third".equals(activityFrom)) {
                            TrackUtils.reportLoginMode("reg_vcode_click", "from_3td");
                        } else {
                            TrackUtils.reportLoginMode("reg_vcode_click", "change_number");
                        }
                        // Disabling the button blocks a second submit while the request runs.
                        // onPhoneBound and onBindError enable it again, and so does any edit of
                        // the code field.
                        nextButton.setEnabled(false);
                        requestPhoneBinding(CurrentUser.get().openId, phoneNumber, verifyCode, "1");
                    }
                }
                break;
            }
        }
    };

    /**
     * Asks the server for the numbers the user can text a code to. A failed response only shows
     * its error as a toast, and a successful one goes to showRequestResult.
     */
    private void requestVerifyCode() {
        GetVerifyCodeReq mRequest = new GetVerifyCodeReq();
        mRequest.setPhone(phoneNumber);
        NetRequestHelper.execute4(this, mRequest, new AccessNumberResp(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse response) {
                AccessNumberResp resp = (AccessNumberResp) response;
                if (!response.isOk()) {
                    CursorUtils.showToast(response.getError());
                } else {
                    showRequestResult(resp);
                }
            }

        });
    }

    /**
     * Joins the access numbers into a comma list, skipping empty values and repeats. For example,
     * cm "A", cu "A" and ct "B" give "A,B". The cu number is checked only against cm, but the ct
     * number is checked against both.
     */
    private void showRequestResult(AccessNumberResp resp) {
        try {
            String cmNumbers = "";
            if (!StringUtils2.isEmpty(resp.cmAccessNumber)) {
                cmNumbers = resp.cmAccessNumber;
            }
            if (!StringUtils2.isEmpty(resp.cuAccessNumber) && !resp.cuAccessNumber.equals(resp.cmAccessNumber)) {
                cmNumbers += "," + resp.cuAccessNumber;
            }
            if (!StringUtils2.isEmpty(resp.ctAccessNumber) && !resp.ctAccessNumber.equals(resp.cmAccessNumber)
                    && !resp.ctAccessNumber.equals(resp.cuAccessNumber)) {
                cmNumbers += "," + resp.ctAccessNumber;
            }
            // The SMS compose step runs only when at least one number was found. It uses the code
            // from the same response.
            if (!StringUtils2.isEmpty(cmNumbers)) {
                CacheMigrator.sendSms(mAct, cmNumbers, resp.code);
            }
        } catch (Exception e) {
            // 异常不影响流程
        }
    }

    /**
     * Setting the text to login_resend_sms is what lets the resendText click listener act, since
     * that listener compares the shown text with this string.
     */
    @Override
    protected void onCountDownFinish() {
        // 倒计时完成
        super.onCountDownFinish();
        resendText.setText(R.string.login_resend_sms);
        sendSmsText.setVisibility(View.VISIBLE);
    }

    /**
     * The link text has clickable spans, and the clicked span text picks the path. The
     * voice-verify text asks for consent, then requests a voice code with type "1". Any other span
     * offers the uplink SMS flow, which reaches requestVerifyCode only if the user confirms.
     */
    @Override
    protected void setListeners() {
        super.setListeners();
        // 重新获取验证码
        SpannableString ss = new SpannableString(getResources().getString(R.string.xtlogin_send_again_txt));
        ActivityUtils.highlightSpan(this, sendSmsText, ss, getString(R.string.account_tip_1), new LinkSpan.OnLinkClickListener() {
            @Override
            public void onClick(String text) {
                if (getString(R.string.account_mobile_bind_vcode_voice_verify).equals(text)) {
                    String msg = getString(R.string.account_mobile_bind_vcode_tip);
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null, msg, CursorUtils.getStringById(R.string.btn_dialog_cancel),
                            null, CursorUtils.getStringById(R.string.account_mobile_bind_vcode_agree), new DialogUtils.DialogClickListener() {

                                @Override
                                public void onButtonClick(View dialog) {
                                    // 发送语音验证码
                                    showSendCodeConfirm(CurrentUser.get().openId, phoneNumber, "1", true, null);
                                }
                            });
                } else {
                    // 点击发送上行短信验证码
                    TrackUtils.reportLoginMode("reg_vcode_uplinksms", "change_number");
                    com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null, getString(R.string.account_mobile_bind_vcode_send_msg_verify),
                            CursorUtils.getStringById(R.string.btn_dialog_cancel), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onButtonClick(View dialog) {
                                    if ("activity_login_third".equals(activityFrom)) {
                                        TrackUtils.reportLoginMode("reg_vcode_uplinksms_cancel", "from_3td");
                                    } else {
                                        TrackUtils.reportLoginMode("reg_vcode_uplinksms_cancel", "change_number");
                                    }
                                    TrackUtils.reportInviteVcodeUpcheckType(CursorUtils.getStringById(R.string.btn_dialog_cancel));
                                }
                            }, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                                @Override
                                public void onButtonClick(View dialog) {
                                    if ("activity_login_third".equals(activityFrom)) {
                                        TrackUtils.reportLoginMode("reg_vcode_uplinksms_confirm", "from_3td");
                                    } else {
                                        TrackUtils.reportLoginMode("reg_vcode_uplinksms_confirm", "change_number");
                                    }
                                    requestVerifyCode();
                                    TrackUtils.reportInviteVcodeUpcheckType(CursorUtils.getStringById(R.string.btn_dialog_ok));
                                }
                            });
                }
            }
        }, R.color.fc5);

        // The link stays hidden until the countdown ends (onCountDownFinish) or sending fails
        // (onSendCodeError).
        sendSmsText.setVisibility(View.GONE);

        resendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, the text is the formatted seconds string, so taps do
                // nothing until onCountDownFinish puts back the resend text.
                if (getResources().getString(R.string.login_resend_sms).equals(resendText.getText().toString())) {
                    // 重新获取短信验证码
                    codeEditText.setText("");
                    showSendCodeConfirm(CurrentUser.get().openId, phoneNumber, "0", true, null);
                }
            }
        });
    }

    /**
     * After a code is sent or the send is cancelled, the alternative-code link becomes clickable
     * again.
     */
    @Override
    protected void onVerifyCodeSent() {
        super.onVerifyCodeSent();
        sendSmsText.setEnabled(true);
    }

    @Override
    protected void onVerifyCodeCancel() {
        super.onVerifyCodeCancel();
        sendSmsText.setEnabled(true);
    }

    /**
     * After a successful bind, the number is stored both as the bound phone and as the login
     * account.
     */
    @Override
    protected void onPhoneBound() {
        super.onPhoneBound();
        UserPrefs.setBindPhone(phoneNumber);
        UserPrefs.setLoginAccount(phoneNumber);
        nextButton.setEnabled(true);
        // fromWhere 2 means changing the bound number. It gets its own message and the settings
        // tracking event below.
        String bindString = fromWhere == 2 ? getString(R.string.account_mobile_bind_vcode_change_success) : getString(R.string.account_mobile_bind_vcode_bind_success);
        if (getString(R.string.account_mobile_bind_vcode_change_success).equals(bindString)) {
            TrackUtils.reportSimple("settings_personals_mobile_ok");
        }
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null, bindString, CursorUtils.getStringById(R.string.btn_dialog_ok),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View dialog) {
                        // Only confirming the dialog returns RESULT_OK with the number under
                        // "MobileBindPhoneNumber" and closes the screen.
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("MobileBindPhoneNumber", phoneNumber);
                        setResult(RESULT_OK, dataIntent);
                        finish();
                    }
                });
    }

    /**
     * Every tick shows the countdown text and hides the alternative link, even if an earlier send
     * error had shown it.
     */
    @Override
    protected void onCountDownTick(long seconds) {
        super.onCountDownTick(seconds);
        resendText.setVisibility(View.VISIBLE);
        sendSmsText.setVisibility(View.GONE);
        resendText.setText(CursorUtils.getFormattedString(R.string.reg_heavy_texting, seconds));
    }

    /**
     * Must run before setListeners, which uses sendSmsText and resendText. The four circle views
     * set here are later used by the onCreate animation.
     */
    @Override
    protected void initViews() {
        super.initViews();
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(nextClickListener);
        resendText = (TextView) findViewById(R.id.reg_phone_number_txt);
        phoneCodeText = (TextView) findViewById(R.id.reg_phone_code_txt);
        sendSmsText = (TextView) findViewById(R.id.reg_phone_sms_load);
        codeEditText = (EditText) findViewById(R.id.et_code);
        circleImage73 = (ImageView) findViewById(R.id.contact_login_circle_73);
        circleImage60 = (ImageView) findViewById(R.id.contact_login_circle_60);
        circleImage44 = (ImageView) findViewById(R.id.contact_login_circle_44);
        circleImage67 = (ImageView) findViewById(R.id.contact_login_circle_67);

        nextButton.setText(R.string.account_confirm);
        codeEditText.requestFocus();
        sendSmsText.setVisibility(View.GONE);
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The button is enabled by the raw length, so a field holding only spaces enables it.
            // The trimmed check in the click handler then decides whether to submit.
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

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // fromWhere 2 gets a different title, matching the change-number message in onPhoneBound.
        if (fromWhere == 2) {
            titleBar.setTopTitle(R.string.ext_122);
        } else {
            titleBar.setTopTitle(getResources().getString(R.string.mobile_verify_hint));
        }
        titleBar.setActionBarBackgroundDrawableId(R.color.transparent);
        titleBar.setTitleDividelineVisible(View.GONE);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Closing from the title bar sets no result, so the
                                                 // caller gets Android's default RESULT_CANCELED.
                                                 TrackUtils.reportSimple("reg_register_no");
                                                 finish();
                                             }
                                         }
        );
        titleBar.setFullScreenBar(this);
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, false);
    }

    /**
     * If sending fails, the countdown is stopped and the alternative link is shown and enabled at
     * once. The user can then choose another way without waiting.
     */
    @Override
    protected void onSendCodeError(String error) {
        super.onSendCodeError(error);
        cancelCountDown();
        sendSmsText.setVisibility(View.VISIBLE);
        sendSmsText.setEnabled(true);
        ToastUtils.showShortToast(mAct, error);
    }

    /**
     * The button is enabled again so the user can retry. Cancel in the dialog does nothing more.
     */
    @Override
    protected void onBindError(final int errCode, String error) {
        // 处理绑定失败
        super.onBindError(errCode, error);
        nextButton.setEnabled(true);
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(mAct, null, error, CursorUtils.getStringById(R.string.btn_dialog_cancel),
                null, CursorUtils.getStringById(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View dialog) {
                        // Only this error code triggers the retry, and only when the user presses
                        // OK. The code is checked again, since the field may have changed.
                        if (errCode == 20510) {
                            // 用验证码以类型 "3" 重新请求绑定
                            String verifyCode = codeEditText.getText().toString().trim();
                            if (checkVerifyCode(verifyCode)) {
                                nextButton.setEnabled(false);
                                requestPhoneBinding(CurrentUser.get().openId, phoneNumber, verifyCode, "3");
                            }
                        }
                    }
                });
    }

    /**
     * The order matters. initViews must set the views before setListeners and setText use them,
     * and the countdown starts right after the screen is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_verification_code);
        initTitleBar(this);
        initViews();
        setListeners();
        phoneCodeText.setText(phoneNumber);
        startCountDown();
        LoginViewAnimator.getInstance().animateTopCircles(circleImage73, circleImage60, circleImage44, circleImage67);
        LoginViewAnimator.getInstance().animateCheckCodeSequenceFive(findViewById(R.id.tv_send_checkcode_tips),
                phoneCodeText,null ,findViewById(R.id.layout_password_layout),nextButton);
    }
    /**
     * These are set in initViews and passed to LoginViewAnimator in onCreate.
     */
    private ImageView circleImage73;
    private ImageView circleImage60;
    private ImageView circleImage44;
    private ImageView circleImage67;
}
