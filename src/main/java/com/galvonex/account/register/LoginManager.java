/*
 * Drives login and logout. Password login clears the request token and obtains an OAuth token,
 * then stores it in UserPrefs and SessionConfig. It re-enters through loginWithStoredToken, which
 * installs that token on RequestManager and verifies credentials. The verified JSON becomes a User
 * on a background task and is saved; the home screen then opens after index and company-state
 * checks, and the LoginCallback hears last. Logout sends a server request and, however it ends,
 * clears local session state off the calling path and returns to the login screen. The static
 * pendingAccount carries the typed user name from the password step to the point where the user is
 * saved.
 */
package com.galvonex.account.register;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.domain.User;
import com.melvenix.android.emoji.manager.EmojiCategoryManager;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.Logger;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.domain.LoginPersonTemp;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.db.LoginStorage;
import com.galvonex.account.login.DeepLinkLoginHelper;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.account.login.request.AccessTokenRequest;
import com.galvonex.account.login.request.VerifyCredentialsRequest;
import com.galvonex.contact.helper.DBIndexChecker;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.LogoutRequest;
import com.galvonex.utils.DbMigrationHelper;
import com.galvonex.utils.ShortcutHelper;

import org.json.JSONObject;

public class LoginManager {
    private static LoginManager instance;
    /**
     * Set by loginWithPassword, then read and cleared in saveLoginAndEnter, where it becomes the
     * saved user's email and stored account name. A login that skips loginWithPassword saves
     * whatever this holds then, which is null after an earlier login completed.
     */
    public static String pendingAccount = null;

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * onUserReady fires after the user is saved and home navigation has run; onError carries a
     * server or mapped code and message.
     */
    public interface LoginCallback {
        void onUserReady(User user);
        void onError(int code, String msg);
    }

    public interface ErrorCallback {
        void onFail(AbsException e);
    }

    /**
     * The progress dialog stays up until restartLogin's background task ends, on success or
     * failure.
     */
    public void logoutWithPrompt(Activity activity) {
        LoadingDialogHelper.getInstance().showDialog(activity, SystemUtils.getString2(R.string.account_62));
        requestLogout(activity);
    }

