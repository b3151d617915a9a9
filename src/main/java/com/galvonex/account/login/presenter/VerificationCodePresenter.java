/*
 * Drives the SMS verification-code screen for several flows, chosen by an action string: from_3td,
 * register, active, forget and trust. handleVerifyNext routes a typed code to a check, bind or
 * register request, and resendCode routes a resend to the matching send request, which for forget
 * includes a picture-captcha dialog. Results go to two views: the VerificationCodeView set through
 * setView, and the inherited view, which gets onCodeSent and onLoginSuccess. Typed SMS codes are
 * encoded with the inherited account through LoginEncoder before bind, register and check
 * requests; checkSmsCode is the exception and passes the raw code.
 */
package com.galvonex.account.login.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.welrirex.imagechoose.naming.ImageLoadingListener;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.TipsDialog;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.LoginEncoder;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.message.openserver.BindAccountRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.FetchCodeRequest;
import com.dornemex.eas.eclite.message.openserver.GetCodeIdReq;
import com.dornemex.eas.eclite.message.openserver.GetIdResp;
import com.dornemex.eas.eclite.message.openserver.PictureCodeCheckRequest;
import com.dornemex.eas.eclite.message.openserver.GetVerifyCodeReq;
import com.dornemex.eas.eclite.message.openserver.AccessNumberResp;
import com.dornemex.eas.eclite.message.openserver.SendVerifyCodeByTokenRequest;
import com.dornemex.eas.eclite.message.openserver.TokenResponse;
import com.dornemex.eas.eclite.message.openserver.VerifyCheckCodeRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.account.register.LoginManager;
import com.galvonex.account.login.activity.ECVerificationCodeActivity;
import com.galvonex.account.login.contract.LoginPresenter;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.contact.helper.DBIndexChecker;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.BindAccountByCodeRequest;
import com.galvonex.request.PhoneSMSCheckCodeRequest;
import com.galvonex.request.RegisterWithCodeRequest;
import com.galvonex.utils.DbMigrationHelper;

public class VerificationCodePresenter extends LoginPresenter {

    /**
     * Set through setView; callbacks call it without a null check, so it must be set before any
     * request completes.
     */
    private VerificationCodeView viewListener;
    /**
     * Captcha id from the last successful GetCodeIdReq; verifyImageCode sends it alongside the
     * typed captcha text.
     */
    private String imageCodeId;
    /**
     * The same activity passed to the superclass, kept for the ECVerificationCodeActivity checks
     * and string lookups.
     */
    private Activity mActivity;

    public interface VerificationCodeView {
        void showMessage(String message);

        void onRequestError(String errorMessage);

        void onCheckError(String error, boolean isTimeout);

        void onCheckPassed(String verifyCode);

        void onCodeSent(AccessNumberResp resp);

        void onServerError(int errorCode, String error);
    }

    public VerificationCodePresenter(Activity activity) {
        super(activity);
        mActivity = activity;

    }

    /**
     * 加载图形验证码
     */
    private void showCaptcha(final TipsDialog dialog) {
        GetCodeIdReq req = new GetCodeIdReq();
        // The spinner shows and the picture hides while a new captcha id is fetched. Every outcome
        // below except a finishing activity makes the image view visible again, so it can be
        // tapped again.
        dialog.getProgressBar().setVisibility(View.VISIBLE);
        dialog.getImageView().setVisibility(View.INVISIBLE);
        NetRequestHelper.execute2(req, new GetIdResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);

            }

