/*
 * Switches the signed-in account to the network whose id arrives in the "networkid" extra.
 * onCreate first shuts down the dispatcher and push registration, then schedules the back button
 * to appear after 3.5 seconds. If the id is empty, the user goes straight back. Otherwise the IM
 * connection is closed before the switch, and doSwitch logs in again with the stored token for the
 * new network. On success, database indexes are checked and the company state is loaded; 200 ms
 * later home is opened, success is broadcast and the screen closes. fromLogin decides whether
 * leaving goes to logout and the login screen, or to home. Every exit path resets the UserPrefs
 * relation flags.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.config.LogoutHelper;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dao.MelvenixDbManager;
import com.melvenix.android.domain.MessageCount;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.support.net.NetTask;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.store.prefs.ChatManager;
import com.tencent.smtt.sdk.CookieManager;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.XTLoginFragment;
import com.galvonex.account.register.LoginManager;
import com.galvonex.contact.helper.DBIndexChecker;
import com.galvonex.im.client.DisconnectListener;
import com.galvonex.im.client.IMClient;
import com.galvonex.utils.DbMigrationHelper;
import com.galvonex.utils.ShortcutHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 切换公司界面
 *
 */
public class SwitchCompanyActivity extends MelveNixFragmentActivity {
    /**
     * Kept so that cancelSwitch can destroy a login request that is still pending.
     */
    private NetTask request;
    private ChatManager sessionCache = ChatManager.getInstance();
    private String networkId;
    private Handler mHandler;
    private Timer mTimer;
    private ImageView backButton;

    /**
     * Read from the "BUNDLE_COM_FROM_LOGIN" extra in onCreate; defaults to false.
     */
    private boolean fromLogin = false;