    /**
     * Runs cache migration, emoji reset and local logout in the background. Whether that work
     * succeeds or throws, it then dismisses the dialog, finishes the home screen and opens
     * LoginActivity on the XTLoginFragment page. Only the success path also resets the launcher
     * badge.
     */
    private void restartLogin(final Activity activity) {
        TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
            @Override
            public void run(Object o) throws AbsException {
                CacheMigrator.migrate(activity);
                EmojiCategoryManager.getInstance().reset();
                LogoutHelper.logout(activity);
            }

            @Override
            public void success(Object o) {
                LoadingDialogHelper.getInstance().dismissDialog();
                ShortcutHelper.setBadgeCount(activity.getApplicationContext(), 0);
                HomeMainFragmentActivity.finishHomeMain();
                Bundle bundle = new Bundle();
                bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                IntentHelper.startActivityWithBundle(activity, LoginActivity.class, bundle);
            }

            @Override
            public void fail(Object o, AbsException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                HomeMainFragmentActivity.finishHomeMain();
                Bundle bundle = new Bundle();
                bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                IntentHelper.startActivityWithBundle(activity, LoginActivity.class, bundle);
            }
        });
    }

    private void requestLogout(final Activity activity) {
        // The server result does not matter: success and network error both continue to the local
        // reset, so logout completes even when the request fails.
        RequestManager.getInstance().executeAsync(new LogoutRequest(new NetworkResponse2.RequestCallback<Void>() {

            @Override
            protected void onSuccess(Void result) {
                onComplete();
            }

            @Override
            protected void onError(NetworkException e) {
                onComplete();
            }

            private void onComplete() {
                restartLogin(activity);
            }
        }));
    }

    /**
     * Uses the token and secret currently in SessionConfig; after a password login these are the
     * values just stored.
     */
    public void loginWithStoredToken(Context context, LoginCallback callback,
                                     boolean enterFromLogin) {
        fetchAccountInfoWithToken(context, SessionConfig.getToken(),
                SessionConfig.getTokenSecret(), callback, enterFromLogin);
    }

    public void loginWithPassword(final Context context, String userName,
                                  String passWord, final LoginCallback callback,
                                  final boolean enterFromLogin) {
        // With a null user name or password nothing is sent and the callback is never called.
        if (userName != null && passWord != null) {
            pendingAccount = userName;
            MelvenixDbManager.getHelper();
            // Clears the previous token so the access token request goes out without an earlier
            // session's credentials.
            RequestManager.getInstance().setTokenWithSecret("", "");
            AccessTokenRequest request = new AccessTokenRequest(new NetworkResponse2.RequestCallback<AccessTokenRequest.OAuthToken>() {

                @Override
                protected void onError(NetworkException e) {
                    if (callback != null) {
                        callback.onError(e.getErrorCode(), e.getErrorMessage());
                    }
                }

                @Override
                protected void onSuccess(AccessTokenRequest.OAuthToken token) {
                    // The token must be in SessionConfig before loginWithStoredToken runs, because
                    // that call reads it back from there.
                    UserPrefs.saveToken(token.accessToken, token.tokenSecret);
                    SessionConfig.setToken(token.accessToken);
                    SessionConfig.setTokenSecret(token.tokenSecret);
                    com.galvonex.utils.Logger.debug("login", "token received");
                    loginWithStoredToken(context, callback, enterFromLogin);
                }
            });
            request.userName = userName;
            request.passWord = passWord;
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Opens the home screen only when DeepLinkLoginHelper reports that no pending deep link was
     * resumed.
     */
    public void openHomeIfOffline(Context activity) {
        if (!DeepLinkLoginHelper.getInstance().resumeDeepLink(activity)) {
            IntentHelper.startActivity2(activity, HomeMainFragmentActivity.class);
        }
    }

    /**
     * Starts home with clear-top only when offline and the context is not finishing.
     */
    public void openHomeUnlessOnline(Context activity, boolean isOnline) {
        if (!isOnline) {
            if (!ActivityUtils.isContextFinishing(activity)) {
                IntentHelper.startActivityClearTop(activity, HomeMainFragmentActivity.class);
            }
        }
    }

    private void fetchAccountInfoWithToken(Context context,
                                           String token,
                                           String tokenSecret,
                                           LoginCallback callback,
                                           boolean enterFromLogin) {
        // Installing the token first makes the verify request below go out with these credentials.
        RequestManager.getInstance().setTokenWithSecret(token, tokenSecret);
        // A non-null ErrorCallback is always passed here, so fetchAccountInfo reports failures
        // through it, and it forwards the code and message to callback.
        fetchAccountInfo(context, callback, new ErrorCallback() {
            @Override
            public void onFail(AbsException e) {
                if (callback != null) {
                    callback.onError(e.getErrorCode(), e.getErrorMessage());
                }
            }
        }, false, enterFromLogin);
    }

    /**
     * A successful reply goes to saveLoginAndEnter, which dismisses the dialog itself; on error
     * the dialog is dismissed here.
     */
    private void fetchAccountInfo(final Context context,
                                  final LoginCallback callback,
                                  final ErrorCallback errorCallback,
                                  final boolean showProgress,
                                  final boolean enterFromLogin) {
        if (showProgress) {
            LoadingDialogHelper.getInstance().showDialog(context, SystemUtils.getString2(R.string.account_63));
        }
        VerifyCredentialsRequest verifyCredentialsRequest =
                new VerifyCredentialsRequest(new NetworkResponse2.RequestCallback<JSONObject>() {

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        saveLoginAndEnter(context, jsonObject, callback, enterFromLogin);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        // errorCallback handles the error when present; otherwise callback gets the
                        // error code and message.
                        if (errorCallback != null) {
                            errorCallback.onFail(new AbsException(e.getErrorMessage(), e, e.getErrorCode()));
                        } else if (callback != null) {
                            callback.onError(e.getErrorCode(), e.getErrorMessage());
                        }
                    }
                });
        RequestManager.getInstance().executeAsync(verifyCredentialsRequest);
    }

    private void saveLoginAndEnter(final Context context,
                                   final JSONObject json,
                                   final LoginCallback callback,
                                   final boolean enterFromLogin) {
        // Carries the User built in runTask, which runs on the executor, to onSuccess, where
        // navigation and the callback need it.
        class Holder {
            User user;
            JSONObject json;
        }
        Holder holder = new Holder();
        holder.json = json;
        ActionCallback<Holder> actionCallback = new ActionCallback<Holder>(holder) {
            @Override
            public void runTask(Holder holder, Context activity) throws AbsException {
                // Built from the json parameter captured by the enclosing method, the same object
                // as holder.json.
                holder.user = new User(json);
                // A non-empty photo URL on CurrentUser overrides the profile image from the reply.
                String open_photoUrl = CurrentUser.get().open_photoUrl;
                if (!TextUtils.isEmpty(open_photoUrl)) {
                    holder.user.profileImageUrl = open_photoUrl;
                }

                // pendingAccount is consumed here and reset to null, so a later login does not
                // reuse it.
                holder.user.email = pendingAccount;
                UserPrefs.setUserAccount(pendingAccount);
                pendingAccount = null;
                UserPrefs.saveUser(holder.user);
                SessionConfig.init();
                SessionConfig.setUser(holder.user);

                // Only a user with an account name is recorded in local storage.
                if (!ListUtils.isEmpty(holder.user.email)) {
                    Logger.logTagged("RegisterFlowUtil", "saveLoginUser data.user.email == " + holder.user.email);
                    saveLocalPerson(holder.user);
                } else {
                    Logger.logTagged("RegisterFlowUtil", "data.user.email == null");
                }
            }

            @Override
            public void onSuccess(int code, Holder holder) {
                // The person cache is rebuilt before navigation when DbMigrationHelper reports a
                // pending migration.
                if (DbMigrationHelper.needsDbMigration()) {
                    DbMigrationHelper.rebuildPersonCache();
                }
                LoadingDialogHelper.getInstance().dismissDialog();
                Logger.logTagged("RegisterFlowUtil", "HolderUser == " + holder.user.toString());
                LoginManager.getInstance().openHomeUnlessOnline(context, true);
                // Home navigation and onUserReady wait for the index check and then for
                // loadCompanyState's action. The check result is not read, so a failed check still
                // proceeds.
                DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                    @Override
                    public void onResult(boolean success) {
                        IntentHelper.loadCompanyState(context, null, new SchemeRouter.ActionCallback() {
                            @Override
                            public void onAction() {
                                // A calling Activity's result is marked OK before the home screen
                                // or deep link is opened.
                                if (context instanceof Activity) {
                                    ((Activity) context).setResult(Activity.RESULT_OK);
                                }
                                LoginManager.getInstance().openHomeIfOffline(context);
                                if (callback != null) {
                                    callback.onUserReady(holder.user);
                                }
                            }
                        }, enterFromLogin, true);
                    }
                });
            }

            @Override
            public void onErrorData(int code, Holder holder, AbsException e) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (callback != null) {
                    int weiboExceptionCode = ExceptionUtil.getWeiboExceptionCode(e);
                    String weiboExceptionMsg = ExceptionUtil.getWeiboExceptionMsg(e);
                    callback.onError(weiboExceptionCode, weiboExceptionMsg);
                }
            }
        };
        // runTask is submitted with context to the TaskManager executor; onSuccess or onErrorData
        // continues from its outcome.
        TaskManager.getInstance().getExecutor().submit(actionCallback, context);
    }

    /**
     * Records the logged-in user's id, account name and profile image in LoginStorage; nothing is
     * written when the account name is empty.
     */
    private void saveLocalPerson(User user) {
        LoginPersonTemp personTmp = new LoginPersonTemp();
        personTmp.id = user.id;
        personTmp.name = user.email;
        personTmp.profile = user.profileImageUrl;

        if (!StringUtils2.isEmpty(personTmp.name)) {
            personTempDao = new LoginStorage();
            // Any entry for the same id and name is deleted before insertIfAbsent is called; only
            // the log text differs between the two branches.
            if (personTempDao.queryByIdAndName(personTmp.id, personTmp.name) != null) {
                personTempDao.deleteByIdAndName(personTmp.id, personTmp.name);
                Logger.logTagged("RegisterFlowUtil", SystemUtils.getString2(R.string.exist_and_del)
                        + personTmp.name);
            } else {
                Logger.logTagged("RegisterFlowUtil",
                        SystemUtils.getString2(R.string.not_exist_and_inset) + personTmp.name);
            }
            personTempDao.insertIfAbsent(personTmp);
        }
    }

    /**
     * Assigned a new LoginStorage on each saveLocalPerson call that writes.
     */
    private LoginStorage personTempDao;
}
