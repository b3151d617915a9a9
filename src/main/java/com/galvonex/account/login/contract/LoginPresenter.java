/*
 * Drives account login for one Activity and reports outcomes to a LoginView. login() first runs a
 * stored-account login through the dornemex LoginHelper, then doLogin finishes the session with
 * the stored token or the stored password. Error codes are routed to dialogs for activation,
 * domain phone binding, wrong password, registration or phone binding, and some of those dialogs
 * chain into the verification-code requests. loginWithPassword is a separate path that logs in
 * with explicit or stored credentials, checks database indexes and loads company state before
 * closing the activity. setView needs to run before any request completes, because the callbacks
 * call view without a null check.
 */
package com.galvonex.account.login.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.openaccess.request.SendActivationEmailRequest;
import com.dornemex.eas.eclite.message.openserver.EmptyResponse2;
import com.dornemex.eas.eclite.message.openserver.PhoneCodeRequest;
import com.dornemex.eas.eclite.message.openserver.SendVerifyCodeByTokenRequest;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.account.login.activity.ECRegisterRealActivity;
import com.galvonex.account.login.helper.LoginHelper;
import com.galvonex.account.login.request.BaseLoginRequest.LoginResponse;
import com.galvonex.account.register.LoginManager;
import com.galvonex.contact.helper.DBIndexChecker;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.DbMigrationHelper;
import com.galvonex.utils.Logger;

import java.util.regex.Pattern;

/**
 * Presenter for {@link LoginView}
 */
public abstract class LoginPresenter implements BasePresenter {
    /**
     * Serves as the string source, the dialog host, the starter of new activities and the context
     * for every network request.
     */
    protected Activity activity;

    /**
     * Passed to the stored-account login in login(). It stays empty until setAccountType runs, so
     * that call has to come before login() to have any effect.
     */
    private String accountType = "";

    /**
     * Receives each outcome. Only the phone-not-bound branch tests its type first; instanceof is
     * false for null, so that branch alone tolerates a missing view.
     */
    protected LoginView view;

    /**
     * Account used for tracking labels and error dialogs. start() sets it from the "mPhone" extra,
     * login() overwrites it from UserPrefs, and doLogin reloads it only when it is empty.
     */
    protected String account;