    /**
     * 从登录进入时注销并返回登录页，否则回到首页
     */
    private void returnToHomeOrLogin() {
        if (fromLogin) {
            // The logout runs in the request's run step. The fail and success callbacks both close
            // the home screen and open LoginActivity showing XTLoginFragment; success also clears
            // the launcher badge count.
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                @Override
                public void run(Object params) throws AbsException {
                    LogoutHelper.logout(SwitchCompanyActivity.this);
                }

                @Override
                public void fail(Object params, AbsException error) {
                    HomeMainFragmentActivity.finishHomeMain();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                    IntentHelper.startActivityWithBundle(SwitchCompanyActivity.this, LoginActivity.class, bundle);
                }

                @Override
                public void success(Object params) {
                    ShortcutHelper.setBadgeCount(getApplicationContext(), 0);
                    HomeMainFragmentActivity.finishHomeMain();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_show_fagment", XTLoginFragment.class.getSimpleName());
                    IntentHelper.startActivityWithBundle(SwitchCompanyActivity.this, LoginActivity.class, bundle);
                }
            });
        } else {
            // Resets the session message counts before returning to home.
            SessionConfig.init();
            SessionConfig.setSession(new MessageCount());
            startActivity(new Intent(getApplicationContext(),
                    HomeMainFragmentActivity.class));
        }
    }

    private void handleSwitch() {

        Intent intent = getIntent();
        networkId = intent.getStringExtra("networkid");

        // networkid 为空时不切换，直接返回
        if (StringUtils2.isEmpty(networkId)) {
            // Without a target id, the screen returns and closes right away and clears both
            // relation flags, so no switch is left half-marked.
            returnToHomeOrLogin();
            finish();
            UserPrefs.setChgRelation(false);
            UserPrefs.setRelation(false);
        } else {
            // On the Mars path the disconnect is not awaited; doSwitch starts straight after it.
            if (AppSettings.shouldUseMars()) {
                IMClient.getInstance().disconnect();
                IMClient.getInstance().setWebSocketListener(null);
                doSwitch();
            } else {
                // 切换公司之前，先停止webSocket进程，然后再发切换请求
                if (!IMClient.getInstance().isConnect()) {
                    doSwitch();
                } else {
                    IMClient.getInstance().setWebSocketListener(new DisconnectListener() {
                        @Override
                        public void onDisconnected() {
                            IMClient.getInstance().setWebSocketListener(null);
                            doSwitch();
                        }
                    });
                    IMClient.getInstance().disconnect();
                }
            }
        }
    }

    private void cancelSwitch() {
        // Stops a login still in flight so that its callbacks cannot act after the user has left.
        if (request != null)
            request.destroy();
        returnToHomeOrLogin();
        finish();
    }

    private void doSwitch() {

        // Records the target networkId in ChatManager before logging in.
        clearSessionCache();

        String openToken = UserPrefs.getToken();
        String openTokenSecret = UserPrefs.getTokenSecret();
        // If no token is stored, no login starts, but the cookie clearing and the database close
        // below still run.
        if (openToken != null) {

            request = SchemeRouter.loginWithCredentials(this, openToken, openTokenSecret, networkId, null,
                    new SchemeRouter.LoginCallback() {

                        @Override
                        public void onLoginSuccess() {
                            if (DbMigrationHelper.needsDbMigration()) {
                                DbMigrationHelper.rebuildPersonCache();
                            }
                            // 切换公司后检查新公司的 DB 索引
                            DBIndexChecker.getInstance().checkIndexes(new DBIndexChecker.IndexCheckCallback() {
                                @Override
                                public void onResult(boolean passed) {
                                    // DB check done (regardless of result), proceed to completion
                                    IntentHelper.loadCompanyState(SwitchCompanyActivity.this, null, new SchemeRouter.ActionCallback() {

                                        @Override
                                        public void onAction() {
                                            Handler handler = new Handler();
                                            // Finishing is delayed by 200 ms after the company
                                            // state has loaded.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LoginManager.getInstance().openHomeIfOffline(SwitchCompanyActivity.this);
                                                    SwitchCompanyActivity.this.onSwitchDone();
                                                    SwitchCompanyActivity.this.finish();
                                                    // The pending change flag is copied into the
                                                    // relation flag and then cleared. For example,
                                                    // chgRelation true gives relation true and
                                                    // chgRelation false.
                                                    if (UserPrefs.isChgRelation()) {
                                                        UserPrefs.setRelation(true);
                                                    } else {
                                                        UserPrefs.setRelation(false);
                                                    }
                                                    UserPrefs.setChgRelation(false);
                                                }
                                            }, 200);

                                        }
                                    }, false, false);
                                }
                            });

                            // This runs right after the index check starts, not after it finishes.
                            // Cookies are cleared in the Tencent X5 WebView or the system WebView,
                            // depending on the team feature flag.
                            if (TeamSettings.canUseFeature()) {
                                CookieManager.getInstance().removeAllCookie();
                            } else {
                                android.webkit.CookieManager.getInstance().removeAllCookie();
                            }
                        }

                        @Override
                        public void onLoginError(String errorMessage) {
                            // A failed login clears both flags. The dialog's button then returns
                            // to home or login.
                            UserPrefs.setChgRelation(false);
                            UserPrefs.setRelation(false);
                            showErrorDialog(errorMessage);
                        }

                        @Override
                        public void onLoginCancel() {
                            UserPrefs.setChgRelation(false);
                            UserPrefs.setRelation(false);
                            showErrorDialog(getString(R.string.ext_162));
                        }
                    }, false);

        }

        // Cookie cleanup runs whether or not a login was started, and its outcome is ignored.
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
            @Override
            public void run(Object params) throws AbsException {
                CacheMigrator.clearCookies(MelvenixApplication.getContext());
            }

            @Override
            public void fail(Object params, AbsException error) {
            }

            @Override
            public void success(Object params) {
            }
        });
        // Closes the database helper right after starting the login, before any login callback
        // arrives.
        MelvenixDbManager.closeHelper();
    }

    /**
     * 通知登录成功
     */
    private void notifyLoginSucceeded() {
        // Clears notifications, broadcasts the login-succeeded action and reports a tracking
        // event.
        MelvenixPushManager.cleanNotification(this);
        sendBroadcast(new Intent("com.dornemex.xt.login_succeed"));
        // 埋点上报
        TrackUtils.reportSimple("band_switch_ok");
    }

    /**
     * 初始化
     */
    private void init() {

        backButton = (ImageView) findViewById(R.id.switch_network_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSwitch();
            }
        });
        handleSwitch(); // 执行切换
    }

    @Override
    protected boolean shouldCheckGesture() {
        return true;
    }

    public void clearSessionCache() {
        // Stores the target network id through setCust3gNo; despite the method name, nothing here
        // empties a cache.
        sessionCache.setCust3gNo(networkId);
    }

    protected void onSwitchDone() {
        notifyLoginSucceeded();
    }


    protected void showErrorDialog(String errorMessage) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, null, errorMessage,
                getString(R.string.sure),
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        SwitchCompanyActivity.this.returnToHomeOrLogin();
                        SwitchCompanyActivity.this.finish();

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_network);
        DfineAction.enabledFlag = false;

        fromLogin = getIntent().getBooleanExtra("BUNDLE_COM_FROM_LOGIN", false);
        // The old session's dispatcher and push registration are torn down before the switch
        // begins.
        EcLiteDispatcher.onLogout();
        EcLiteDispatcher.destroy();
        MelvenixPushManager.unRegisterPush(this);

        mHandler = new Handler();
        mTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it posts to mHandler, which is bound to
        // the main thread in onCreate, to change the view.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Reveals the back button after 3.5 seconds, giving the user a way to cancel a switch that
        // stalls.
        mTimer.schedule(timerTask, 3500);
        // backButton is assigned in init, well before the timer fires.
        init();
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Stops the delayed task from touching the view after the activity is gone.
            mTimer.cancel();
        }
        super.onDestroy();
        // Clears the disconnect listener so that a late disconnect cannot call doSwitch after
        // destruction.
        IMClient.getInstance().setWebSocketListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is swallowed; only the on-screen back button can cancel the
        // switch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