            public void handleResponse(BaseResponse response) {
                if (response.isOk()) {
                    // If the activity is finishing, nothing is loaded and the spinner is left as
                    // it is.
                    if (ActivityUtils.isActivityFinishing(activity)) {
                        return;
                    }
                    imageCodeId = ((GetIdResp) response).id;
                    String id = ((GetIdResp) response).id;
                    // The image URL is base URL number 3 followed by the getcode_image_url string
                    // formatted with the id.
                    String url = NetworkSender.getBaseUrl(3) + activity.getResources().getString(R.string.getcode_image_url, id);

                    ImageLoader.loadImageWithCallbackDefault(mActivity, url, dialog.getImageView(), R.drawable.login_tip_refresh, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            dialog.getProgressBar().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            dialog.getProgressBar().setVisibility(View.GONE);
                            dialog.getImageView().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            dialog.getProgressBar().setVisibility(View.GONE);
                            dialog.getImageView().setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // A failed id request still reveals the image view, so the user can tap it to
                    // retry through the click listener set in resendCode.
                    dialog.getProgressBar().setVisibility(View.GONE);
                    dialog.getImageView().setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 绑定成功后完成登录
     */
    private void completeLogin() {
        // Logs in with the pending token, secret and network held in SessionConfig. Only
        // bindAccount calls this, and only when AccountChecks reports no logged-in user.
        SchemeRouter.loginWithCredentials(VerificationCodePresenter.this.activity, SessionConfig.getPendingToken(), SessionConfig.getPendingTokenSecret(), SessionConfig.getPendingNetwork(), null, new SchemeRouter.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The person-cache rebuild is started before the index check, and both come before
                // the company state loads and the home screen opens.
                if (DbMigrationHelper.needsDbMigration()) {
                    DbMigrationHelper.rebuildPersonCache();
                }

                DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // The index check result is not examined: company state loads and the flow
                        // continues whether isSuccess is true or false.
                        IntentHelper.loadCompanyState(VerificationCodePresenter.this.activity, null, new SchemeRouter.ActionCallback() {

                            @Override
                            public void onAction() {
                                // When the company-state action fires, three things happen in this
                                // order: the home screen opens if offline, the view learns of
                                // success, and this activity closes.
                                LoginManager.getInstance().openHomeIfOffline(activity);
                                view.onLoginSuccess();
                                activity.finish();
                            }
                        }, false, true);
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                // A cancelled login is reported with the generic login_fail text, while errors
                // pass their own message.
                viewListener.showMessage(CursorUtils.getString(R.string.login_fail));

            }

            @Override
            public void onLoginError(String error) {
                viewListener.showMessage(error);
            }
        }, false);
    }

    /**
     * 提交图形验证码
     */
    private void verifyImageCode(String imageCode, final String voiceCode) {
        // Sends the captcha text together with the voiceCode flag from resendCode. Success goes to
        // the inherited view as onCodeSent, the same signal the other resend paths use.
        PictureCodeCheckRequest request = new PictureCodeCheckRequest();
        request.phone = account;
        request.codeId = imageCodeId;
        request.code = imageCode;
        request.voiceCode = voiceCode;
        NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);

            }