    public LoginPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows nothing when phone is empty. The message is tips1 + phone + tips2. Confirm sends a
     * token-based bind code when code is non-blank (with userId null and isLoginForget false, so
     * the request type becomes "ACTIVE"), or a plain phone-code request otherwise. Both end in
     * view.onPhoneSubmitted on success.
     */
    private void showDomainAuthenticationDialog(final String phone, final String voiceCode, final String code) {
        if (!TextUtils.isEmpty(phone)) {
            String message = activity.getString(R.string.contact_login_domain_authentication_tips1) + phone + activity.getString(R.string.contact_login_domain_authentication_tips2);
            String sure = CursorUtils.getString(R.string.confirm);
            DialogUtils.showDialog(activity, "", message, CursorUtils.getString(R.string.btn_dialog_cancel), new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            // Cancel only records a tracking event; the dialog starts no request.
                            TrackUtils.reportInviteRegisterSureType("取消");
                        }
                    }, sure,

                    new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View view) {
                            TrackUtils.reportSimple("reg_ok");
                            TrackUtils.reportInviteRegisterSureType("确定");
                            if (!StringUtils2.isBlank(code)) {
                                requestBindCode(phone, code, false, null, voiceCode);

                            } else {
                                sendPhoneRequest(phone, voiceCode);
                            }
                        }
                    });
        }
    }

    /**
     * Shows a blocking loading dialog, then picks a login path. A non-empty session token is used
     * directly; otherwise the account, with its test prefix stripped, is paired with the stored
     * password. The shared listener dismisses the loading dialog on both success and error before
     * notifying the view.
     */
    private void doLogin() {
        LoginManager.LoginCallback loginListener = new LoginManager.LoginCallback() {
            @Override
            public void onUserReady(User user) {
                LoadingDialogHelper.getInstance().dismissDialog();
                view.onLoginSuccess();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialogHelper.getInstance().dismissDialog();
                view.onLoginFailed(errorMsg);
                // The failed session is logged out with a prompt after the view has shown the
                // failure, so the user is left signed out rather than half-logged-in.
                LoginManager.getInstance().logoutWithPrompt(activity);
            }
        };
        // The loading dialog must be shown before either login call starts, because both listener
        // methods dismiss it.
        LoadingDialogHelper.getInstance().showMessage(activity, "", true, false);
        String token = SessionConfig.getToken();
        SessionConfig.isLoading = true;
        if (!StringUtils2.isEmpty(token)) {
            LoginManager.getInstance().loginWithStoredToken(activity, loginListener, true);
        } else {
            Logger.i("HttpRemoter", "token is null");
            // Falls back to the stored login account only when the field is empty, so a value
            // already set by login() or start() is kept.
            if (StringUtils2.isEmpty(account)) {
                account = UserPrefs.getLoginAccount();
            }

            String userName = AppSettings.stripTestPrefix(account);
            LoginManager.getInstance().loginWithPassword(activity, userName, UserPrefs.getPassword(), loginListener, true);
        }
    }

    /**
     * Cancel has no listener and just closes the dialog. Confirm opens the registration screen
     * with a slide-in transition and records the entry point for tracking.
     */
    private void showRegisterDialog() {
        DialogUtils.showDialog(activity, null, CursorUtils.getString(R.string.account_57),
                CursorUtils.getString(R.string.btn_dialog_cancel),
                null,
                CursorUtils.getString(R.string.account_23),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        Intent intentReg = new Intent(activity, ECRegisterRealActivity.class);
                        activity.startActivity(intentReg);
                        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        TrackUtils.reportInviteRegisterType("手机登录");
                    }
                });
    }

    /**
     * Any account that isValidPhoneNumber rejects is reported under the second label, so inputs
     * that are neither phones nor emails also land there.
     */
    private void logLoginSuccess() {
        if (DensityUtils.isValidPhoneNumber(account)) {
            TrackUtils.reportWithLabel("login_ok", "手机号");
        } else {
            TrackUtils.reportWithLabel("login_ok", "邮箱");
        }
    }

    /**
     * key is either the account or the phone from the server response, and an empty key shows
     * nothing. The domain-authentication code goes straight to its own dialog. Any other code is
     * split by an email regex: an email receives an activation mail, and anything else gets a
     * dialog to send a phone code.
     */
    private void handleLoginError(String key, String value, String code, int error) {
        if (!TextUtils.isEmpty(key)) {
            if (error == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE) {
                showDomainAuthenticationDialog(key, value, code);
            } else {
                boolean isEmail = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(key).matches();

                String title = CursorUtils.getString(R.string.account_52);
                if (isEmail) {
                    SendActivationEmailRequest request = new SendActivationEmailRequest();
                    request.email = key;
                    // On success an informational dialog with only an OK button is shown; on
                    // failure the server error is shown as a toast.
                    NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse baseResponse) {
                            if (baseResponse.isOk()) {
                                String content = CursorUtils.getString(R.string.account_53);
                                String ok = CursorUtils.getString(R.string.btn_dialog_ok);
                                DialogUtils.showDialog(activity, CursorUtils.getString(R.string.account_40), content, ok, null);
                            } else {
                                ToastUtils.showShortToast(MelvenixApplication.getContext(), baseResponse.getError());
                            }
                        }
                    });
                } else {
                    // Insert a dash after the 3rd and the 7th digit
                    String phone = "";
                    // Example: "13800138000" becomes "138-0013-8000", because a dash follows index
                    // 2 ("138-") and index 6 ("0013-"). Keys shorter than 3 characters get no
                    // dash, and a key of exactly 3 characters ends with a trailing dash.
                    for (int i = 0; i < key.length(); i++) {
                        phone = phone + key.charAt(i);
                        if (i == 2 || i == 6) {
                            phone = phone + "-";
                        }
                    }

                    String message = String.format(activity.getString(R.string.reg_code102_str_message), phone);
                    String sure = CursorUtils.getString(R.string.account_54);
                    if (error == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE) {
                        title = "";
                        message = activity.getString(R.string.contact_login_domain_authentication_tips1) + key + activity.getString(R.string.contact_login_domain_authentication_tips2);
                        sure = CursorUtils.getString(R.string.confirm);
                    }

                    // The undashed key is what goes to the server; the dashed form exists only for
                    // display.
                    final String realPhone = key;
                    DialogUtils.showDialog(activity, title, message, CursorUtils.getString(R.string.btn_dialog_cancel),
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    TrackUtils.reportInviteRegisterSureType("取消");
                                }
                            },
                            sure,
                            new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    TrackUtils.reportSimple("reg_ok");
                                    TrackUtils.reportInviteRegisterSureType("确定");
                                    // A non-blank activation token sends a token-based code,
                                    // otherwise a plain phone code is sent. Both paths report
                                    // view.onCodeSent, unlike the domain dialog, whose requests
                                    // report onPhoneSubmitted.
                                    if (!StringUtils2.isBlank(code)) {
                                        requestActivationCode(realPhone, code, false, null, value);

                                    } else {
                                        sendPhoneRequestThenNotify(realPhone, value);
                                    }
                                }
                            });
                }
            }
        }
    }


    /**
     * The re-input button has no listener and only closes the dialog. Confirm opens the
     * registration screen in forgot-password mode, passing isLoginForget, the mobile number as
     * "mPhone", and "PWDERROR" as the origin.
     */
    private void showPasswordErrorDialog(final String mobile) {
        String title = CursorUtils.getString(R.string.account_55);
        String message = CursorUtils.getString(R.string.account_56);
        String anotherLogin = CursorUtils.getString(R.string.btn_dialog_reInput);
        final String sure = CursorUtils.getString(R.string.account_3);
        DialogUtils.showDialog(activity, title, message, anotherLogin, null, sure, new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isLoginForget", true);
                bundle.putString("mPhone", mobile);
                bundle.putString("fromWhere", "PWDERROR");
                IntentHelper.startActivityWithExtras(activity, ECRegisterRealActivity.class, bundle);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Call this method to login.
     */
    public void login() {
        // For a non-production server URL, the cache migration runs on a new thread alongside the
        // login below, and login does not wait for it. Looper.prepare gives that thread a Looper,
        // which Android requires before a Handler can be created on it.
        if (!AppSettings.isProductionUrl(UserPrefs.getCurrentInputUserName())) {
            new Thread(
                    new Runnable() {

                        @Override
                        public void run() {
                            Looper.prepare();
                            CacheMigrator.init(activity);
                            CacheMigrator.load();

                        }
                    }).start();
        }

        // Replaces any value start() took from the intent, so all later error handling uses the
        // stored login account.
        account = UserPrefs.getLoginAccount();

        // Offline tables are created before the login request, so they exist by the time the
        // callbacks run.
        MelvenixDbManager.createOfflineTables();

        // Uses the dornemex LoginHelper, not the galvonex one imported above. On success
        // shouldContinueOnSuccess starts doLogin to complete the session.
        com.dornemex.account.login.LoginHelper.loginWithStoredAccount(activity, accountType, new com.dornemex.account.login.LoginHelper.LoginCallback() {
            @Override
            public boolean shouldContinueOnSuccess() {
                doLogin();
                return true;
            }

            @Override
            public boolean onResultReceived(NetworkResponse2 resp) {
                super.onResultReceived(resp);
                // A successful response only records the phone or email label here; doLogin is
                // triggered through shouldContinueOnSuccess.
                if (resp.isSuccess()) {
                    logLoginSuccess();
                    return true;
                }

                // Each error code maps to one UI reaction, and every branch falls through to
                // return true.
                if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTACTIVATED) {
                    // A not-activated error uses the account as the key, "0" as the voice code and
                    // the response's activeToken as the code. A null result shows nothing.
                    final LoginResponse realResp = (LoginResponse) resp.getResult();
                    if (realResp != null) {
                        handleLoginError(account, "0", realResp.activeToken, ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTACTIVATED);
                    }
                } else if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE) {
                    // No enterprise still counts as logged in: the success broadcast is sent, and
                    // the user is routed to choose or join a company.
                    activity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                    IntentHelper.checkLoginAndEnterCompany(activity);
                } else if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_INVALID_PWD) {
                    showPasswordErrorDialog(account);
                } else if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_ACCOUNT_NOTEXIST) {
                    showRegisterDialog();
                } else if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_JDY_PHONE_NOT_BIND) {
                    // Only views that also implement PhoneBindRequiredView are told about the
                    // missing binding; other views get no feedback.
                    if (LoginPresenter.this.view instanceof PhoneBindRequiredView) {
                        ((PhoneBindRequiredView) view).onPhoneNotBound();
                    }
                } else if (resp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE) {
                    // Here the dialog key is the phone from the response, not the typed account,
                    // so the bind code goes to the phone the server reports.
                    final LoginResponse realResp = (LoginResponse) resp.getResult();

                    if (realResp != null) {
                        handleLoginError(realResp.phone, "0", realResp.activeToken, ExceptionCodeMessage.ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE);
                    }
                } else {
                    // Any other code shows the server's error message in a dialog with a single OK
                    // button.
                    DialogUtils.showDialog(activity, CursorUtils.getString(R.string.account_51), resp.getError().getErrorMessage(),
                            CursorUtils.getString(R.string.btn_dialog_ok), null);
                }
                return true;
            }

            @Override
            public boolean isLoading() {
                return super.isLoading();
            }
        });

    }

    public void setView(LoginView view) {
        this.view = view;
    }

    /**
     * Request sending bind code to server
     */
    public void requestBindCode(final String phone, String code, boolean isLoginForget, String userId, String voiceType) {
        // flag carries the token and voiceCode the voice choice. A non-empty userId is sent as is.
        // Without a userId, type becomes "ACTIVE" unless isLoginForget is set, in which case
        // neither field is set. Success reports view.onPhoneSubmitted(phone); failure shows a
        // toast.
        SendVerifyCodeByTokenRequest verifyCodeByToken = new SendVerifyCodeByTokenRequest();
        verifyCodeByToken.flag = code;
        verifyCodeByToken.phone = phone;
        verifyCodeByToken.voiceCode = voiceType;
        if (!TextUtils.isEmpty(userId)) {
            verifyCodeByToken.userId = userId;
        } else {
            if (!isLoginForget) {
                verifyCodeByToken.type = "ACTIVE";
            }
        }

        NetRequestHelper.execute4(activity, verifyCodeByToken, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                if (baseResponse.isOk()) {
                    view.onPhoneSubmitted(phone);
                } else {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), baseResponse.getError());
                }
            }
        });
    }

    /**
     * Builds the same request as requestBindCode; the only difference is that success calls
     * view.onCodeSent instead of onPhoneSubmitted.
     */
    public void requestActivationCode(final String phone, String code, boolean isLoginForget, String userId, String voiceType) {
        SendVerifyCodeByTokenRequest verifyCodeByToken = new SendVerifyCodeByTokenRequest();
        verifyCodeByToken.flag = code;
        verifyCodeByToken.phone = phone;
        verifyCodeByToken.voiceCode = voiceType;
        if (!TextUtils.isEmpty(userId)) {
            verifyCodeByToken.userId = userId;
        } else {
            if (!isLoginForget) {
                verifyCodeByToken.type = "ACTIVE";
            }
        }

        NetRequestHelper.execute4(activity, verifyCodeByToken, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                if (baseResponse.isOk()) {
                    view.onCodeSent();
                } else {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), baseResponse.getError());
                }
            }
        });
    }

    /**
     * Sends a phone code without a token. Success moves the view on to code entry through
     * onPhoneSubmitted.
     */
    public void sendPhoneRequest(final String phone, String voiceType) {

        PhoneCodeRequest request = new PhoneCodeRequest();
        request.setPhone(phone);
        request.voiceCode = voiceType;
        NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                if (baseResponse.isOk()) {
                    view.onPhoneSubmitted(phone);// 让用户填验证码
                } else {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), baseResponse.getError());
                }
            }
        });
    }

    /**
     * Sends the same request as sendPhoneRequest but reports success through view.onCodeSent.
     */
    public void sendPhoneRequestThenNotify(final String phone, String voiceType) {

        PhoneCodeRequest request = new PhoneCodeRequest();
        request.setPhone(phone);
        request.voiceCode = voiceType;
        NetRequestHelper.execute4(activity, request, new EmptyResponse2(), new ResultCallback<BaseResponse>() {
            @Override
            public void onResult(BaseResponse baseResponse) {
                if (baseResponse.isOk()) {
                    view.onCodeSent();
                } else {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), baseResponse.getError());
                }
            }
        });
    }

    /**
     * Use username (phone or email) and password to login
     *
     * @param userName      username: phone or email
     * @param password      password
     */
    public void loginWithPassword(String userName, String password, String loginApp, String loginDevice, String loginUsername, final String uuid) {

        // A non-empty uuid is stored as the login account before the request is sent, so it stays
        // stored even if the login fails.
        if (!TextUtils.isEmpty(uuid)) {
            UserPrefs.setLoginAccount(uuid);
        }
        // If either credential is empty, both are replaced from the stored "user|password" secret.
        // Example: "u1|p1" gives userName "u1" and password "p1". Without a '|' after at least one
        // character (for example "|p1"), userName becomes the whole string and password stays as
        // passed. A null secret makes userName null.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            // Fall back to the stored "userName|password" pair
            String params = AppSettings.getSchemeTokenSecret();
            userName = params;
            if (params != null) {
                int splitIndex = params.indexOf("|");
                if (splitIndex > 0) {
                    userName = params.substring(0, splitIndex);
                    password = params.substring(splitIndex + 1);
                }
            }
        }


        LoginHelper.login(activity, userName, password, loginApp, loginDevice, loginUsername, null, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                // The person cache is rebuilt first when a database migration is pending, and only
                // then are the indexes checked.
                if (DbMigrationHelper.needsDbMigration()) {
                    DbMigrationHelper.rebuildPersonCache();
                }

                DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                    @Override
                    public void onResult(boolean success) {

                        SchemeRouter.ActionCallback callback = new SchemeRouter.ActionCallback() {
                            @Override
                            public void onAction() {
                                // Once company state is loaded, the home screen opens when
                                // offline, the view is notified, and the login activity finishes.
                                LoginManager.getInstance().openHomeIfOffline(activity);

                                view.onLoginSuccess();
                                activity.finish();
                            }
                        };
                        IntentHelper.loadCompanyState(activity, null, callback, false, true);
                    }
                });
            }

            @Override
            public void onFailure() {
                // A generic failure shows a fixed toast instead of a server message.
                ToastDisplay.showToast(activity, CursorUtils.getString(R.string.account_51));
            }

            @Override
            public void onResultError(NetworkResponse2 failedResp) {
                // A third-party account with no bound phone is sent to the phone-binding screen,
                // tagged as coming from third-party login.
                if (failedResp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_THIRD_BIND_PHONE) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_activity_from", "activity_login_third");
                    IntentHelper.startActivityWithExtras(activity, MobileBindInputActivity.class, bundle);
                } else if (failedResp.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE) {
                    activity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                    IntentHelper.checkLoginAndEnterCompany(activity);
                } else {
                    ToastDisplay.showToast(activity, failedResp.getError().getErrorMessage());
                }
            }
        }, true);
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public void start() {
        // Seeds account from the "mPhone" intent extra; login() later replaces it with the stored
        // account.
        account = activity.getIntent().getStringExtra("mPhone");

    }
}
