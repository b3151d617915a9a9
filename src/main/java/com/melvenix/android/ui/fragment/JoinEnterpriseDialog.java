/*
 * Logs the user into the enterprise given by eid. The constructor reads the stored credentials,
 * and login() writes them back with eid as the account id and then calls autoLogin. When a token
 * is stored, autoLogin logs in through SchemeRouter. Otherwise it uses LoginHelper, which then
 * hands off to LoginManager. Success broadcasts the "com.dornemex.xt.login_succeed" action, and
 * errors dismiss the loading dialog and show a toast.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.account.login.LoginHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.LoginManager;
import com.galvonex.im.client.IMClient;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.DbMigrationHelper;

public class JoinEnterpriseDialog {

    public Activity mActivity;

    private ChatManager accountManager;

    public String loginName;
    public String loginPassword;

    public String eid;

    public String mID;


    public JoinEnterpriseDialog(Activity context, String eid) {

        // The bound phone is preferred as loginName; the login account is used only when the phone
        // is empty. eid is kept both as eid and as mID.
        accountManager = ChatManager.getInstance();

        loginName = UserPrefs.getBindPhone();
        if (ListUtils.isEmpty(loginName)) {
            loginName = UserPrefs.getLoginAccount();
        }
        loginPassword = UserPrefs.getPassword();

        this.mActivity = context;
        this.eid = eid;
        this.mID = eid;
    }


    /**
     * Writes mID as the account's id, and loginName back as the login account. So with a bound
     * phone P and account A, the stored login account becomes P after login().
     */
    private void saveCredentials() {
        //保存MID
        accountManager.setCust3gNo(mID);
        UserPrefs.setLoginAccount(loginName);
        UserPrefs.setPassword(loginPassword);
 }

    public void login() {
        saveCredentials();
        autoLogin();
    }

    /**
     * Disconnects the IM client before either login path.
     */
    private void  autoLogin() {
        IMClient.getInstance().disconnect();

        String token = UserPrefs.getToken();
        String secret = UserPrefs.getTokenSecret();
        // 有token时用token登录
        if (!TextUtils.isEmpty(token)) {
            SchemeRouter.loginWithCredentials(mActivity, token, secret, mID, null, new SchemeRouter.LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    // The person cache is rebuilt first when a database migration is needed. Then
                    // the dialog is dismissed and the company state is loaded.
                    if(DbMigrationHelper.needsDbMigration()){
                        DbMigrationHelper.rebuildPersonCache();
                    }
                    LoadingDialogHelper.getInstance().dismissDialog();

                    IntentHelper.loadCompanyState(mActivity, null, new SchemeRouter.ActionCallback() {
                        @Override
                        public void onAction() {
                            // Once the company state is handled, resets the retry count, opens
                            // home, broadcasts login success and finishes the activity.
                            SessionConfig.retryCount = 0;
                            LoginManager.getInstance().openHomeIfOffline(mActivity);
                            mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
                            mActivity.finish();
                        }
                    }, false, true);
                }

                @Override
                public void onLoginCancel() {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                @Override
                public void onLoginError(String errorCode) {
                    // On error, shows the error code and opens LoginActivity at the phone login
                    // fragment. CacheMigrator runs when AppSettings.isProductionUrl is false for
                    // the current input user name.
                    LoadingDialogHelper.getInstance().dismissDialog();
                    ToastUtils.showShortToast(mActivity, errorCode);
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
                    IntentHelper.startActivityWithBundle(mActivity, LoginActivity.class, bundle);
                    if (!AppSettings.isProductionUrl(UserPrefs.getCurrentInputUserName())) {
                        CacheMigrator.migrate(mActivity);
                    }
                }
            },false);
        } else {
            String phone = UserPrefs.getLoginAccount();
            String pwd = UserPrefs.getPassword();
            // This if has no braces, so it governs only the LoginHelper.login call. With an empty
            // phone or password, nothing further happens.
            if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(pwd))

            LoginHelper.login(mActivity, new LoginHelper.LoginCallback() {
                @Override
                public boolean shouldContinueOnSuccess() {
                    // A successful first step continues into loginWithPassword.
                    loginWithPassword();
                    return true;
                }

                @Override
                public boolean onResultReceived(NetworkResponse2 response2) {
                    super.onResultReceived(response2);
                    // A failed response clears isSyncing, shows the server's message and dismisses
                    // the dialog; the method returns true either way.
                    if (!response2.isSuccess()) {
                        SessionConfig.isSyncing = false;
                        showError(response2.getError().getErrorMessage());
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Both outcomes call notifyLoginSucceed. onError also calls openHomeUnlessOnline with false.
     */
    private LoginManager.LoginCallback loginCallback = new LoginManager.LoginCallback() {
        @Override
        public void onUserReady(User o) {
            notifyLoginSucceed();
        }

        @Override
        public void onError(int code, String msg) {
            notifyLoginSucceed();
            LoginManager.getInstance().openHomeUnlessOnline(mActivity, false);
        }
    };

    /**
     * Closes the home screen and sets isLoading. With no stored token it logs in with loginName
     * and loginPassword; otherwise it reuses the stored token. Both paths report to loginCallback.
     */
    private void loginWithPassword() {
        HomeMainFragmentActivity.finishHomeMain();
        String token = UserPrefs.getToken();
        SessionConfig.isLoading = true;
        if (StringUtils2.isEmpty(token)) {
            LoginManager.getInstance().loginWithPassword(mActivity, loginName, loginPassword, loginCallback, true);
        } else {
            LoginManager.getInstance().loginWithStoredToken(mActivity, loginCallback, true);
        }
    }

    /**
     * Broadcasts success and records login_mode 0 and loginName as the login user name.
     */
    private void notifyLoginSucceed() {
        mActivity.sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        AppPrefs.getInstance().putInt2("login_mode", 0);
        AppPrefs.getInstance().putString2("login_user_name", loginName);
    }


    private void showError(String error) {
        ToastUtils.showToast(mActivity, error, Toast.LENGTH_SHORT);
    }


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.dornemex.xt.login_succeed") && mActivity.isFinishing()) {
                mActivity.finish();
            }
        }
    };

}
