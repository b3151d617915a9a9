/*
 * A shared login entry point that sends credentials or third-party identifiers to AccountChecks
 * and turns the outcome into a LoginCallback call or a navigation. When AccountChecks calls
 * onLoading, a background ActionCallback builds the User from ChatManager, saves it, starts the
 * session and remembers email logins in LoginStorage; once it succeeds, the static identity fields
 * and the stored WeChat response are cleared. onResult routes the bind-phone and no-enterprise
 * error codes to their screens and passes other results to the callback. A lazily created
 * singleton holds the last WeChat SendAuth.Resp, and LoginChannel wraps a third-party SDK in an
 * init, execute, release sequence.
 */
package com.galvonex.account.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.melvenix.android.util.StringUtils2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.db.LoginStorage;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;

/**
 * @ClassName: LoginHelper
 * @Description: 统一登录入口
 */
public class LoginHelper {
    /**
     * Process-wide static state, cleared together by reset() only after a successful login save.
     */
    public static String name = null;
    public static String userId = null;
    public static String photoUrl = null;

    public static String wechatUnionId = null;
    public static String wechatOpenId = null;
    public static String wechatAccessToken = null;

    private static LoginHelper instance;

    public static void login(final Activity activity, String account, String psw, String areacode, String verifyCode, String unionId, String accessToken, final LoginCallback callback, final boolean showLoading) {
        // The same showLoading flag guards every dismissal below, so the dialog is only dismissed
        // when it was shown.
        if (showLoading) {
            LoadingDialogHelper.getInstance().showDialog(activity, activity.getString(R.string.ext_453));
        }
        AccountChecks.getInstance().requestWithLoadingParams(activity, account, psw, areacode, verifyCode, unionId, accessToken, new AccountChecks.AccountLoginListener() {
            @Override
            public void onLoading() {
                // Picks the bound phone first and falls back to the bound email; the result is
                // stored as the remembered user name.
                String user_NAME = null;
                if (TextUtils.isEmpty(user_NAME)) {
                    user_NAME = UserPrefs.getBindPhone();
                    if (TextUtils.isEmpty(user_NAME)) {
                        user_NAME = UserPrefs.getBindEmail();
                    }
                }
                AppPrefs.getInstance().putString("login_user_name", AppSettings.stripTestPrefix(user_NAME));

                //登录成功，保存用户信息
                ActionCallback<Object> callback1 = new ActionCallback<Object>(null) {

                    @Override
                    public void onErrorData(int httpOrBusinessCode, Object dataChecker, AbsException error) {
                        if (showLoading) {
                            LoadingDialogHelper.getInstance().dismissDialog();
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }

                    @Override
                    public void runTask(Object dataChecker, Context context) throws AbsException {
                        // Builds the user from ChatManager's current state and installs it as the
                        // session user before the email history is updated.
                        User resultUser = new User(ChatManager.getInstance());
                        UserPrefs.saveUser(resultUser);
                        SessionConfig.init();
                        SessionConfig.setUser(resultUser);

                        if (!ListUtils.isEmpty(resultUser.email)) {
                            LoginPersonTemp values = new LoginPersonTemp();
                            values.id = resultUser.id;
                            values.name = resultUser.email;
                            values.profile = resultUser.profileImageUrl;
                            if (!StringUtils2.isBlank(values.name)) {
                                LoginStorage storage = new LoginStorage();
                                // An existing row with the same id and email is deleted first, so
                                // insertIfAbsent always writes a fresh row carrying the current
                                // profile image.
                                LoginPersonTemp tmp = storage.queryByIdAndName(values.id, values.name);
                                if (tmp != null) {
                                    storage.deleteByIdAndName(values.id, values.name);
                                }

                                storage.insertIfAbsent(values);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int httpOrBusinessCode, Object dataChecker) {
                        if (showLoading) {
                            LoadingDialogHelper.getInstance().dismissDialog();
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Runs after the caller's onSuccess, so the callback can still read the
                        // static fields and the auth response before they are cleared.
                        reset();
                    }
                };
                RequestManager.getInstance().getExecutor().submit(callback1, activity);
            }

            @Override
            public void onResult(NetworkResponse2 result) {
                if (showLoading) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                // A third-party account with no bound phone is sent to phone binding, along with
                // the WeChat identifiers from the response when present. A StartActivity caller is
                // finished so that it does not remain behind the binding screen.
                if (result.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_THIRD_BIND_PHONE) {
                    BaseLoginRequest.LoginResponse response = (BaseLoginRequest.LoginResponse) result.getResult();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_activity_from", "activity_login_third");
                    if (response != null) {
                        bundle.putString("intent_activity_3rd_wechat_unionid", response.unionId);
                        bundle.putString("intent_activity_3rd_wechat_accessToken", response.access_token);
                        bundle.putString("intent_activity_3rd_wechat_wechatOpenId", response.wechatOpenId);
                    }
                    IntentHelper.startActivityWithExtras(activity, MobileBindInputActivity.class, bundle);
                    if (activity instanceof StartActivity) {
                        activity.finish();
                    }
                } else if (result.getError().getErrorCode() == ExceptionCodeMessage.ERR_CODE_NO_ENTERPRISE) {
                    // Reports the login as succeeded and then enters the company flow.
                    activity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                    IntentHelper.checkLoginAndEnterCompany(activity);
                } else {
                    if (callback != null) {
                        callback.onResultError(result);
                    }
                }
            }
        });

    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    private static void reset() {
        userId = null;
        name = null;
        photoUrl = null;
        wechatUnionId = null;
        wechatAccessToken = null;
        wechatOpenId = null;
        LoginHelper.getInstance().handleResponse(null);
    }

    private SendAuth.Resp authResponse;

    /**
     * Null clears the stored response. A non-null response that is not a SendAuth.Resp is ignored
     * and the previous value is kept.
     */
    public void handleResponse(BaseResp response) {
        if (response == null) {
            this.authResponse = null;
            return;
        }
        if (response instanceof SendAuth.Resp) {
            authResponse = (SendAuth.Resp) response;
        }
    }

    public SendAuth.Resp getAuthResponse() {
        return authResponse;
    }

    /**
     * Inner, non-static class: instances come from createChannel on a LoginHelper. The intended
     * order is init, then execute only if init returned true, then release.
     */
    public abstract class LoginChannel<T> {
        public abstract boolean init(Context context);

        public abstract T execute();

        public abstract boolean release();
    }

    ;

    /**
     * Only channel 1 is supported; any other value returns null.
     */
    public LoginChannel createChannel(int ccChannel) {
        if (ccChannel == 1) {
            return new WeChatLoginChannel();
        }
        return null;
    }

    private class WeChatLoginChannel extends LoginChannel {
        private IWXAPI api;

        @Override
        public boolean init(Context context) {
            // The app is registered only when WeChat is installed; otherwise a toast is shown.
            // Returning the flag lets the caller skip execute.
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            boolean installed = api.isWXAppInstalled();
            if (installed) {
                api.registerApp("YOUR_WECHAT_APP_ID");
            } else {
                ToastUtils.showShortToast(context, context.getString(R.string.toast_56));
            }
            return installed;
        }

        @Override
        public SendAuth.Resp execute() {
            return requestAuth();
        }

        @Override
        public boolean release() {
            if (api != null) {
                api.unregisterApp();
            }
            // Also drops any stored auth response, so a later login does not pick up an old one.
            LoginHelper.getInstance().handleResponse(null);
            return true;
        }

        /**
         * Sends a user-info authorization request and returns null, because the response is not
         * produced by this call; handleResponse is where a SendAuth.Resp gets stored.
         */
        public SendAuth.Resp requestAuth() {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "melvenix_wechat_account";
            if (api != null) {
                api.sendReq(req);
            }
            return null;
        }
    }

    /**
     * onSuccess follows a saved user, onFailure follows a failed save task, and onResultError
     * receives any result other than the two handled error codes.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure();

        void onResultError(NetworkResponse2 result);
    }

}