            public void handleResponse(BaseResponse response) {
                if (!response.isOk()) {
                    viewListener.showMessage(response.getError());
                } else {
                    view.onCodeSent();
                }
            }
        });
    }

    /**
     * 快速授权用户
     */
    private void submitCheckCode(final String action, String verifyCode, String unionId, String accessToken, String wechatOpenId) {

        BindAccountRequest request = new BindAccountRequest();
        // The user id comes from LoginHelper, and the check code is encoded with the account like
        // the other bind and check requests.
        request.userId = LoginHelper.userId;
        request.account = account;
        request.appClientId = ServerConfig.clientId;
        request.checkCode = LoginEncoder.encode(account, verifyCode);
        request.unionId = unionId;
        request.accessToken = accessToken;
        request.wechatOpenId = wechatOpenId;
        NetRequestHelper.execute4(activity, request, new TokenResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);

            }

            public void handleResponse(BaseResponse response) {
                // The loading dialog is dismissed before the response is checked, so it closes on
                // failure as well as on success.
                LoadingDialogHelper.getInstance().dismissDialog();
                if (response.isOk()) {

                    // handleVerifyNext only calls this from its from_3td branch, so a successful
                    // bind always continues into a WeChat login with the union id and access token
                    // stored in LoginHelper.
                    if ("from_3td".equals(action)) {

                        loginWithPassword(LoginHelper.wechatUnionId, LoginHelper.wechatAccessToken, "WECHAT", null, "0", account);
                    }

                } else {
                    // Server failures pass both the error code and the message to onServerError.
                    viewListener.onServerError(response.getErrorCode(), response.getError());
                }
            }
        });
    }

    /**
     * 使用验证码注册
     */
    private void registerWithCode(String verifyCode) {
        // Encoded once up front and sent with the account through setParams before the request
        // runs.
        final String encrytedCode = LoginEncoder.encode(account, verifyCode);

        RegisterWithCodeRequest request = new RegisterWithCodeRequest(false, new NetworkResponse2.RequestCallback() {

            @Override
            protected void onError(NetworkException exception) {
                viewListener.onServerError(exception.getErrorCode(), exception.getErrorMessage());
            }

            protected void handleRegisterSuccess(BaseLoginRequest.LoginResponse loginResponse) {
                TrackUtils.reportSimple("reg_register_ok");
                // A successful registration is tracked, then login() from the superclass signs the
                // user in.
                login();
            }

            @Override
            protected void onSuccess(Object result) {
                handleRegisterSuccess((BaseLoginRequest.LoginResponse) result);
            }
        });
        request.setParams(account, encrytedCode);
        RequestManager.getInstance().executeAsync(request); //RegisterWithCodeRequest

    }


    /**
     * Requests an SMS code for the inherited account; on success the whole AccessNumberResp goes
     * to onCodeSent.
     */
    public void requestVerifyCode() {
        GetVerifyCodeReq request = new GetVerifyCodeReq();
        request.setPhone(account);
        NetRequestHelper.execute4(activity, request, new AccessNumberResp(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                handleResponse((BaseResponse) result);

            }

            public void handleResponse(BaseResponse response) {

                // The cast happens before the status check, but only the success branch uses resp.
                AccessNumberResp resp = (AccessNumberResp) response;
                if (!response.isOk()) {
                    viewListener.onRequestError(response.getError());
                } else {
                    viewListener.onCodeSent(resp);
                }
            }
        });
    }

    public void checkSmsCode(String verifyCode, final boolean isTimeout) {
        // Unlike the other check paths, this sends the raw verifyCode without LoginEncoder.
        PhoneSMSCheckCodeRequest request = new PhoneSMSCheckCodeRequest(account, verifyCode, new NetworkResponse2.RequestCallback() {

            @Override
            protected boolean isCanceled() {
                // Reports the request as cancelled once the activity is finishing.
                return ActivityUtils.isActivityFinishing(activity);
            }

            @Override
            protected void onError(NetworkException exception) {
                // isTimeout from the caller is passed through unchanged on both error paths.
                viewListener.onCheckError(exception.getErrorMessage(), isTimeout);
            }

            protected void handleCheckResult(PhoneSMSCheckCodeRequest.ValiCheckCodeResult result) {

                // A reply that says the check failed shows the fixed account_58 text. A pass hands
                // the view the check code returned by the server, not the typed one.
                if (!result.isCheckSuccess()) {
                    viewListener.onCheckError(CursorUtils.getString(R.string.account_58), isTimeout);
                } else {
                    viewListener.onCheckPassed(result.getCheckCode());
                }

            }

            @Override
            protected void onSuccess(Object result) {
                handleCheckResult((PhoneSMSCheckCodeRequest.ValiCheckCodeResult) result);
            }
        });
        RequestManager.getInstance().executeAsync(request); //PhoneSMSCheckCodeRequest
    }


    public void bindAccount(String verificationCode, boolean isLastInput) {
        BindAccountByCodeRequest request = new BindAccountByCodeRequest(new NetworkResponse2.RequestCallback() {
            @Override
            protected void onError(NetworkException exception) {
                viewListener.onServerError(exception.getErrorCode(), exception.getErrorMessage());
            }

            // An already logged-in user only gets a toast: the device is marked reliable and the
            // activity closes with RESULT_OK. Otherwise completeLogin finishes a login from the
            // pending session values.
            protected void handleBind(Void ret) {
                if (AccountChecks.isLoggedIn()) {
                    ToastUtils.showShortToast(activity, mActivity.getString(R.string.toast_82));
                    UserPrefs.setKdDeviceReliable(true);
                    activity.setResult(Activity.RESULT_OK, null);
                    activity.finish();
                } else {
                    completeLogin();
                }
            }

            @Override
            protected void onSuccess(Object result) {
                handleBind((Void) result);
            }
        });
        String encrytedCode = LoginEncoder.encode(account, verificationCode);
        // The last parameter is "2" when isLastInput is true and "3" otherwise. The trust flow
        // always passes true, so it sends "2".
        String overseas = isLastInput ? "2" : "3";
        // Besides the account and the encoded code, the request carries the open token from
        // AppPrefs.
        request.setParams(AppPrefs.getInstance().getOpenToken(), account, encrytedCode, overseas);
        RequestManager.getInstance().executeAsync(request); //BindAccountByCodeRequest
    }

    public void setView(VerificationCodeView view) {
        this.viewListener = view;
    }


    /**
     * 根据请求类型和输入的验证码 判断下一步的操作
     *
     * @param action       请求类型 from3td/register/forget/trust/null
     * @param verifyCode   输入的验证码
     */

    public void handleVerifyNext(final String action, final String verifyCode,
                                 String unionId, String accessToken, String wechatOpenId) {
        // Both tracking events fire before dispatch, for every action including unknown ones.
        TrackUtils.reportSimple("invite_vcode_next");
        TrackUtils.reportLoginMode("reg_vcode_click", action);

        // The string literals sit on the left, so a null action causes no exception and falls
        // through to the final branch.
        if ("from_3td".equals(action)) {

            String encryptCode = LoginEncoder.encode(account, verifyCode);
            VerifyCheckCodeRequest request = new VerifyCheckCodeRequest();
            request.phone = account;
            request.checkCode = encryptCode;
            NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);

                }

                public void handleResponse(BaseResponse response) {

                    if (!response.isOk()) {
                        viewListener.onServerError(response.getErrorCode(), response.getError());
                    } else {
                        // Binding starts only after the server accepts the code, so a wrong code
                        // stops at onServerError.
                        submitCheckCode(action, verifyCode, unionId, accessToken, wechatOpenId);
                    }
                }
            });

        } else if ("register".equals(action)) {

            // Registration sends the code inside RegisterWithCodeRequest, with no separate check
            // first.
            registerWithCode(verifyCode);

        } else if ("forget".equals(action)) {

            // 忘记密码
            String encryptCode = LoginEncoder.encode(account, verifyCode);
            VerifyCheckCodeRequest request = new VerifyCheckCodeRequest();
            request.phone = account;
            request.checkCode = encryptCode;
            NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);

                }

                public void handleResponse(BaseResponse response) {
                    if (!response.isOk()) {
                        viewListener.onServerError(response.getErrorCode(), response.getError());
                    } else {
                        // Only an ECVerificationCodeActivity moves on to setting a password; any
                        // other host activity does nothing after a successful check.
                        if (mActivity instanceof ECVerificationCodeActivity) {
                            ((ECVerificationCodeActivity) mActivity).goToSetPassword();
                        }
                    }
                }
            });

        } else if ("trust".equals(action)) {
            //可信网络验证手机号
            bindAccount(verifyCode, true);
        } else if ("active".equals(action)) {
            //激活码注册
            registerWithCode(verifyCode);
        } else {
            // Any other action, null included, skips verification and goes straight to setting a
            // password when the host is an ECVerificationCodeActivity.
            if (mActivity instanceof ECVerificationCodeActivity) {
                ((ECVerificationCodeActivity) mActivity).goToSetPassword();
            }
        }
    }


    /**
     * 重新发送验证码
     */
    public void resendCode(final String voiceCode, final String action,
                           String verifyCode, String activationCode) {
        // voiceCode must be non-null because equals is called on it; the value "1" records an
        // extra voice-code event.
        TrackUtils.reportLoginMode("reg_vcode_resend", action);
        if (voiceCode.equals("1")) {
            TrackUtils.reportLoginMode("reg_vcode_voice", action);
        }

        if ("from_3td".equals(action)) {
            // The third-party path records the registration confirmation events. It then asks for
            // a code using the WeChat open id as the flag and the LoginHelper user id.
            TrackUtils.reportSimple("reg_ok");
            TrackUtils.reportInviteRegisterSureType(CursorUtils.getString(R.string.btn_dialog_ok));
            SendVerifyCodeByTokenRequest request = new SendVerifyCodeByTokenRequest();
            request.flag = LoginHelper.wechatOpenId;
            request.phone = account;
            request.voiceCode = voiceCode;
            request.userId = LoginHelper.userId;
            NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);

                }

                public void handleResponse(BaseResponse response) {
                    if (!response.isOk()) {
                        viewListener.showMessage(response.getError());
                    } else {
                        view.onCodeSent();
                    }
                }
            });

        } else if ("forget".equals(action)) {

            // The forget path first requires a picture captcha: the dialog's confirm button passes
            // its view tag, as the typed text, to verifyImageCode.
            final TipsDialog dialog = com.dornemex.eas.eclite.support.dialog.DialogUtils.showNoticeDialog(activity, null, CursorUtils.getString(R.string.input_pic_check_code), "", CursorUtils.getString(R.string.checkin_sign_repeat_title_left), null, CursorUtils.getString(R.string.contact_makesure), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View view) {
                    verifyImageCode((String) view.getTag(), voiceCode);
                }
            }, false);

            // Tapping the picture fetches a new captcha, which replaces imageCodeId.
            dialog.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCaptcha(dialog);
                }
            });
            // The first captcha loads as soon as the dialog is shown.
            showCaptcha(dialog);

        } else if ("trust".equals(action)) {
            //可信网络发送验证码

            FetchCodeRequest request = new FetchCodeRequest();
            // The trust path identifies the user by the ChatManager open id rather than by a login
            // token.
            request.openId = ChatManager.getInstance().getOpenId();
            request.phone = account;
            request.voiceCode = voiceCode;
            NetRequestHelper.execute2(request, new EmptyResponse(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);

                }

                public void handleResponse(BaseResponse response) {

                    if (response.isOk()) {
                        //发送成功
                        view.onCodeSent();
                    } else {
                        viewListener.showMessage(response.getError());
                    }
                }
            });

        } else if ("register".equals(action)) {
            TrackUtils.reportInviteRegisterSureType(CursorUtils.getString(R.string.btn_dialog_ok));
            // Register and active both resend through the superclass's requestActivationCode.
            // Register passes the typed verifyCode with true, while active passes the activation
            // code with false.
            requestActivationCode(account, verifyCode, true, null, voiceCode);

        } else if ("active".equals(action)) {

            // Without an activation code, the active path falls back to
            // sendPhoneRequestThenNotify. An action that matches no branch sends nothing.
            if (!StringUtils2.isBlank(activationCode)) {
                requestActivationCode(account, activationCode, false, null, voiceCode);
            } else {
                //重新发送验证码
                sendPhoneRequestThenNotify(account, voiceCode);
            }
        }
    }
}
