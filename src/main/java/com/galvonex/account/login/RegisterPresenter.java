/*
 * Runs the phone registration and forgot-password steps for one activity and reports progress
 * through LoginContract.LoginContractView. checkDeviceRegistered starts an asynchronous device
 * check whose outcome goes into two AtomicBooleans. checkPhoneRegistered then waits for that check
 * on a worker thread, registers the device if needed, fetches a code token, and sends either a
 * login code or an activation message, keeping the returned flag for resendVerifyCode. Phone,
 * check code, flag and token are fields that one call fills and later calls read, so calls must
 * come in that order. register, sendCheckCode and the dialogs from onActivityResult all lead to
 * ECSetPwdActivity.
 */
package com.galvonex.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.LoginEncoder;
import com.dornemex.eas.eclite.message.openserver.AccessNumberResp;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.FlagResponse;
import com.dornemex.eas.eclite.message.openserver.GetCodeTokenReq;
import com.dornemex.eas.eclite.message.openserver.GetCodeTokenResp;
import com.dornemex.eas.eclite.message.openserver.GetVerifyCodeReq;
import com.dornemex.eas.eclite.message.openserver.SendUnactiveUserMsgReq;
import com.dornemex.eas.eclite.message.openserver.SendVerifyCodeByTokenRequest;
import com.dornemex.eas.eclite.message.openserver.UuidRequest;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.account.login.request.SendLoginCodeRequest;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.activity.ECSetPwdActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.PhoneSMSCheckCodeRequest;
import com.galvonex.request.RegisterRequest;
import com.galvonex.utils.AnalyticsHelper;
import com.galvonex.utils.DeviceInfo2;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegisterPresenter implements BasePresenter {
    private LoginContract.LoginContractView view;
    private Activity mAct;
    /**
     * Overwritten by each public entry point and later passed to the set-password screen.
     */
    private String phone;
    /**
     * Comes from the register password, from the access-number response (only while blank), or
     * from a successful SMS check.
     */
    private String checkCode;
    /**
     * Written by the background step of checkPhoneRegistered and sent by resendVerifyCode, so it
     * stays null until a code has been sent.
     */
    private String verifyFlag;
    private int requestId;
    /**
     * Written on the device-check callback and read on the TaskManager worker thread, which is why
     * these are atomic. deviceRegistered becomes true only on an OK response.
     */
    private AtomicBoolean deviceRegistered = new AtomicBoolean(false);
    private AtomicBoolean deviceCheckFinished = new AtomicBoolean(false);
    private boolean isForgotPassword = false;
    /**
     * Set by queryAccountsByPhone's response and later used by onActivityResult when calling
     * sendCheckCode.
     */
    private String token;

    public RegisterPresenter(Activity activity) {
        this.mAct= activity;
    }

    /**
     * Builds a comma-separated list of up to three access numbers and skips repeats. For example,
     * cm "A", cu "A" and ct "B" give "A,B". Nothing is sent when all three are blank. Any
     * exception is caught and ignored.
     */
    private void showExistingAccounts(AccessNumberResp accessNumberResp) {
        try {
            token = accessNumberResp.token;
            if (StringUtils2.isNullOrBlank(checkCode)) {
                checkCode = accessNumberResp.code;
            }
            String strAccessNumbers = "";
            if (!StringUtils2.isNullOrBlank(accessNumberResp.cmAccessNumber)) {
                strAccessNumbers = accessNumberResp.cmAccessNumber;
            }
            if (!StringUtils2.isNullOrBlank(accessNumberResp.cuAccessNumber) && !accessNumberResp.cuAccessNumber.equals(accessNumberResp.cmAccessNumber)) {
                strAccessNumbers += "," + accessNumberResp.cuAccessNumber;
            }
            if (!StringUtils2.isNullOrBlank(accessNumberResp.ctAccessNumber) && !accessNumberResp.ctAccessNumber.equals(accessNumberResp.cmAccessNumber) && !accessNumberResp.ctAccessNumber.equals(accessNumberResp.cuAccessNumber)) {
                strAccessNumbers += "," + accessNumberResp.ctAccessNumber;
            }
            if (!StringUtils2.isNullOrBlank(strAccessNumbers)) {
                CacheMigrator.sendSms(mAct, strAccessNumbers, accessNumberResp.code);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Maps 2020, 2029 and 100 to countB values 3, 2 and 1, and reports the verification click
     * under the forgot-password or register tag. Other codes change nothing.
     */
    private void recordVerifyErrorCode(int error_code) {
        switch (error_code) {
            case 2020:
                AnalyticsHelper.CounterHolder.countB = 3;
                if (isForgotPassword) {
                    TrackUtils.reportLoginRegisterState("[G_forgot_password]verification_code_click");
                } else {
                    TrackUtils.reportLoginRegisterState("[G_register]verification_code_click");
                }
                break;
            case 2029:
                AnalyticsHelper.CounterHolder.countB = 2;
                if (isForgotPassword) {
                    TrackUtils.reportLoginRegisterState("[G_forgot_password]verification_code_click");
                } else {
                    TrackUtils.reportLoginRegisterState("[G_register]verification_code_click");
                }
                break;
            case 100:
                AnalyticsHelper.CounterHolder.countB = 1;
                if (isForgotPassword) {
                    TrackUtils.reportLoginRegisterState("[G_forgot_password]verification_code_click");
                } else {
                    TrackUtils.reportLoginRegisterState("[G_register]verification_code_click");
                }
                break;
        }
    }

    /**
     * Sends phone and token to be checked. The callback counts as cancelled once the activity is
     * finishing. On success the returned check code replaces checkCode and the set-password screen
     * opens with lname "set".
     */
    private void sendCheckCode(final String token) {
        PhoneSMSCheckCodeRequest request = new PhoneSMSCheckCodeRequest(phone,token, new NetworkResponse2.RequestCallback() {
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isActivityFinishing(mAct);
            }

            @Override
            protected void onSuccess(Object result) {
                onCheckResult((PhoneSMSCheckCodeRequest.ValiCheckCodeResult) result);
            }

            @Override
            protected void onError(NetworkException errorCode) {
                LoadingDialogHelper.getInstance().dismissDialog();
                CursorUtils.showToast(errorCode.getErrorMessage());
            }

            protected void onCheckResult(PhoneSMSCheckCodeRequest.ValiCheckCodeResult result) {
                LoadingDialogHelper.getInstance().dismissDialog();
                // A failed check shows a generic retry toast and stays on the current screen.
                if (!result.isCheckSuccess()) {
                    CursorUtils.showToast(CursorUtils.getStringById(R.string.unknow_error_retry));
                    return;
                }
                checkCode = result.getCheckCode();
                gotoSetPassword("set");
            }
        });
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Passes lname, phone, checkCode and the fixed action "register" to ECSetPwdActivity, so phone
     * and checkCode must already be set.
     */
    private void gotoSetPassword(String lname) {
        Bundle bundle = new Bundle();
        bundle.putString("lname", lname);
        bundle.putString("mPhone", phone);
        bundle.putString("mCheckCode", checkCode);
        bundle.putString("action", "register");
        IntentHelper.startActivityWithExtras(mAct, ECSetPwdActivity.class, bundle);
        mAct.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void start() {

    }

    public void setView(LoginContract.LoginContractView view) {
        this.view = view;
    }

    /**
     * Must run before checkPhoneRegistered, whose background step loops until deviceCheckFinished
     * becomes true.
     */
    public void checkDeviceRegistered() {
        UuidRequest request = new UuidRequest();
        request.uuid = DeviceInfo2.getInstance().getDeviceId();
        NetRequestHelper.execute2(request, new EmptyResponse2(), new ResultCallback(){

            @Override
            public void onResult(Object baseResponse) {
                handleResponse((BaseResponse) baseResponse);
            }

            public void handleResponse(BaseResponse result) {
                // Set before the finishing check, so the waiting loop in checkPhoneRegistered ends
                // even when the activity has gone away.
                deviceCheckFinished.set(true);
                if(ActivityUtils.isActivityFinishing(mAct)){
                    return;
                }
                if (result.isOk()) {
                    deviceRegistered.set(true);
                }
            }
        });
    }

    /**
     * A voiceCode of "1" also reports a voice resend. The request reuses verifyFlag from the last
     * checkPhoneRegistered run. On success the view is told the step completed; otherwise the
     * server error is shown as a toast.
     */
    public void resendVerifyCode(final String voiceCode,String strPhone) {
        phone =  strPhone;
        TrackUtils.reportLoginMode("reg_vcode_resend", "register");
        if (voiceCode.equals("1")) {
            TrackUtils.reportLoginMode("reg_vcode_voice", "register");
        }
        TrackUtils.reportInviteRegisterSureType("确定");
        SendVerifyCodeByTokenRequest request = new SendVerifyCodeByTokenRequest();
        request.flag = this.verifyFlag;
        request.phone = strPhone;
        request.voiceCode = voiceCode;
        NetRequestHelper.execute4(mAct, request, new EmptyResponse2(), new ResultCallback(){

            @Override
            public void onResult(Object baseResponse) {
                handleResponse((BaseResponse) baseResponse);
            }

            public void handleResponse(BaseResponse result) {
                if (!result.isOk()) {
                    CursorUtils.showToast(result.getError());
                } else {
                    view.onStepCompleted(true);
                }
            }
        });
    }

    /**
     * TaskManager runs requestInBackground off the main thread and then calls success or fail. The
     * anonymous callback stores each request's response in its own response field, and
     * handleResponse reads that field afterwards. countryName is used only when the dialog opens
     * the forgot-password screen.
     */
    public void checkPhoneRegistered(final String phoneNo, final String countryName) {
        this.phone = phoneNo;
        LoadingDialogHelper.getInstance().showMessage(mAct, CursorUtils.getStringById(R.string.dialog_msg_loading), true, false);
        requestId = TaskManager.request(null, new TaskManager.TaskCallback() {
            BaseResponse response;
            @Override
            public void success(Object data) {
                handleResponse((String) data);
            }

            @Override
            public void fail(Object data, AbsException e) {
                handleFailure((String) data, e);
            }

            @Override
            public void run(Object data) throws AbsException {
                requestInBackground((String) data);
            }

            public void handleFailure(String requestId1, AbsException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (isForgotPassword) {
                    ToastUtils.showShortToast(mAct, mAct.getString(R.string.toast_80));
                } else {
                    ToastUtils.showShortToast(mAct, mAct.getString(R.string.toast_81));
                }
            }

            public void requestInBackground(String requestId1) throws AbsException {
                // Wait until the device check started by checkDeviceRegistered() has finished
                while(!deviceCheckFinished.get()){

                }
                // If the earlier check did not confirm the device, registration is retried
                // synchronously here. On failure a mode-specific error is set and the step stops,
                // so handleResponse shows that message.
                if (!deviceRegistered.get()) {
                    UuidRequest uuidReq = new UuidRequest();
                    uuidReq.uuid = DeviceInfo2.getInstance().getDeviceId();
                    response = new EmptyResponse2();
                    NetworkSender.send(uuidReq, response);
                    if (!response.isOk()) {
                        if (isForgotPassword) {
                            response.setError(CursorUtils.getStringById(R.string.account_1));
                        } else {
                            response.setError(CursorUtils.getStringById(R.string.account_2));
                        }
                        return;
                    }
                }
                String uuid = DeviceInfo2.getInstance().getDeviceId();
                GetCodeTokenReq codeTokenReq = new GetCodeTokenReq();
                codeTokenReq.uuid = uuid;
                codeTokenReq.phone = phoneNo;
                // The stored key time is sent and then replaced by the returned time. The returned
                // key is stored only when non-blank, and the stored key is used when the returned
                // one is empty.
                codeTokenReq.keyUpdateTime = AppSettings.getCodeKeyUpdateTime();
                response = new GetCodeTokenResp();
                NetworkSender.send(codeTokenReq, response);
                // If the token request fails, no code is sent and handleResponse reports the token
                // response's error.
                if(response.isOk()){
                    String key =  ((GetCodeTokenResp)response).key;
                    String token = ((GetCodeTokenResp)response).token;
                    String keyUpdateTime = ((GetCodeTokenResp)response).keyUpdateTime;
                    AppSettings.setCodeKeyUpdateTime(keyUpdateTime);
                    if (!StringUtils2.isNullOrBlank(key)) {
                        AppSettings.setCodeKeyUpdateKey(key);
                    }
                    // Forgot-password mode sends a login code; registration sends an
                    // unactivated-user message. Both keep the returned flag for resendVerifyCode.
                    if (isForgotPassword) {
                        SendLoginCodeRequest loginReq = new SendLoginCodeRequest();
                        loginReq.key = TextUtils.isEmpty(key) ? AppSettings.getCodeKeyUpdateKey() : key;
                        loginReq.phone = phoneNo;
                        loginReq.token = token;
                        loginReq.uuid = uuid;
                        response = new FlagResponse();
                        NetworkSender.send(loginReq, response);
                        verifyFlag = ((FlagResponse)response).flag;
                    } else {
                        SendUnactiveUserMsgReq msgReq = new SendUnactiveUserMsgReq();
                        msgReq.key = TextUtils.isEmpty(key) ? AppSettings.getCodeKeyUpdateKey() : key;
                        msgReq.phone = phoneNo;
                        msgReq.token = token;
                        msgReq.uuid = uuid;
                        response = new FlagResponse();
                        NetworkSender.send(msgReq, response);
                        verifyFlag = ((FlagResponse)response).flag;
                    }
                }
            }

            // Reads whichever response the background step assigned last, so isOk and the error
            // code belong to the final request made.
            public void handleResponse(String requestId1) {
                LoadingDialogHelper.getInstance().dismissDialog();
                int response_error_code = response.getErrorCode();
                recordVerifyErrorCode(response_error_code);
                if (response.isOk()) {
                    view.onStepCompleted(true);
                    return;
                }
                String errorMsg = response.getError();
                // Falls back to a mode-specific message when the server sent no error text.
                if (TextUtils.isEmpty(errorMsg)) {
                    if (isForgotPassword) {
                        errorMsg = CursorUtils.getStringById(R.string.account_1);
                    } else {
                        errorMsg = CursorUtils.getStringById(R.string.account_2);
                    }
                }
                // For 2029 or 2020 a dialog is shown instead of the toast. Its second button opens
                // ECRegisterRealActivity in forgot-password mode with the phone and country name,
                // and sets countA to 3.
                if (response_error_code == 2029 || response_error_code == 2020) {
                    String msg;

                    msg = mAct.getString(R.string.mydialog_content_register_exist);
                    DialogUtils.showDialog(mAct, "", msg, CursorUtils.getStringById(R.string.btn_dialog_cancel), new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            TrackUtils.reportSimple("[G_register]cancel_verification_code_login_click");
                        }
                    }, CursorUtils.getStringById(R.string.account_3), new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            Bundle forgetPasswordBundle = new Bundle();
                            forgetPasswordBundle.putBoolean("isLoginForget", true);
                            forgetPasswordBundle.putString("fromWhere", "PWDERROR");
                            forgetPasswordBundle.putString("extra_phone_no", phoneNo);
                            forgetPasswordBundle.putString("extra_country_name", countryName);
                            IntentHelper.startActivityWithExtras(mAct, ECRegisterRealActivity.class, forgetPasswordBundle);
                            AnalyticsHelper.CounterHolder.countA = 3;
                            TrackUtils.reportSimple("[G_register]verification_code_login_click");
                            mAct.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        }
                    });
                    return;
                }
                ToastUtils.showShortToast(mAct, errorMsg);
            }
        });
    }

    public void setForgotPassword(boolean forgotPassword) {
        isForgotPassword = forgotPassword;
    }


    /**
     * The password is stored as checkCode and sent together with the phone, encrypted by
     * LoginEncoder.encryptDes. Success dismisses the loading dialog and opens the set-password
     * screen. isSilent only suppresses the success report.
     */
    public void register(String phoneNo,String password,final boolean isSilent) {
        LoadingDialogHelper.getInstance().showDialog(mAct, mAct.getString(R.string.contact_please_wait));
        this.phone = phoneNo;
        this.checkCode = password;
        ActivityUtils.hideKeyboard(mAct);
        String encodePwd = LoginEncoder.encryptDes(phoneNo, this.checkCode);
        RegisterRequest request = new RegisterRequest(true, new NetworkResponse2.RequestCallback() {
            @Override
            protected void onSuccess(Object result) {
                handleLoginResponse((BaseLoginRequest.LoginResponse) result);
            }

            @Override
            protected void onError(NetworkException errorCode) {
                LoadingDialogHelper.getInstance().dismissDialog();
                CursorUtils.showToast(errorCode.getErrorMessage());
            }

            protected void handleLoginResponse(BaseLoginRequest.LoginResponse response) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (!isSilent) {
                    TrackUtils.reportSimple("reg_register_ok");
                }
                gotoSetPassword("set");

            }
        });

        request.setParams(phoneNo, encodePwd);
        RequestManager.getInstance().executeAsync(request);
    }
    /**
     * Only request code 1 is handled. Both dialog buttons call sendCheckCode with the token from
     * queryAccountsByPhone; the OK button first shows a loading message. Exceptions while showing
     * the dialog are caught and ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == 1) {
            try {
                DialogUtils.showDialog(mAct, null, CursorUtils.getStringById(R.string.account_4), CursorUtils.getStringById(R.string.btn_dialog_cancel), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        sendCheckCode(token);
                    }
                }, CursorUtils.getStringById(R.string.btn_dialog_ok), new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        LoadingDialogHelper.getInstance().showMessage(mAct, CursorUtils.getStringById(R.string.account_5), true, false);
                        sendCheckCode(token);
                    }
                });
                return;
            } catch (Exception e) {
                return;
            }
        }
    }
    /**
     * On success, the response's access numbers, code and token go to showExistingAccounts; on
     * failure the error is shown as a toast.
     */
    public void queryAccountsByPhone(final String phone){
        this.phone = phone;
        GetVerifyCodeReq request = new GetVerifyCodeReq();
        request.setPhone(phone);
        AccessNumberResp response = new AccessNumberResp();
        NetRequestHelper.execute4(mAct, request, response, new ResultCallback(){

            @Override
            public void onResult(Object baseResponse) {
                handleResponse((BaseResponse) baseResponse);
            }

            public void handleResponse(BaseResponse response) {
                AccessNumberResp result = (AccessNumberResp)response;
                if(!result.isOk()){
                    CursorUtils.showToast(response.getError());
                }else{
                    showExistingAccounts(result);
                }
            }
        });
    }
}
