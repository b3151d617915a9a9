/*
 * Hosts the main screen after login: a bottom tab bar, whose items FooterMenuAdapter shows, picks
 * fragments in one content container, and the inner DrawerController runs a side drawer. onCreate
 * runs a fixed series of startup steps, such as profile and contact checks, the update check, push
 * registration, ads and the check-in alarm, and initView starts the request whose callback fills
 * footerItems and switches to the first tab. Fragments are found by a tag equal to the localized
 * title of their tab resource. currentTabTitle and currentFragmentRef record the shown fragment
 * for back handling, ad delivery and activity results. Receivers, bus subscribers and request
 * handles are set up in onCreate and released in onDestroy, and a static field exposes the live
 * instance.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.MessageCount;
import com.melvenix.android.domain.NavItem;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.event.WorkStatusChangedEvent;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.service.LockScreenReceiver;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.adapter.FooterMenuAdapter;
import com.melvenix.android.ui.appcenter.AppFlagPresenter;
import com.melvenix.android.ui.appcenter.AppParamsPresenter;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.userdetail.SetProfileActivity;
import com.melvenix.android.ui.view2.LinkSpan;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AdCache;
import com.melvenix.android.util.AppListCache;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ContactSync;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.FileModels;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.NotificationRouter;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchUnReadEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.DataReportUtils;
import com.galvonex.EditionUtils;
import com.galvonex.account.login.activity.ContactCompleteNameActivity;
import com.galvonex.checkin.dao.SignRemindNewDao;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.receiver.CheckinRemindReceiver;
import com.dornemex.eas.eclite.ui.GroupQRCodeActivity;
import com.galvonex.contact.PlayCloudHubActivity;
import com.galvonex.contact.WorkingCardActivity;
import com.galvonex.contact.contactTab.ui.XTColleagueFragment;
import com.galvonex.contact.contactTab.ui.XTPersonalSpaceColleagueFragment;
import com.galvonex.contact.helper.PersonDetailLoader;
import com.galvonex.contact.status.PersonalWorkStatusActivity;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.lightapp.EditionTypeRequest;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.info.InfoHolder;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.group.classify.GroupClassifyRepository;
import com.galvonex.im.group.store.GroupStore;
import com.galvonex.im.message.MessageManager;
import com.galvonex.log.XLogUploadManager;
import com.galvonex.model.SnsData;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.popad.PopAdLoader;
import com.galvonex.popad.dialog.PopAdDialog;
import com.galvonex.projection.ProjectionNotifications;
import com.galvonex.request.AuthTokenRequest;
import com.galvonex.request.PersonInfoByIdRequest;
import com.galvonex.request.SnsDataRequest;
import com.galvonex.sync.SyncManager;
import com.galvonex.ui.activity.ManagerAreaActivity;
import com.galvonex.ui.fragment.app.WorkBenchFragment;
import com.galvonex.ui.theme.ActivityListenerManager;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.update.UpdateManager;
import com.galvonex.utils.AnalyticsHelper;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用主界面
 */
public class HomeMainFragmentActivity extends KDBaseFragmentActivity implements
        KDBaseFragment.FragmentHost, ContentHolder, TitleBarView,
        ActivityListenerManager.ActivityListener {
    /**
     * Latest count object from a SessionHolder event; kept in a field so the UI-thread runnable in
     * onUnreadChanged can read it.
     */
    private MessageCount unreadInfo;
    private LockScreenReceiver lockScreenReceiver;
    /**
     * Overlay found in initView; a click on it hides it again.
     */
    private View rewordDialog;
    /**
     * Looked up lazily in showBackButton; stays null until then, so showCloseButton and
     * setRightClickListener check it first.
     */
    private RelativeLayout topTextShareLayout;
    /**
     * Looping wave animation on the top banner, created together with topTextShareLayout in
     * showBackButton.
     */
    private LottieAnimationView waveAnimation;
    /**
     * Divider above the tab bar; showLoading hides it and hideLoading shows it.
     */
    private View tabDivider;
    /**
     * Push payload taken from the last intent passed to handlePushIntent; null when that intent
     * carried none.
     */
    PushMessage pushMessage;

    /**
     * Weak reference to the shown fragment, set by setCurrentFragment. It is null before the first
     * switch or empty once the fragment is collected, and dispatchKeyEvent treats both like a
     * fragment that did not consume back.
     */
    protected WeakReference<KDBaseFragment> currentFragmentRef;

    // 当前选中的fragment
    private int currentIndex = 0;

    /**
     * 加载公共广告位的请求
     */
    private int adRequestHandle = -1;
    /**
     * Ads from the last successful loadCommonAds; null until then and exposed through
     * getCommonAds.
     */
    private List<CommonAdList> commonAds = null;
    /**
     * Tag of the fragment now shown, which is the localized title string of its tab resource; it
     * is empty before the first switch, so it matches no tab title at first.
     */
    private String currentTabTitle = "";

    /**
     * Grid that draws the tab bar; one column per visible item is set once the menu request
     * finishes.
     */
    private GridView footerGrid;
    private FooterMenuAdapter footerAdapter;
    /**
     * Visible tabs in display order. initView hands this same list instance to FooterMenuAdapter,
     * so buildFooterItems refills it in place instead of replacing it.
     */
    private List<NavItem> footerItems;

    /**
     * 底部菜单的请求
     */
    private int menuRequestHandle = -1;

    private int secondRequestHandle = -1;

    /**
     * Set in onDestroy; footer clicks that arrive afterwards are ignored by the item-selected
     * listener.
     */
    private boolean mDestroyed = false;

    // 请求通讯录权限后是否需要同步公司联系人
    private boolean pendingContactPermission;

    /**
     * Loads the app-manager flag in onCreate; the result is saved with TeamSettings.setAppManager
     * and later decides whether the drawer shows the value-added services row.
     */
    private AppFlagPresenter statusNotifier = new AppFlagPresenter();

    /**
     * Renames the app tab when server app parameters change; registered in onCreate and
     * unregistered in onDestroy.
     */
    private AppParamsPresenter.AppParamsListener appTabListener = new AppParamsPresenter.AppParamsListener() {

        @Override
        public void onAppParamsChanged() {
            // Posted to the UI thread because it changes items the grid adapter is drawing and
            // then notifies the adapter.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (footerItems != null) {
                        for (NavItem item : footerItems) {
                            if (item.itemStrRid == R.string.footer_menu_app) {
                                // A configured name replaces the title only when it is non-empty
                                // and the app tab is enabled, the same rule buildFooterItems
                                // applies; otherwise the current text stays.
                                if (!TextUtils.isEmpty(TeamSettings.getStringSetting("appTabName")) && TeamSettings.isAppTabEnabled()) {
                                    item.itemStr = TeamSettings.getStringSetting("appTabName");
                                    if (footerAdapter != null) {
                                        footerAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
            });

        }
    };

    // 菜单资源
    private final int tabTitleRes[] = {
            R.string.footer_menu_message,
            R.string.footer_menu_app,
            R.string.footer_menu_fellow,
    };
    // 默认菜单资源
    private final int tabIconNormalRes[] = {
            R.drawable.selector_tab_btn_message,
            R.drawable.selector_tab_btn_galvonex,
            R.drawable.selector_tab_btn_colleague,
    };
    // 激活菜单资源
    private final int tabIconDownRes[] = {
            R.drawable.tab_btn_message_focus,
            R.drawable.tab_btn_galvonex_focus,
            R.drawable.tab_btn_colleague_focus,
    };
    /**
     * Set by handleLaunchIntent when the launch URI host is "start"; such a launch skips both the
     * update check and scheme routing.
     */
    private boolean startFromScheme = false;

    /**
     * Live home instance, set in onCreate and cleared by finishHomeMain; static so code without a
     * reference can reach or close the home screen.
     */
    private static HomeMainFragmentActivity homeInstance;

    /**
     * 获取首页实例
     */
    public static Activity getHomeActivity() {
        // Null before onCreate has run or after finishHomeMain.
        return homeInstance;
    }

    /**
     * Forwards an external share of a file or image to ChatActivity by re-targeting this
     * activity's own launch intent, so its data and extras travel unchanged.
     */
    private void handleShareIntent() {
        Intent intent = getIntent();
        // Only intents flagged share_from_outer are forwarded; the flag is removed before
        // forwarding, so reading the same intent again does not forward it twice.
        if (intent != null && intent.getBooleanExtra("share_from_outer", false)) {
            // 分享（文件、图片）
            intent.removeExtra("share_from_outer");
            intent.setClass(this, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP lets an existing ChatActivity in the task receive the share instead of
            // stacking another one above it.
            startActivity(intent);
        }
    }


    /**
     * Reapplies the stored colleague configuration on a background thread; a missing setting does
     * nothing and malformed JSON is dropped by the empty catch.
     */
    private void syncColleagueData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String colleagueConfig = TeamSettings.getStringSetting("colleague_data_json");
                    if (colleagueConfig != null) {
                        JSONObject clientJsO = new JSONObject(colleagueConfig);
                        TeamSettings.applyServerConfig(clientJsO);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Push-config sync runs only when the team setting turns it on.
     */
    private void checkPushSync() {
        if (TeamSettings.isPushConfigOn()) {
            SyncManager.getInstance().checkAndSync(HomeMainFragmentActivity.this);
        }
    }

    /**
     * Lets content draw under a transparent status bar; called in onCreate and again on every
     * onResume.
     */
    private void setStatusBarTransparent() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
            // OR keeps flags already set on the decor view and adds layout-fullscreen; this part
            // runs only on API 23 and later.
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
        // Content now starts at the top edge, which is why the drawer's insets listener moves its
        // header icon down by the status-bar height.
        WindowBarUtils.setStatusBarColor2(this, R.color.transparent, false);
    }

    /**
     * 关闭首页
     */
    public static void finishHomeMain() {
        // Clearing the static after finish makes a later call take the logged no-op branch.
        if (homeInstance != null) {
            Logger.debug("finish", "mHomeMainFragmentActivity要关闭");
            homeInstance.finish();
            homeInstance = null;
        } else {
            Logger.debug("finish", "mHomeMainFragmentActivity是空的");
        }
    }

    /**
     * 初始化周期重复签到提醒
     */
    private void scheduleCheckinReminder() {
        //设置签到提醒定时任务
        Observable.create(new ObservableOnSubscribe<SignRemindNewInfo>() {
            @Override
            public void subscribe(ObservableEmitter<SignRemindNewInfo> emitter) throws Exception {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed as its
                // decimal string, so a Monday query uses "2".
                SignRemindNewInfo queryActiveRemind = SignRemindNewDao.getInstance().queryActiveRemind(true, String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
                // No active reminder for today becomes a placeholder marked cancelled, so the
                // subscriber cancels any pending alarm instead of getting no item.
                if (queryActiveRemind == null) {
                    queryActiveRemind = new SignRemindNewInfo();
                    queryActiveRemind.setCancle(true);
                }
                emitter.onNext(queryActiveRemind);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SignRemindNewInfo>() {
                    @Override
                    public void accept(SignRemindNewInfo signRemindNewInfo) throws Exception {
                        // The PendingIntent always uses request code 0 and the same receiver, so
                        // cancel matches an alarm set by an earlier run, and setRepeating replaces
                        // it.
                        AlarmManager am = (AlarmManager) HomeMainFragmentActivity.this.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(HomeMainFragmentActivity.this, CheckinRemindReceiver.class);
                        PendingIntent pi = PendingIntent.getBroadcast(HomeMainFragmentActivity.this, 0, intent, 0);
                        if (signRemindNewInfo.isCancle()) {
                            am.cancel(pi);
                        } else {
                            Calendar nextMinuteTime = Calendar.getInstance();
                            // Moves the start to the next whole minute: at second 23 it adds 37,
                            // landing on second 0 of the next minute, and at second 0 it adds a
                            // full 60; milliseconds are left unchanged.
                            nextMinuteTime.add(Calendar.SECOND, 60 - nextMinuteTime.get(Calendar.SECOND));
                            // An RTC alarm does not wake the device; the broadcast repeats every
                            // 60,000 ms from that start.
                            am.setRepeating(AlarmManager.RTC, nextMinuteTime.getTimeInMillis(), 60 * 1000, pi);
                        }
                    }
                });

    }

    /**
     * 检测版本升级
     */
    private void checkUpdate() {
        // On the very first call only the marker is written and no check runs; every later call
        // does the silent update check.
        if (AppSettings.isFirstCheckVersion()) {
            AppSettings.markFirstCheckVersionDone();
        } else {
            // The beta channel is set by checkSilentUpdate itself.
            UpdateManager um = UpdateManager.getInstance();
            // Clears any callback another caller left on the shared UpdateManager before the
            // silent check.
            um.setCallback(null);
            um.checkSilentUpdate(this);
        }
    }

    /**
     * 订阅公共号
     */
    private void fetchPublicSubscription() {
        // Runs only with a network and when the time stored under this account's prefix is 0 or
        // less, meaning no subscription has succeeded yet.
        if (CursorUtils.NetworkHelper.isNetworkAvailable() && ClientConfig.getInstance().getPrefixedLong(ChatManager.getInstance().getCust3gNo(), "last_subscribe_public_time") <= 0L) {
            NetRequestHelper.execute2(new PublicAccountListRequest(), new PublicAccountListResponse(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    handleResponse((BaseResponse) result);
                }

                public void handleResponse(BaseResponse response) {
                    // The time is stored only on an OK response, so a failed request is tried
                    // again on the next onCreate.
                    if (response.isOk()) {
                        ClientConfig.getInstance().putPrefixedLong(ChatManager.getInstance().getCust3gNo(), "last_subscribe_public_time", System.currentTimeMillis());
                    }
                }
            });
        }
    }

    /**
     * 加载公共广告位
     */
    private void loadCommonAds() {
        // 获取公共广告位内容
        adRequestHandle = RequestManager.request(null,
                new RequestManager.RequestCallback<String>() {

                    // Written by the background step and read in onLoaded; this callback object
                    // carries the list between the two.
                    List<CommonAdList> adList;

                    @Override
                    public void run(String param)
                            throws AbsException {
                        loadInBackground(param);
                    }

                    public void loadInBackground(String param)
                            throws AbsException {
                        // Waits one second before querying the ad cache.
                        SystemClock.sleep(1000);
                        adList = CommonAdCache.getInstance().queryAdsByLocation(
                                "");
                    }

                    @Override
                    public void fail(String param, AbsException exception) {
                        handleFailure(param, exception);
                    }

                    public void handleFailure(String param, AbsException exception) {
                    }

                    @Override
                    public void success(String result) {
                        onLoaded(result);
                    }

                    public void onLoaded(String result) {
                        // Drops the result once the activity is finishing, since the tab fragment
                        // may already be gone.
                        if (ActivityUtils.isActivityFinishing(
                                HomeMainFragmentActivity.this)) {
                            return;
                        }
                        // Stored even when empty, so getCommonAds reflects the last completed
                        // load.
                        commonAds = adList;

                        // Only a non-empty list is pushed to the fragment of the current tab; an
                        // empty or null result is kept but not delivered.
                        if (commonAds != null && !commonAds.isEmpty()) {
                            // Any exception from the lookup or cast is logged and swallowed, so ad
                            // delivery cannot crash the home screen.
                            try {
                                KDBaseFragment fragment = (KDBaseFragment) findFragment(
                                        currentTabTitle);
                                if (fragment != null) {
                                    fragment.onAdListReceived(
                                            commonAds);
                                }
                            } catch (Exception e) {
                                Logger.debug("CommonAd", "CommonAd 报错了", e);
                            }
                        }
                    }
                });
    }

    /**
     * 注册锁屏receiver
     */
    private void registerScreenReceivers() {
        // One receiver instance is registered for screen on, user present, screen off and a
        // notification-cancel action; unregistering it once in onDestroy removes all four.
        IntentFilter screenOnIntentFilter = new IntentFilter(
                Intent.ACTION_SCREEN_ON);
        IntentFilter screenUnLockIntentFilter = new IntentFilter(
                Intent.ACTION_USER_PRESENT);
        IntentFilter screenOffIntentFilter = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        IntentFilter notifyIntentFilter = new IntentFilter(
                "com.melvenix.client.notify.cancel.broadcast");
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, screenOnIntentFilter);
        registerReceiver(lockScreenReceiver, screenUnLockIntentFilter);
        registerReceiver(lockScreenReceiver, screenOffIntentFilter);
        registerReceiver(lockScreenReceiver, notifyIntentFilter);
    }

    /**
     * 注册新功能提示 ,Mobile第一次登陆时弹出的提示
     */
    private void applyFeatureFlags() {
        // All five tip flags take the same value: all on for a first mobile login, all off
        // otherwise.
        if (UserPrefs.isMobileFirstLogin()) {
            AppSettings.setGetColleaguesOriginTips(true);
            AppSettings.setGetColleaguesLetterTips(true);
            AppSettings.setAddAppTips(true);
            AppSettings.setFinishInfoTips(true);
            AppSettings.setClickNameTips(true);
        } else {
            AppSettings.setGetColleaguesOriginTips(false);
            AppSettings.setGetColleaguesLetterTips(false);
            AppSettings.setAddAppTips(false);
            AppSettings.setFinishInfoTips(false);
            AppSettings.setClickNameTips(false);
        }
    }

    /**
     * 添加客服电话并更新免费电话号码
     */
    private void uploadContactsData() {
        // 客服联系人添加
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            // Both contact operations run in the request's background step; success and failure
            // are not acted on.
            @Override
            public void run(String param) throws AbsException {
                loadInBackground(param);
            }

            public void loadInBackground(String param) throws AbsException {
                ContactSync.getInstance(MelvenixApplication.getContext())
                        .addCustomerServicePhones(MelvenixApplication.getContext());
                ContactSync.getInstance(MelvenixApplication.getContext()).updateFreeCallPhone(
                        MelvenixApplication.getContext());
            }

            @Override
            public void fail(String param, AbsException exception) {
                handleFailure(param, exception);
            }

            public void handleFailure(String param, AbsException e) {
            }

            @Override
            public void success(String result) {
                onLoaded(result);
            }

            public void onLoaded(String result) {
            }

        });
    }

    /**
     * 检测手势密码是否开启
     */
    private void checkGesturePassword() {
        // A lost lock sends the user to set up a new gesture password; the flag is cleared right
        // after the start, so it fires once.
        if (AppSettings.isLostLock()) {
            Bundle b = new Bundle();
            b.putString("from", "HomeMain");
            IntentHelper.startActivityWithExtras(this, CreateGesturePasswordActivity.class, b);
            AppSettings.setLostLock(false);
        }
    }

    private void showCompanyGuide() {
        // Guide page lives under the configured server host.
        String companyGuideUrl = ServerConfig.host + "/cloudwork/team/index.html";
        // The guide opens only for an admin outside personal space while the one-shot flag is set
        // and the team setting equals 1.
        if (CurrentUser.get().isAdmin() && AnalyticsHelper.FlagHolder.enabled && !UserPrefs.isPersonalSpace()) {
            if (1 == TeamSettings.getIntSetting("company_value_guidance")) {
                LightAppLauncher.openUrl(this, companyGuideUrl, getString(R.string.contact_company_guide_title));
            }
        }
        // The flag is cleared whether or not the guide opened, so it shows at most once each time
        // something sets it.
        AnalyticsHelper.FlagHolder.enabled = false;
    }

    /**
     * 检测姓名是否完善，并上传通讯录
     */
    private void checkCompleteName() {
        // First-login users with the completion prompt on see the name screen only if their user
        // name is a valid phone number; everyone else goes on to the contact upload.
        if (UserPrefs.isMobileFirstLoginTwo() && UserPrefs.getShowCompleteInfo()) {
            if (DensityUtils.isValidPhoneNumber(CurrentUser.get().userName)) {
                Intent intent = new Intent();
                intent.setClass(this, ContactCompleteNameActivity.class);
                startActivity(intent);
            }
        } else {
            // The upload needs WRITE_CONTACTS; without it the permission is requested with code
            // 2002, and onRequestPermissionsResult starts the upload once granted.
            if (PermissionUtils.hasPermission(this, "android.permission.WRITE_CONTACTS")) {
                uploadContactsData();
                ContactSync.getInstance(getApplicationContext()).uploadLocalContacts();
            } else {
                PermissionUtils.requestPermission(this, 2002, "android.permission.WRITE_CONTACTS");
            }

        }
    }

    /**
     * 消息队列测试信息
     */
    private TextView testInfoView;

    /**
     * Debug panel shown only when pre-fetch debug is on; the bus handler prepends incoming info
     * lines into it.
     */
    private void initTestInfoView() {
        if (AppSettings.isPreFetchDebug()) {
            ViewStub infoViewStub = (ViewStub) findViewById(R.id.test_info);
            // A ViewStub is replaced by its layout when inflated, so on later calls findViewById
            // returns null and inflation is skipped.
            if (infoViewStub != null) {
                infoViewStub.inflate();
            }
            // The clear-button listener is attached only the first time the text view is found.
            if (testInfoView == null) {
                testInfoView = (TextView) findViewById(R.id.textView);
                View clearView = findViewById(R.id.clear_info);
                clearView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        testInfoView.setText("");
                    }
                });
            }
        }

    }

    /**
     * 刷新底部菜单的未读数
     */
    private void updateUnreadBadges(MessageCount count) {
        // Each badge is placed through the adapter's indexOfRes, so it follows its tab even if the
        // tab order changes.
        long unreadCount;
        // The message badge takes SessionConfig.getLastSyncTime() when positive, otherwise 0.
        if (SessionConfig.getLastSyncTime() > 0L) {
            unreadCount = SessionConfig.getLastSyncTime();
        } else {
            unreadCount = 0L;
        }
        Logger.warn("footer_menu_message unReadCount = " + unreadCount);
        footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_message), unreadCount, 1);
        int personalSpaceUnread = UserPrefs.getPersonalSpaceUnreadCount();
        // In personal space a positive personal count replaces the message badge; a count of 0 or
        // less clears both the contacts and message badges.
        if (UserPrefs.isPersonalSpace()) {
            if (personalSpaceUnread > 0) {
                footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_message), personalSpaceUnread, 1);
            } else {
                footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_college), 0L, 1);
                footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_message), 0L, 1);
            }
        }
        // The fellow badge is read from the colleague_unread_count team setting.
        footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_fellow), TeamSettings.getIntSetting("colleague_unread_count"), 1);
    }

    /**
     * Stops the pull-to-refresh spinner of the fragment being left, so it is not still spinning
     * when that tab is shown again.
     */
    private void finishRefresh(KDBaseFragment fragment) {
        if (fragment != null) {
            PullToRefreshLayout layout = fragment.getPullToRefreshLayout();
            if (layout != null) {
                layout.setRefreshComplete();
            }
        }
    }

    /**
     * 底部tab点击统计
     */
    private void trackTabClick(int position) {
        // In personal space a labelled event is reported and the break skips the plain one, so
        // each click sends exactly one report; tabs not listed send none.
        switch (footerItems.get(position).itemStrRid) {
            case R.string.footer_menu_college:
                if (UserPrefs.isPersonalSpace()) {
                    TrackUtils.reportWithLabel("[G_personal_space]personal_space_tab_click", "address_tab");
                    break;
                }
                TrackUtils.reportSimple("bottombar_contact");
                break;
            case R.string.footer_menu_fellow:
                if (UserPrefs.isPersonalSpace()) {
                    TrackUtils.reportWithLabel("[G_personal_space]personal_space_tab_click", "circle_of_colleagues_tab");
                    break;
                }
                TrackUtils.reportSimple("bottombar_fellow");
                break;
            case R.string.footer_menu_message:
                if (UserPrefs.isPersonalSpace()) {
                    TrackUtils.reportWithLabel("[G_personal_space]personal_space_tab_click", "message_tab");
                    break;
                }
                TrackUtils.reportSimple("bottombar_session");
                break;
            default:
                break;
        }
    }

    /**
     * 生成底部菜单项
     */
    private void buildFooterItems(int selectedPosition) {
        // Prefers the adapter's sorted menu list; when that is null or empty it builds the
        // built-in items with orgPosition 0, 1 and 2 and marks selectedPosition as selected.
        List<NavItem> items = null;
        if (footerAdapter != null) {
            items = footerAdapter.getSortedMenus();
        }
        if (items == null || items.size() == 0) {
            items = new ArrayList<>();
            for (int i = 0; i < tabTitleRes.length; i++) {
                NavItem item = new NavItem();
                item.orgPosition = i;
                // selectedPosition only affects these freshly built items; items taken from the
                // adapter keep their own selection.
                item.itemSelected = selectedPosition == i;
                items.add(item);
            }
        }
        // Refilled in place because initView gave this same list to the adapter.
        footerItems.clear();
        for (NavItem item : items) {
            // Hidden items are dropped, so a position in footerItems can differ from orgPosition:
            // with the app tab hidden, fellow sits at position 1 while its orgPosition stays 2.
            if (!item.itemHided) {
                // orgPosition indexes the three parallel resource arrays and must be 0, 1 or 2.
                item.iconNormalRid = tabIconNormalRes[item.orgPosition];
                item.iconDownRid = tabIconDownRes[item.orgPosition];
                item.itemStrRid = tabTitleRes[item.orgPosition];
                item.itemStr = getString(item.itemStrRid);
                // itemStrRid keeps the resource even when the displayed name is replaced, so
                // fragment tags built from it do not change when the app tab is renamed.
                if (!TextUtils.isEmpty(TeamSettings.getStringSetting("appTabName"))
                        && item.itemStrRid == R.string.footer_menu_app && TeamSettings.isAppTabEnabled()) {
                    item.itemStr = TeamSettings.getStringSetting("appTabName");
                }
                footerItems.add(item);
            }
        }
    }

    /**
     * 切换到指定位置的tab
     */
    private void switchToTab(int position) {
        // Ignored while items are not loaded, when the position is past the end, or when the
        // activity is finishing.
        if (footerItems != null && !footerItems.isEmpty() && position < footerItems.size() && !ActivityUtils.isActivityFinishing(this)) {
            KDBaseFragment currentFragment = (KDBaseFragment) findFragment(currentTabTitle);
            // The tag is the tab's resource title, not the displayed itemStr, so a renamed app tab
            // still finds its fragment.
            KDBaseFragment targetFragment = (KDBaseFragment) findFragment(getString(footerItems.get(position).itemStrRid));
            // Tapping the tab already shown notifies its fragment instead of swapping anything.
            if (currentFragment != null && currentFragment == targetFragment) {
                currentFragment.onTabReselected(this);
                setCurrentFragment(currentFragment);
            } else {
                // Existing fragments are reused; a new one is created only when none has this
                // tab's tag yet.
                finishRefresh(currentFragment);
                switch (footerItems.get(position).itemStrRid) {
                    case R.string.footer_menu_app:
                    case R.string.footer_menu_jingdouyun:
                        if (targetFragment == null) {
                            // The kind of app fragment depends on the app-tab setting at creation
                            // time; once created, the tagged fragment is reused even if the
                            // setting later changes.
                            if (TeamSettings.isAppTabEnabled()) {
                                targetFragment = WorkBenchFragment.newInstance();
                            } else {
                                targetFragment = new XTApplicationFragment();
                            }
                        }
                        break;
                    case R.string.footer_menu_college:
                        if (targetFragment == null) {
                            // Personal space decides which contacts fragment is created the first
                            // time this tab opens.
                            if (UserPrefs.isPersonalSpace()) {
                                targetFragment = new XTPersonalSpaceColleagueFragment();
                            } else {
                                targetFragment = new XTColleagueFragment();
                            }
                        }
                        TrackUtils.reportSimple("kpi_contact");
                        break;
                    case R.string.footer_menu_discovery:
                        break;
                    case R.string.footer_menu_fellow:
                        if (targetFragment == null) {
                            targetFragment = new FellowFragment();
                        }
                        break;
                    case R.string.footer_menu_me:
                        if (targetFragment == null) {
                            targetFragment = new MeFragment();
                        }
                        break;
                    case R.string.footer_menu_message:
                        if (targetFragment == null) {
                            targetFragment = new NewMsgFragment();
                        }
                        break;
                    default:
                        break;
                }
                // currentTabTitle and currentFragmentRef are updated after the swap, so
                // findFragment(currentTabTitle) then returns the new tab's fragment.
                switchFragment(R.id.homemain_content_fg_layout, currentFragment, targetFragment, getString(footerItems.get(position).itemStrRid));
                setCurrentFragment(targetFragment);
                currentTabTitle = getString(footerItems.get(position).itemStrRid);
            }
        }
    }

    /**
     * 菜单标题资源在菜单中的位置，找不到时为0
     */
    private int indexOfTitleRes(int titleRes) {
        // Returns the first matching index in tabTitleRes, else 0: footer_menu_message gives 0,
        // and footer_menu_me, which is not in the array, also gives 0.
        int index = 0;
        if (tabTitleRes != null && tabTitleRes.length > 0) {
            for (int i = 0; i < tabTitleRes.length; i++) {
                if (titleRes == tabTitleRes[i]) {
                    return i;
                }
            }
            return index;
        }
        return index;
    }

    /**
     * Builds the tab grid and its adapter, wires tab clicks, then starts the menu request whose
     * callback decides the first tab.
     */
    private void initView() {
        tabDivider = findViewById(R.id.tab_divider);
        rewordDialog = findViewById(R.id.layout_reword_dialog);
        footerGrid = (GridView) findViewById(R.id.footer_grid_menu);
        footerItems = new ArrayList<>();
        footerAdapter = new FooterMenuAdapter(this, footerItems);
        footerAdapter.setMenuEnabled(false);
        footerAdapter.setListener(new FooterMenuAdapter.OnFooterMenuListener() {
            @Override
            public void onItemSelected(int position) {
                // Clicks that arrive after onDestroy are ignored.
                if (!mDestroyed) {
                    if (position != footerAdapter.getSelectedPosition() && footerAdapter != null) {
                        footerAdapter.setSelectedPosition(position);
                    }
                    // Opening the me tab clears its activity-menu red point, stored per menu id,
                    // only when a menu id is stored.
                    if (footerItems.get(position).itemStrRid == R.string.footer_menu_me) {
                        String menuId = UserPrefs.getActivityMenuId();
                        if (!TextUtils.isEmpty(menuId)) {
                            UserPrefs.setActivityMenuShowMeRedPoint(menuId, false);
                            footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_me), 0L, 1);
                            footerAdapter.notifyDataSetChanged();
                        }
                    }
                    // Selecting the app tab also reports the FirstPage event before the generic
                    // tab event.
                    if (footerItems.get(position).itemStrRid == R.string.footer_menu_app) {
                        TrackUtils.reportSimple("FirstPage");
                    }
                    trackTabClick(position);
                    switchToTab(position);
                }
            }

            @Override
            public void onItemReselected(int position) {
                // On a second tap of the shown tab the message fragment gets its double-click
                // hook, a fragment implementing FooterTabDoubleClickable gets its own, and any
                // other is handled as a normal selection.
                KDBaseFragment currentFragment = (KDBaseFragment) findFragment(currentTabTitle);
                KDBaseFragment messageFragment = (KDBaseFragment) findFragment(getString(R.string.footer_menu_message));
                if (currentFragment != null && currentFragment == messageFragment) {
                    currentFragment.onTabDoubleClicked(HomeMainFragmentActivity.this);
                } else if (currentFragment instanceof FooterTabDoubleClickable) {
                    ((FooterTabDoubleClickable) currentFragment).onFooterTabDoubleClick();
                } else {
                    onItemSelected(position);
                }
            }

            @Override
            public void onItemLongClicked(int position) {
                // A long press reaches only a fragment that already exists and implements
                // FooterTabLongClickable.
                KDBaseFragment fragment = (KDBaseFragment) findFragment(getString(footerItems.get(position).itemStrRid));
                if (fragment != null && fragment instanceof FooterTabLongClickable) {
                    ((FooterTabLongClickable) fragment).onFooterTabLongClick();
                }
            }
        });
        footerGrid.setAdapter(footerAdapter);
        // A fully transparent selector removes the grid's default press highlight.
        footerGrid.setSelector(new ColorDrawable(0));
        // The handle is kept so onDestroy can cancel this request.
        menuRequestHandle = RequestManager.request(null, new RequestManager.RequestCallback<List<NavItem>>() {

            @Override
            public void run(List<NavItem> param) throws AbsException {
                // All three branches build the default list with the message tab's index; the
                // first also clears the reset flag so a later build does not see it.
                if (SessionConfig.resetFooterMenu) {
                    SessionConfig.resetFooterMenu = false;
                    buildFooterItems(indexOfTitleRes(R.string.footer_menu_message));
                } else if (startFromScheme) {
                    buildFooterItems(indexOfTitleRes(R.string.footer_menu_message));
                } else {
                    buildFooterItems(indexOfTitleRes(R.string.footer_menu_message));
                }
            }

            @Override
            public void fail(List<NavItem> param, AbsException exception) {
                handleFailure(param, exception);
            }

            public void handleFailure(List<NavItem> param, AbsException exception) {
            }

            @Override
            public void success(List<NavItem> result) {
                onLoaded(result);
            }

            public void onLoaded(List<NavItem> result) {
                if (!ActivityUtils.isActivityFinishing(HomeMainFragmentActivity.this)) {
                    // The view work is posted with runOnUiThread, so it runs on the main thread
                    // even if this callback does not.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One column per visible item, so the tabs fill the bar.
                            footerGrid.setNumColumns(footerItems.size());
                            footerAdapter.notifyDataSetChanged();
                            // A message fragment is added if none exists, before any tab is
                            // chosen, even when another tab ends up shown.
                            if ((KDBaseFragment) findFragment(getString(R.string.footer_menu_message)) == null) {
                                NewMsgFragment fragment = new NewMsgFragment();
                                addFragment(R.id.homemain_content_fg_layout, fragment,
                                        getString(R.string.footer_menu_message));
                            }
                            // A restored index above 0 wins; otherwise the go-to-message extra
                            // selects the message tab; otherwise position 1, which in the built-in
                            // order is the app tab. A restored index of 0 falls through to the
                            // other two branches.
                            if (currentIndex > 0) {
                                if (currentIndex != footerAdapter.getSelectedPosition() && footerAdapter != null) {
                                    footerAdapter.setSelectedPosition(currentIndex);
                                }
                                switchToTab(currentIndex);
                            } else if (getIntent().getBooleanExtra("intent_homeMain_goto_newsMsgfragment", false)) {
                                int position = footerAdapter.indexOfRes(R.string.footer_menu_message);
                                footerAdapter.setSelectedPosition(position);
                                switchToTab(position);
                            } else {
                                if (footerAdapter != null) {
                                    footerAdapter.setSelectedPosition(1);
                                }
                                switchToTab(1);
                            }
                        }
                    });
                }
            }
        });
        rewordDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewordDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Otto subscribers kept in their own object, registered with BusProvider in onCreate and
     * unregistered in onDestroy.
     */
    private class BusEventHandler {

        @com.squareup.otto.Subscribe
        public void printTestInfo(InfoHolder infoHolder) {
            if (testInfoView != null) {
                String info = infoHolder.getInfo();
                if (!TextUtils.isEmpty(info)) {
                    // New lines go on top: with "a" shown and info "b", the text becomes b, a
                    // newline, then a.
                    String withNewLine = info + "\n" + testInfoView.getText().toString();
                    testInfoView.setText(withNewLine);
                }
            }

        }

        @com.squareup.otto.Subscribe
        public void saveDisplayPhone(GroupStore store) {

            // With the permission the company contacts upload runs now; without it,
            // pendingContactPermission tells the code-2002 grant callback to run it later.
            if (PermissionUtils.hasPermission(HomeMainFragmentActivity.this, "android.permission.WRITE_CONTACTS")) {
                ContactSync.getInstance(HomeMainFragmentActivity.this).fetchAndUploadCompanyContacts();
            } else {
                pendingContactPermission = true;
                PermissionUtils.requestPermission(HomeMainFragmentActivity.this, 2002, "android.permission.WRITE_CONTACTS");
            }
        }
    }

    /**
     * Drawer controller; its onCreate looks up views, so it must run after setContentView.
     */
    private DrawerController drawer = new DrawerController();
    private BusEventHandler busHandler = new BusEventHandler();

    /**
     * Hides the divider above the tab bar while a fragment reports loading; hideLoading shows it
     * again.
     */
    @Override
    public void showLoading() {
        if (tabDivider != null) {
            tabDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (tabDivider != null) {
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On first call, looks up the top share banner and its looping wave animation; each call then
     * shows the banner and starts the animation if it is not already running.
     */
    @Override
    public void showBackButton() {
        if (topTextShareLayout == null) {
            topTextShareLayout = (RelativeLayout) findViewById(R.id.rl_top_text_share);
            topTextShareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the banner hides it and saves that it should not show again.
                    showCloseButton();
                    UserPrefs.setTopTextShare(false);
                }
            });
            waveAnimation = (LottieAnimationView) findViewById(R.id.lav_wave);
            waveAnimation.setAnimation("top_text_share_wave.json");
            waveAnimation.loop(true);
        }
        if (topTextShareLayout != null && waveAnimation != null) {
            topTextShareLayout.setVisibility(View.VISIBLE);
            if (!waveAnimation.isAnimating()) {
                waveAnimation.playAnimation();
            }
        }
    }

    @Override
    public void showCloseButton() {
        // Does nothing before showBackButton has looked up the views.
        if (topTextShareLayout != null && waveAnimation != null) {
            if (waveAnimation.isAnimating()) {
                waveAnimation.cancelAnimation();
            }
            topTextShareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the drawer, which skips the call while its views are not looked up yet.
     */
    public void openDrawer() {
        drawer.openDrawer();
    }

    @Override
    public View getFooterView() {
        return footerGrid;
    }

    /**
     * Returns to the first (home) tab.
     */
    public void showHome() {
        // Position 0 of the current footer list, which is whichever tab comes first after hiding
        // and sorting.
        switchToTab(0);
    }

    public boolean moveToBack() {
        // Sends the whole task to the background instead of finishing, even when this activity is
        // not the root of its task.
        return moveTaskToBack(true);
    }

    public List<CommonAdList> getCommonAds() {
        return commonAds;
    }

    /**
     * Rebuilds the items with the contacts tab marked selected and switches to it; does nothing
     * when that tab is not visible.
     */
    public void refreshContactTab() {
        if (footerItems != null && footerItems.size() > 0) {
            for (int i = 0; i < footerItems.size(); i++) {
                if (footerItems.get(i).itemStrRid == R.string.footer_menu_college) {
                    buildFooterItems(i);
                    switchToTab(i);
                    break;
                }
            }
        }
    }


    @Override
    public View getContentView() {
        return footerGrid;
    }

    public void setCurrentFragment(KDBaseFragment currentFragment) {
        // A weak reference, so holding the current fragment here never keeps it reachable.
        currentFragmentRef = new WeakReference<KDBaseFragment>(currentFragment);
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        // Before showBackButton has run there is no animation view and the listener is dropped.
        if (waveAnimation != null) {
            waveAnimation.setOnClickListener(listener);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Only the first back-key down, with repeat count 0, is handled here; key up, held repeats
        // and every other key go to the default dispatch.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN
                || event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
            result = super.dispatchKeyEvent(event);
        } else {
            // Order: close an open drawer, else let the app tab's application fragment go back,
            // else ask the current fragment, and move the task back when it declines.
            if (drawer.isOpened()) {
                drawer.closeDrawer();
                result = true;
            } else {
                // The app tab holding an XTApplicationFragment always consumes back and lets that
                // fragment navigate; any other app fragment falls through to the general branch.
                if (currentTabTitle.equals(getString(R.string.footer_menu_app)) && findFragment(currentTabTitle) instanceof XTApplicationFragment) {
                    XTApplicationFragment fragment = (XTApplicationFragment) findFragment(currentTabTitle);
                    if (fragment != null) {
                        fragment.handleBack();
                    }
                    result = true;
                } else if (currentFragmentRef == null || (currentFragmentRef != null && currentFragmentRef.get() == null) || (currentFragmentRef != null && currentFragmentRef.get() != null && !currentFragmentRef.get().onBackPressed())) {
                    moveToBack();
                    result = true;
                } else {
                    // The fragment consumed back; every handled path returns true.
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 应用消息角标更新
     */
    public void updateAppBadge(boolean update) {
        if (footerAdapter != null) {
            // The badge is 1 only when update is true, workbench unread counting is on and the app
            // tab is not selected; while the app tab is shown it is set to 0.
            int num = update && TeamSettings.isWorkBenchUnreadCount() && footerAdapter.getSelectedPosition() != footerAdapter.indexOfRes(R.string.footer_menu_app) ? 1 : 0;
            footerAdapter.updateUnreadCount(footerAdapter.indexOfRes(R.string.footer_menu_app), num, 1);
        }
    }

    /**
     * 关闭时使用缩放动画
     */
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition applies to the transition started by the finish call just
        // before it, replacing the default exit animation with the zoom.
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the current fragment, then to the drawer, which reacts to codes 1000
        // and 1001.
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragmentRef != null) {
            Fragment fragment = currentFragmentRef.get();
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        drawer.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 初始化：检查更新、同步联系人等
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView; it only starts activities, uploads or asks for permission,
        // so it needs no views.
        checkCompleteName();

        setContentView(R.layout.fag_homemain_content);
        // Comes after setContentView because it changes the window's decor view.
        setStatusBarTransparent();

        AppSettings.setLogin(true);

        // 初始新功能提示
        applyFeatureFlags();

        // 公司升级指引
        showCompanyGuide();

        // 启动手势检验
        checkGesturePassword();

        // 同步同事配置
        syncColleagueData();

        // Set before the launch intent is handled and the views are built, so getHomeActivity
        // returns this instance from here on.
        homeInstance = HomeMainFragmentActivity.this;
        // 处理分享
        handleShareIntent();

        // 处理scheme启动
        handleLaunchIntent(getIntent());

        // 初始化页面
        initView();

        // 注册屏幕监听
        registerScreenReceivers();

        // Push extras on the launch intent are routed after the views exist; onNewIntent routes
        // later intents the same way.
        handlePushIntent(getIntent());
        MelvenixPushManager.seletPushPort();

        // The push port is chosen first; registration happens only when receiving messages is
        // enabled.
        if (UserPrefs.isEnableReceiveMsg()) {
            MelvenixPushManager.registerPush(HomeMainFragmentActivity.this);
        }

        // 初始化全局表情信息
        FileModels.initEmoji(HomeMainFragmentActivity.this);

        // 拉取公众号
        fetchPublicSubscription();

        // 加载公共广告位
        loadCommonAds();

        //关于小广告
        PopAdLoader popAdLoader = new PopAdLoader();
        popAdLoader.loadAds(this);

        //请求全部广告位
        AdCache.fetchAllAds("all");


        // 设置签到提醒定时任务
        scheduleCheckinReminder();

        //应用中心tab切换
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("define_change_homemain_fragment");
        // Receiver that moves to the contacts tab; unregistered in onDestroy.
        registerReceiver(myBroadcastReceiver, intentFilter);


        AppParamsPresenter.getInstance().register(appTabListener);

        ActivityListenerManager.addListener(this);

        statusNotifier.loadFlag(new AppFlagPresenter.FlagView() {

            @Override
            public void onFlagLoaded(boolean b) {
                // Stored flag is read by the drawer through TeamSettings.isAppManager when it
                // decides on the value-added services row.
                TeamSettings.setAppManager(b);
            }

            @Override
            public void onFlagError(String msg) {

            }
        });

        TrackUtils.reportUserInfo();

        AppListManager.loadCacheAsync();
        AppListManager.refreshAppList(false);
        if (ServerConfig.showWelcome) {
            TodoDataManager.getInstance().refresh();
            ServerConfig.showWelcome = false;
        }

        checkPushSync();

        // Only busHandler is registered here; DrawerController registers itself in its own
        // onCreate.
        BusProvider.register(busHandler);
        // Both analytics counters start from 0 each time the home screen is created.
        AnalyticsHelper.CounterHolder.countA = 0;
        AnalyticsHelper.CounterHolder.countB = 0;

        // The classify list is fetched only when the fetch_group_filter setting is on.
        if (AppSettings.getBoolean("fetch_group_filter", false)) {
            GroupClassifyRepository.fetchClassifyList(0L);
        }

        // 根据策略对日志文件进行上传
        if (1 == TeamSettings.getIntSetting("autoUploadLog")) {
            // The log upload starts only when the autoUploadLog setting equals 1.
            XLogUploadManager.getInstance().uploadOnWifi(this);
        }

        //启动正常消息接收
        MessageManager.getInstance().init();

        // Must follow setContentView because it inflates a stub from this layout.
        initTestInfoView();
        // Builds the drawer and runs its first full refresh, including the remote user and edition
        // requests.
        drawer.onCreate();

        // The token request is sent only when no group fetch time is stored for this account; its
        // result is not used here.
        if (TextUtils.isEmpty(Cache.getGroupLastFetchTime(ChatManager.getInstance().getCust3gNo()))) {
            AuthTokenRequest request = new AuthTokenRequest(new NetworkResponse2.RequestCallback<AuthTokenRequest.AuthTokenResult>() {
                @Override
                protected void onSuccess(AuthTokenRequest.AuthTokenResult result) {
                    handleAuthResult(result);
                }

                @Override
                protected void onError(NetworkException error) {

                }

                protected void handleAuthResult(AuthTokenRequest.AuthTokenResult result) {
                }
            });
            request.setParams(SdkConfig.getInstance().getOpenToken(), ServerConfig.clientId, DeviceInfo2.getInstance().getDeviceId(), "");
            com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the unread service before the base teardown.
        GetUnreadService.stop(getApplicationContext());
        super.onDestroy();
        mDestroyed = true;
        BusProvider.unregister(busHandler);
        // Cancels pending requests by the handles saved when they started.
        RequestManager.getInstance().getExecutor().cancelTask(menuRequestHandle, true);
        RequestManager.getInstance().getExecutor().cancelTask(secondRequestHandle, true);
        RequestManager.getInstance().getExecutor().cancelTask(adRequestHandle, true);
        // Resets the shared retry counter for the next session.
        SessionConfig.retryCount = 0;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is swallowed here.
        try {
            unregisterReceiver(lockScreenReceiver);
            unregisterReceiver(myBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
        AppListCache.clearCache();
        AppParamsPresenter.getInstance().unregister(appTabListener);

        ActivityListenerManager.removeListener(this);
        UpdateManager.getInstance().setCallback(null);
        PopAdDialog.getInstance(this).reset();
        // Releases the drawer's receiver and its bus registration.
        drawer.onDestroy();
        DataReportUtils.removeReport(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may carry a push message; it is routed before any tab switch.
        handlePushIntent(intent);
        // Once department cache and adapter are ready, a go-to-message extra selects the message
        // tab and any other intent selects the app tab.
        if (Cache.hasDeptCache() && footerAdapter != null) {
            int position = 0;
            if (intent.getBooleanExtra("intent_homeMain_goto_newsMsgfragment", false)) {
                position = footerAdapter.indexOfRes(R.string.footer_menu_message);
            } else {
                position = footerAdapter.indexOfRes(R.string.footer_menu_app);
            }
            if (position != footerAdapter.getSelectedPosition() && footerAdapter != null)
                footerAdapter.setSelectedPosition(position);
            switchToTab(position);
        }

    }

    /**
     * 处理启动intent
     */
    private void handleLaunchIntent(Intent intent) {
        // A null intent, a missing data URI or a missing host all fall back to the update check,
        // silent when the upgrade type is 2 and checkUpdate otherwise.
        if (intent == null) {
            if (TeamSettings.getUpgradeType() == 2) {
                UpdateManager.getInstance().checkSilentUpdate(this);
            } else {
                checkUpdate();
            }
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            if (TeamSettings.getUpgradeType() == 2) {
                UpdateManager.getInstance().checkSilentUpdate(this);
            } else {
                checkUpdate();
            }
            return;
        }

        String scheme = uri.getHost();
        if (scheme == null) {
            if (TeamSettings.getUpgradeType() == 2) {
                UpdateManager.getInstance().checkSilentUpdate(this);
            } else {
                checkUpdate();
            }
            return;
        }
        // Host "start" only records the scheme launch; any other host hands the full URI to
        // SchemeRouter, and neither case runs the update check.
        if (scheme.equals("start")) {
            startFromScheme = true;
            return;
        }
        SchemeRouter.routeUrl(this, uri.toString(), null);
    }

    /**
     * 处理来自推送通知的intent
     */
    private void handlePushIntent(Intent intent) {
        // Read by its key and cast; an absent extra gives null, which is still passed on to
        // routeNotification.
        pushMessage = (PushMessage) intent
                .getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
        // Removed so a later pass over the same intent does not route it again.
        intent.removeExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
        NotificationRouter.routeNotification(HomeMainFragmentActivity.this, pushMessage);
    }

    @Override
    protected void onPause() {
        // The network-changed flag is true while paused and set back to false in onResume.
        SessionConfig.setNetworkChanged(true);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2002 comes from checkCompleteName or the bus handler; both paths get
        // uploadContactsData, and the company contacts upload runs only when the bus handler asked
        // for it.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                if (requestCode == 2002) {
                    uploadContactsData();
                    if (pendingContactPermission) {
                        ContactSync.getInstance(HomeMainFragmentActivity.this).fetchAndUploadCompanyContacts();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {

            }
        });
        // Also forwarded to the shared permission manager so its own requests receive their
        // results.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 恢复当前tab index
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key matches onSaveInstanceState; 0 when it is absent.
        currentIndex = savedInstanceState.getInt("CurrentIndex", 0);
        // Fragments restored by the system are hidden before the saved tab is shown again.
        hideAllFragments();
        if (footerAdapter != null)
            footerAdapter.setSelectedPosition(currentIndex);
        // If items are not loaded yet switchToTab returns early; the menu callback then switches
        // to currentIndex when it is above 0.
        switchToTab(currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only in onCreate.
        setStatusBarTransparent();

        SessionConfig.setNetworkChanged(false);

        // Posts the current session to the bus on each resume.
        BusProvider.post(new SessionHolder(SessionConfig.getSession()));

        // Clears shown push notifications whenever home comes to the front.
        MelvenixPushManager.cleanNotification(HomeMainFragmentActivity.this);

        // 推送到达率统计
        if ("new".equals(MelvenixPushManager.getPushPort())) {
            // Arrival is reported only when the push port is "new".
            TrackUtils.reportPushArrived();
        }

        // 投影通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && com.hpplay.link.LinkManager.getInstance().isMirroring()) {
            // Shown only on API 21 and later while screen mirroring is active.
            ProjectionNotifications.showProjectionNotification();
        }

        // The drawer redraws from local data, and only when it is open.
        drawer.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's selected position, which onRestoreInstanceState reads back into
        // currentIndex.
        if (footerAdapter != null)
            outState.putInt("CurrentIndex", footerAdapter.getSelectedPosition());
    }

    @com.squareup.otto.Subscribe
    public void onUnreadChanged(SessionHolder event) {
        // Stored in a field and drawn on the UI thread, so the badge update touches views only
        // there.
        unreadInfo = event.getSession();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUnreadBadges(unreadInfo);
            }
        });
    }

    /**
     * These start-activity overrides only delegate to the base class.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(android.app.Fragment fragment, Intent intent, int requestCode, Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    /**
     * Owns the side drawer: onCreate looks up its views, builds the entry rows and wires their
     * clicks, refreshAll redraws everything, and the open, resume and result hooks decide when to
     * refresh and whether to hit the network.
     */
    class DrawerController {

        /**
         * Attached entry rows in display order; the red-point scans walk its children.
         */
        LinearLayout entriesLayout;
        TextView footerTips;
        View spaceHolder;
        View myTeamItem;
        View myCardItem;
        View myZoneItem;
        View referralItem;
        View redPacketItem;
        View vipItem;
        View vasItem;
        View managerItem;
        View privilegeItem;
        View yzjHelperItem;
        View serviceItem;
        ScrollView scrollView;
        LinearLayout scrollContent;
        DrawerLayout drawerLayout;
        NavigationView navView;
        ImageView employeeCardIcon;
        ImageView settingsIcon;
        TextView userNameText;
        ImageView managerIcon;
        ImageView editionIcon;
        ImageView portraitView;
        ImageView statusIcon;
        TextView statusText;
        LinearLayout statusLayout;
        View energyMedalLayout;
        View energyLayout;
        ImageView energyIcon;
        TextView energyText;
        View medalLayout;
        ImageView medalIcon;
        TextView medalText;
        View redPacketLayout;
        ImageView redPacketIcon;
        TextView redPacketText;
        TextView companyText;
        TextView nameText;

        /**
         * Handles the admin-changed and edition-status actions; a third action is registered but
         * changes nothing. Registered in onCreate and unregistered in onDestroy.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("com.melvenix.action.me.admin_changed".equals(action)) {
                    updateManagerIcon();
                } else if ("dfine_extcontact_apply_no_change".equals(action)) {
                } else if ("define_network_version_status_change".equals(action)) {
                    // Redraws the edition from the stored value without a new request.
                    refreshEdition(false);
                }
            }
        };

        // 让所有入口的红点区域与推荐入口的文字红点同宽
        private void alignRedPoints() {
            // The referral row's text red point sets the width; the other rows copy it only when
            // that red point is visible.
            final View view = referralItem.findViewById(R.id.tv_red_point);
            if (view.getVisibility() == View.VISIBLE) {
                // Posted so the width is read after layout, when getWidth no longer returns 0.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int index = 0; index < entriesLayout.getChildCount(); index++) {
                            View itemRedPoint = entriesLayout.getChildAt(index).findViewById(R.id.view_red_point);
                            view.getMeasuredWidth();
                            // Each row's red-point container gets that width as its minimum, which
                            // lines all red points up.
                            int redPointWidth = view.getWidth();
                            ((ViewGroup) itemRedPoint.getParent()).setMinimumWidth(redPointWidth);
                        }
                    }
                });
            }

        }

        private void updateManagerIcon() {
            // The admin badge shows only for admins outside personal space.
            if (!UserPrefs.isPersonalSpace() && CurrentUser.get().isAdmin()) {
                managerIcon.setVisibility(View.VISIBLE);
            } else {
                managerIcon.setVisibility(View.GONE);
            }
        }

        private void updateAttestationTip() {
            // The company name gets the verified badge when the verified setting equals "1";
            // otherwise 0 is passed as the drawable.
            boolean verified = "1".equals(TeamSettings.getEnterVerified());
            ActivityUtils.setRightDrawable(companyText, verified ? R.drawable.common_tip_attestation_big : 0);

        }

        private void refreshStatus() {
            // The status row is hidden when the new status setting is off or in personal space.
            if (!TeamSettings.isNewStatusSetting() || UserPrefs.isPersonalSpace()) {
                statusLayout.setVisibility(View.GONE);
            } else {
                statusLayout.setVisibility(View.VISIBLE);
                WorkStatus workStatus = new WorkStatus();
                // Starts from an empty WorkStatus and replaces it only when the stored person has
                // status JSON.
                Person person = PersonDataHelper.getInstance().getByPersonId(CurrentUser.get().id);
                if (person != null && !TextUtils.isEmpty(person.workStatusJson)) {
                    workStatus = new WorkStatus(person.workStatusJson);
                }
                if (!TextUtils.isEmpty(workStatus.getEmoji())) {
                    Integer resId = null;
                    resId = EmojiHelper.compactEmojiResMap.get(workStatus.getEmoji());
                    // An emoji with no known resource, or a negative one, shows the placeholder
                    // icon and hint as if no status were set.
                    if (resId == null || resId < 0) {
                        statusIcon.setImageResource(R.drawable.status_shuru);
                        statusText.setText(R.string.contact_status_add_hints);
                    } else {
                        statusIcon.setImageResource(resId);
                        statusText.setText(workStatus.getStatus());
                    }
                } else {
                    statusIcon.setImageResource(R.drawable.status_shuru);
                    statusText.setText(R.string.contact_status_add_hints);
                }
            }
        }

        private void refreshEnergyMedal() {
            // The energy and medal row is hidden in personal space or when the hidden setting
            // equals 1; otherwise counts are fetched remotely on every refresh.
            if (UserPrefs.isPersonalSpace() || TeamSettings.getHiddenTsq() == 1) {
                energyMedalLayout.setVisibility(View.GONE);
            } else {
                energyMedalLayout.setVisibility(View.VISIBLE);
                SnsDataRequest request = new SnsDataRequest(
                        new NetworkResponse2.RequestCallback<SnsData>() {
                            @Override
                            protected void onSuccess(SnsData result) {
                                showStats(result);
                            }

                            @Override
                            protected void onError(NetworkException error) {

                            }

                            @Override
                            protected boolean isCanceled() {
                                // Tells the request layer the call is cancelled once the activity
                                // is finishing.
                                return isFinishing();
                            }

                            protected void showStats(SnsData result) {
                                if (result != null) {
                                    // All four counts zero shows plain icons; any nonzero count
                                    // shows all three numbers, zeros included. News counts in the
                                    // test but has no view, so news 3 with the rest 0 shows 0, 0
                                    // and 0.
                                    if (result.getNews() == 0 && result.getEnergy() == 0 &&
                                            result.getMedal() == 0 && result.getRedPacket() == 0) {
                                        energyText.setVisibility(View.GONE);
                                        energyIcon.setVisibility(View.VISIBLE);
                                        medalText.setVisibility(View.GONE);
                                        medalIcon.setVisibility(View.VISIBLE);
                                        redPacketText.setVisibility(View.GONE);
                                        redPacketIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        energyIcon.setVisibility(View.GONE);
                                        energyText.setVisibility(View.VISIBLE);
                                        energyText.setText("" + result.getEnergy());
                                        medalIcon.setVisibility(View.GONE);
                                        medalText.setVisibility(View.VISIBLE);
                                        medalText.setText("" + result.getMedal());
                                        redPacketIcon.setVisibility(View.GONE);
                                        redPacketText.setVisibility(View.VISIBLE);
                                        redPacketText.setText("" + result.getRedPacket());
                                    }
                                }
                            }
                        });
                request.setUserId(CurrentUser.get().userId);
                com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
            }
        }

        private void updateFooterTips() {
            // Mixed edition hides the footer tips and the spacer; otherwise both show and the
            // spacer is resized to fill the rest.
            boolean publicCloud = EditionUtils.isMixed();
            if (publicCloud) {
                footerTips.setVisibility(View.GONE);
                spaceHolder.setVisibility(View.GONE);
            } else {
                footerTips.setVisibility(View.VISIBLE);
                spaceHolder.setVisibility(View.VISIBLE);
                updateSpaceHolder();
            }
        }

        private void updateSpaceHolder() {
            // Posted so heights are read after layout.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The spacer fills the leftover height: scroll height 1200 with no padding,
                    // entries 800 and tips 100 leave 300, so the minimum becomes 299; no leftover
                    // sets 0.
                    int minHeight = scrollView.getHeight()
                            - (scrollView.getPaddingTop() + scrollView.getPaddingBottom()
                            + entriesLayout.getHeight() + footerTips.getHeight());
                    if (minHeight > 0) {
                        spaceHolder.setMinimumHeight(minHeight - 1);
                    } else {
                        spaceHolder.setMinimumHeight(0);
                    }

                }
            });
        }

        /**
         * Sets each entry row's visibility and red point from edition, admin and personal-space
         * state, then tells listeners whether any red point is showing.
         */
        private void refreshEntryBadges() {
            boolean publicCloudMode = EditionUtils.isMixed();
            // A company admin is an admin who is not in personal space.
            boolean adminOfCompany = CurrentUser.get().isAdmin() && !UserPrefs.isPersonalSpace();
            boolean personalSpaceMode = UserPrefs.isPersonalSpace();

            myCardItem.setVisibility(View.VISIBLE);

            boolean redPointBusinessCard = AppSettings.isRedPointMyBusinessCard();
            myCardItem.findViewById(R.id.view_red_point).setVisibility(redPointBusinessCard ? View.VISIBLE : View.GONE);

            myZoneItem.setVisibility(View.VISIBLE);
            boolean redPointMyCollect = AppSettings.isMeFragmentMyCollect();
            myZoneItem.findViewById(R.id.view_red_point).setVisibility(redPointMyCollect ? View.VISIBLE : View.GONE);


            if (personalSpaceMode) {
                redPacketItem.setVisibility(View.VISIBLE);
                boolean redPointRedEnvelope = AppSettings.isRedPointMyRedEnvelope();
                redPacketItem.findViewById(R.id.view_red_point).setVisibility(redPointRedEnvelope ? View.VISIBLE : View.GONE);
            } else {
                redPacketItem.setVisibility(View.GONE);
            }

            // The referral row needs a non-mixed edition, the recommend-activity setting at 1 and
            // the activity menu turned on; its title and pop text fall back to string resources
            // when the stored values are empty.
            if (!publicCloudMode && TeamSettings.getIntSetting("me_recommendactivity") == 1 && UserPrefs.isActivityMenuShowMenu()) {
                referralItem.setVisibility(View.VISIBLE);
                TextView text = (TextView) referralItem.findViewById(R.id.tv_title);
                TextView item = (TextView) referralItem.findViewById(R.id.tv_red_point);
                String name = UserPrefs.getActivityMenuTitle();
                text.setText(TextUtils.isEmpty(name) ? CursorUtils.getStringById(R.string.fag_myself_ll_referral_award_left_text) : name);
                // Any pop state other than 0 shows the red text; openReferral resets it to 0
                // unless it is 2.
                boolean showRedDot = UserPrefs.getActivityMenuShowPop(UserPrefs.getActivityMenuId()) != 0;
                item.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
                name = UserPrefs.getActivityMenuPop();
                item.setText(TextUtils.isEmpty(name) ? CursorUtils.getStringById(R.string.energy_start_activity) : name);
            } else {
                referralItem.setVisibility(View.GONE);
            }

            // Value-added services show for app managers or company admins, outside mixed edition.
            if (!publicCloudMode && (TeamSettings.isAppManager() || adminOfCompany)) {
                vasItem.setVisibility(View.VISIBLE);
                boolean redPointVas = AppSettings.isRedPointVas();
                vasItem.findViewById(R.id.view_red_point).setVisibility(redPointVas ? View.VISIBLE : View.GONE);
            } else {
                vasItem.setVisibility(View.GONE);
            }

            if (adminOfCompany) {
                managerItem.setVisibility(View.VISIBLE);
                boolean redPointAdminArea = AppSettings.isRedPointAdminArea();
                managerItem.findViewById(R.id.view_red_point).setVisibility(redPointAdminArea ? View.VISIBLE : View.GONE);
            } else {
                managerItem.setVisibility(View.GONE);
            }

            privilegeItem.setVisibility(View.GONE);

            if (publicCloudMode) {
                yzjHelperItem.setVisibility(View.GONE);
            } else {
                yzjHelperItem.setVisibility(View.GONE);
            }

            if (publicCloudMode) {
                serviceItem.setVisibility(View.GONE);
            } else {
                serviceItem.setVisibility(View.VISIBLE);
                boolean redPointCustomerService = AppSettings.isRedPointMyCustomerService();
                serviceItem.findViewById(R.id.view_red_point).setVisibility(redPointCustomerService ? View.VISIBLE : View.GONE);
            }
            boolean hasRedPoint = false;
            // Any attached row with either red point visible counts; every attached row must
            // contain both red-point views.
            for (int i = 0; i < entriesLayout.getChildCount(); i++) {
                View child = entriesLayout.getChildAt(i);
                View childRedPoint = child.findViewById(R.id.tv_red_point);
                View viewRedPoint = child.findViewById(R.id.view_red_point);
                if (childRedPoint.getVisibility() == View.VISIBLE || viewRedPoint.getVisibility() == View.VISIBLE) {
                    hasRedPoint = true;
                    break;
                }
            }
            // -1 signals that some red point shows and 0 that none does; the event goes to the
            // Otto bus 100 ms later on the main thread and at once as a sticky EventBus event, so
            // later EventBus subscribers still receive it.
            final WorkBenchUnReadEvent event = new WorkBenchUnReadEvent();
            event.mUnReadCount = hasRedPoint ? -1 : 0;
            // 发送工作台未读事件
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().postToMainThread(event);
                }
            }, 100);
            EventBus.getDefault().postSticky(event);
        }

        /**
         * Opens the wallet, clears the red-envelope point, then refreshEntryBadges redraws and
         * sends the unread event again.
         */
        private void onRedPacketClick() {
            openWallet();
            AppSettings.setRedPointMyRedEnvelope(false);
            refreshEntryBadges();
        }


        private void openServiceChat() {
            final Activity me = HomeMainFragmentActivity.this;
            // Loads the service account by a fixed id; the red point is cleared right away, before
            // the lookup returns.
            new PersonDetailLoader().loadPersonDetail("XT-10000", new PersonDetailLoader.PersonDetailCallback() {
                @Override
                public void onResult(Person person) {
                    // Ignored once the activity is finishing; a found person whose manager value
                    // is not 1 opens a direct chat, while a manager value of 1 or a failed lookup
                    // creates and opens a group.
                    if (!ActivityUtils.isActivityFinishing(me)) {
                        if (person != null) {
                            if (person.manager != 1) {
                                Intent intent = new Intent();
                                intent.setClass(me, ChatActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("header", person);
                                intent.putExtra("title", person.name);
                                intent.putExtra("extra_show_input", true);
                                intent.putExtra("userId", person.id);
                                me.startActivity(intent);
                            } else {
                                IntentHelper.createGroupAndOpen(me, person.name, person.id);
                            }
                        } else {
                            IntentHelper.createGroupAndOpen(me, "", "XT-10000");
                        }
                    }
                }
            });
            AppSettings.setRedPointMyCustomerService(false);
            refreshEntryBadges();
        }

        private void openCloudHub() {
            TrackUtils.reportSimple("guide_staff_open");
            IntentHelper.startActivity2(HomeMainFragmentActivity.this, PlayCloudHubActivity.class);

        }

        private void openPrivilege() {
            LightAppLauncher.openUrl(HomeMainFragmentActivity.this,
                    ServerConfig.host + "/space/views/apppages/my-privilege.html",
                    getString(R.string.contact_my_privilege));
            // Clears the privilege red-point flag and redraws the rows after the page is opened.
            AppSettings.setPersonalSpaceMyPrivilege(false);
            refreshEntryBadges();
        }

        private void openAreaAdmin() {
            TrackUtils.reportSimple("area_administrator_open");
            IntentHelper.startActivity2(HomeMainFragmentActivity.this, ManagerAreaActivity.class);
            // Clears the admin-area red point once the screen starts, then redraws the rows.
            AppSettings.setRedPointAdminArea(false);
            refreshEntryBadges();
        }

        private void openVas() {
            String url = UrlHelper.getDefaultUrl("/vas#/service/increase");
            String titleString = SystemUtils.getString2(R.string.light_app_3);
            LightAppLauncher.openUrl(HomeMainFragmentActivity.this, url, titleString);
            AppSettings.setRedPointVas(false);
            refreshEntryBadges();
        }

        private void openVip() {
            LightAppLauncher.openAppOrUrl(HomeMainFragmentActivity.this, "10151", "");
        }

        private void openZone() {
            String titleString = getString(R.string.my_zone);
            LightAppLauncher.openAppOrUrlWithName(HomeMainFragmentActivity.this, MessageDirectionHelper.MY_ZONE_APP_ID, titleString, "");
            AppSettings.setMeFragmentMyCollect(false);
            refreshEntryBadges();
            TrackUtils.reportSimple("my_favourite");
        }

        private void openNameCard() {
            Intent nfcIntent = new Intent();
            nfcIntent.putExtra("intent_is_from_person_qrcode", true);
            nfcIntent.setClass(HomeMainFragmentActivity.this, GroupQRCodeActivity.class);
            startActivity(nfcIntent);
            AppSettings.setRedPointMyBusinessCard(false);
            refreshEntryBadges();
        }

        private void openReferral() {
            // A pop state of 2 is left as it is; any other state is reset to 0 and the rows
            // redrawn before the app opens.
            if (UserPrefs.getActivityMenuShowPop(UserPrefs.getActivityMenuId()) != 2) {
                UserPrefs.saveActivityMenuShowPop(UserPrefs.getActivityMenuId(), 0);
                refreshEntryBadges();
            }
            LightAppLauncher.openAppOrUrl(HomeMainFragmentActivity.this, "10662", "");
        }

        private void openWallet() {
            LightAppLauncher.openLightAppWithParams(HomeMainFragmentActivity.this, RedPacketHelper.createMyRedPacket(), null);
        }

        private void openMedal() {
            TrackUtils.reportSimple("medal_personal_open");
            LightAppLauncher.openAppOrUrl(HomeMainFragmentActivity.this, "10171", "source=myMedalDetail");
        }

        private void openEnergy() {
            TrackUtils.reportSimple("score_personal_open");
            LightAppLauncher.openAppOrUrl(HomeMainFragmentActivity.this, "10171", "source=myVitality");
        }

        private void openProfile() {
            Intent intent = new Intent(HomeMainFragmentActivity.this, SetProfileActivity.class);
            // Code 1001 makes onActivityResult redraw the user info from local data.
            startActivityForResult(intent, 1001);
            TrackUtils.reportWithLabel("settings_personal_open", "personal_label_drawer");
            TeamSettings.setPersonNoBirthdayShown(false);
            TeamSettings.setMePersonalStatusRedCircle(false);
        }

        private void openWorkStatus() {
            TrackUtils.reportSimple("new_status_set_click");
            Intent intent = new Intent(HomeMainFragmentActivity.this, PersonalWorkStatusActivity.class);
            // Code 1000 makes onActivityResult redraw the status row.
            startActivityForResult(intent, 1000);
        }

        private void openTeamScan() {
            boolean isRoot = true;
            boolean usePersonal = false;
            boolean mobileFirstLogin2 = true;
            String companyName = CursorUtils.getStringById(R.string.me_title_right_2);
            IntentHelper.openMyCompanyForResult(HomeMainFragmentActivity.this, isRoot, usePersonal, mobileFirstLogin2, companyName, 100);
        }

        private void openCompanyScan() {
            boolean isRoot = true;
            // Same as openTeamScan, except it also turns off the switch-network hint animation.
            AppSettings.setShowSwitchNetworkHintAnim(false);
            boolean usePersonal = false;
            boolean mobileFirstLogin2 = true;
            String companyName = CursorUtils.getStringById(R.string.me_title_right_2);
            IntentHelper.openMyCompanyForResult(HomeMainFragmentActivity.this, isRoot, usePersonal, mobileFirstLogin2, companyName, 100);
        }

        private void openSettings() {
            TrackUtils.reportSimple("my_settings");
            IntentHelper.startActivity2(HomeMainFragmentActivity.this, FeatureSettingFragment.class);
        }

        private void openEmployeeCard() {
            IntentHelper.startActivity2(HomeMainFragmentActivity.this, WorkingCardActivity.class);
        }

        /**
         * Inflates a row without attaching it; onCreate decides which rows are added and in what
         * order.
         */
        private View createEntryItem(ViewGroup parent, int title, int icon) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View entryItem = inflater.inflate(R.layout.main_drawer_list_item, parent, false);
            TextView entryTextView = (TextView) entryItem.findViewById(R.id.tv_title);
            entryTextView.setText(title);
            ActivityUtils.setLeftDrawable(entryTextView, icon);
            return entryItem;
        }


        private void refreshUserInfo(boolean remote) {
            // The secondary line shows userName only when it differs from the display name; null
            // clears it.
            String tag = CurrentUser.get().userName;
            if (tag == null || tag.equals(CurrentUser.get().name)) {
                tag = null;
            }
            userNameText.setText(tag);
            nameText.setText(CurrentUser.get().name);
            companyText.setText(CurrentUser.get().getCurrentCompanyName());

            // A size spec of 180 is added to the photo URL before it is loaded into the portrait.
            String url = ImageLoader.appendSpec(CurrentUser.get().photoUrl, 180);
            ImageLoader.loadCroppedImage(
                    MelvenixApplication.getContext()
                    , url, portraitView, R.drawable.common_img_people, false, "", 12, 19, 32);
            // A remote refresh fetches the current user by id, updates and saves CurrentUser, then
            // redraws with remote false so it does not fetch again.
            if (remote) {
                ArrayList<String> idList = new ArrayList<>();
                idList.add(CurrentUser.get().id);
                NetworkResponse2.RequestCallback<List<ContactPerson>> callback = new NetworkResponse2.RequestCallback<List<ContactPerson>>() {
                    @Override
                    protected void onSuccess(List<ContactPerson> result) {
                        // Only the first returned person is used.
                        if (CollectionUtils.isNotEmpty(result)) {
                            ContactPerson contactPerson = result.get(0);
                            if (contactPerson != null) {
                                CurrentUser.get().name = contactPerson.name;
                                CurrentUser.get().userName = contactPerson.userName;
                                CurrentUser.get().photoUrl = contactPerson.photoUrl;
                                CurrentUser.get().setCurrentCompanyName(contactPerson.eName);
                                CurrentUser.put(CurrentUser.get());
                                refreshUserInfo(false);
                            }
                        }
                    }

                    @Override
                    protected boolean isCanceled() {
                        return isFinishing();
                    }

                    @Override
                    protected void onError(NetworkException error) {
                    }
                };
                final PersonInfoByIdRequest request =
                        new PersonInfoByIdRequest(callback);
                request.setParams(AppPrefs.getInstance().getOpenToken(), new JSONArray(idList).toString());
                com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(request);
            }
        }

        private void refreshEdition(boolean remote) {
            String edition = TeamSettings.getEditionType();

            // Basic and pro show their edition badge; any other value hides it, and the VIP row is
            // hidden in every branch.
            switch (edition) {
                case "basic":
                    editionIcon.setVisibility(View.VISIBLE);
                    editionIcon.setImageResource(R.drawable.me_tip_qyb);
                    vipItem.setVisibility(View.GONE);
                    break;
                case "pro":
                    editionIcon.setVisibility(View.VISIBLE);
                    editionIcon.setImageResource(R.drawable.me_tip_gjb);
                    vipItem.setVisibility(View.GONE);
                    break;
                default:
                    editionIcon.setVisibility(View.GONE);
                    vipItem.setVisibility(View.GONE);
                    break;
            }
            // The remote check runs only when asked; onCreate asks for it, opening the drawer does
            // not.
            if (remote) {
                com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(
                        new EditionTypeRequest(CurrentUser.get().open_eid,
                                new NetworkResponse2.RequestCallback<EditionTypeRequest.EditionType>() {

                                    @Override
                                    protected void onSuccess(EditionTypeRequest.EditionType result) {
                                        applyEdition(result);
                                    }

                                    @Override
                                    protected void onError(NetworkException error) {

                                    }

                                    @Override
                                    protected boolean isCanceled() {
                                        return isFinishing();
                                    }


                                    protected void applyEdition(EditionTypeRequest.EditionType result) {
                                        if (result != null) {
                                            // Dates are read as year/month/day with slashes; if
                                            // any of the three fails to parse, the method returns
                                            // without touching the stored edition.
                                            SimpleDateFormat fmt = new SimpleDateFormat(
                                                    "yyyy/MM/dd");
                                            Date serverDate = null;
                                            Date begin = null;
                                            Date end = null;
                                            try {
                                                serverDate = fmt.parse(result.serverDate);
                                                begin = fmt.parse(result.beginTime);
                                                end = fmt.parse(result.endTime);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            if (serverDate == null || begin == null || end == null) {
                                                return;
                                            }
                                            // 服务器日期不在版本有效期内时按默认版本处理
                                            if (serverDate.compareTo(begin) < 0
                                                    || serverDate.compareTo(end) > 0) {
                                                // A server date equal to begin or end compares as 0
                                                // and counts as inside the period; outside it,
                                                // "default" is saved, which refreshEdition shows
                                                // with no badge.
                                                TeamSettings.saveEditionType("default");
                                            } else {
                                                TeamSettings.saveEditionType(result.version);
                                            }
                                            // Redraws from the saved value without another
                                            // request.
                                            refreshEdition(false);
                                        }

                                    }
                                }));
            }

        }

        /**
         * remote drives the user fetch and edition the edition check: onCreate passes both true,
         * onDrawerOpened only remote, and onResume neither.
         */
        private void refreshAll(boolean remote, boolean edition) {
            refreshUserInfo(remote);
            updateManagerIcon();
            updateAttestationTip();
            refreshEdition(edition);
            refreshStatus();
            refreshEnergyMedal();
            refreshEntryBadges();
            // Runs after refreshEntryBadges so it sees the final red-point visibility.
            alignRedPoints();
            updateFooterTips();

        }

        boolean isOpened() {
            // True while the navigation view is open; dispatchKeyEvent and onResume rely on it.
            return drawerLayout.isDrawerOpen(navView);
        }

        void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 1000) {
                refreshStatus();
            }
            if (requestCode == 1001) {
                refreshUserInfo(false);
            }
        }

        void onCreate() {
            IntentFilter intentFilter = new IntentFilter(
                    "com.melvenix.action.me.admin_changed");
            intentFilter.addAction("dfine_extcontact_apply_no_change");
            intentFilter.addAction("define_network_version_status_change");
            // Registered before the views are looked up; onDestroy unregisters it along with the
            // bus subscription.
            registerReceiver(receiver, intentFilter);

            // Registers this controller so onWorkTweetChangeEvent receives status changes.
            BusProvider.register(this);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            navView = (NavigationView) findViewById(R.id.nav_view);
            employeeCardIcon = (ImageView) navView.findViewById(R.id.iv_nav_customer_employeecard);
            settingsIcon = (ImageView) navView.findViewById(R.id.iv_nav_customer_setting);
            userNameText = (TextView) navView.findViewById(R.id.tv_nav_customer_user_name);
            nameText = (TextView) navView.findViewById(R.id.tv_nav_customer_name);
            managerIcon = (ImageView) navView.findViewById(R.id.tv_nav_customer_manager);
            companyText = (TextView) navView.findViewById(R.id.tv_nav_customer_company);
            editionIcon = (ImageView) navView.findViewById(R.id.iv_edition);
            portraitView = (ImageView) navView.findViewById(R.id.user_portrait_iv);
            statusIcon = (ImageView) navView.findViewById(R.id.mefragment_status_iv_icon);
            statusText = (TextView) navView.findViewById(R.id.mefragment_status_tv_content);
            statusLayout = (LinearLayout) navView.findViewById(R.id.ll_nav_header_state_text);
            footerTips = (TextView) navView.findViewById(R.id.me_footer_tips);
            spaceHolder = navView.findViewById(R.id.space_holder);
            energyMedalLayout = navView.findViewById(R.id.ll_energy_medal_red);
            energyLayout = energyMedalLayout.findViewById(R.id.ll_energy);
            energyIcon = (ImageView) energyLayout.findViewById(R.id.im_energy);
            energyText = (TextView) energyLayout.findViewById(R.id.tv_energy_number);
            medalLayout = energyMedalLayout.findViewById(R.id.ll_medal);
            medalIcon = (ImageView) medalLayout.findViewById(R.id.im_medal);
            medalText = (TextView) medalLayout.findViewById(R.id.tv_medal_number);
            redPacketLayout = energyMedalLayout.findViewById(R.id.ll_red_packet);
            redPacketIcon = (ImageView) redPacketLayout.findViewById(R.id.im_red_packet);
            redPacketText = (TextView) redPacketLayout.findViewById(R.id.tv_red_packet_number);
            entriesLayout = (LinearLayout) navView.findViewById(R.id.ll_entries);
            scrollView = (ScrollView) navView.findViewById(R.id.scroll_view);
            scrollContent = (LinearLayout) navView.findViewById(R.id.ll_scroll);

            // Eleven rows are inflated; the addView calls below attach seven of them.
            myTeamItem = createEntryItem(entriesLayout, R.string.my_team, R.drawable.me_btn_my_team);
            myCardItem = createEntryItem(entriesLayout, R.string.my_card, R.drawable.nav_my_businesscard);
            myZoneItem = createEntryItem(entriesLayout, R.string.my_zone, R.drawable.nav_my_collection);
            referralItem = createEntryItem(entriesLayout, R.string.fag_myself_ll_referral_award_left_text, R.drawable.nav_my_welfare);
            redPacketItem = createEntryItem(entriesLayout, R.string.my_red_packet, R.drawable.nav_redpackage);
            vipItem = createEntryItem(entriesLayout, R.string.act_manager_area_item_company_vip_left_text_pro, R.drawable.nav_my_vip);
            vasItem = createEntryItem(entriesLayout, R.string.fag_myself_ll_value_added_service_left_text, R.drawable.me_tip_vas);
            managerItem = createEntryItem(entriesLayout, R.string.fag_myself_ll_manager_left_text, R.drawable.me_tip_admin);
            privilegeItem = createEntryItem(entriesLayout, R.string.fag_myself_ll_my_privilege, R.drawable.me_my_privilege);
            yzjHelperItem = createEntryItem(entriesLayout, R.string.my_nav_yzj, R.drawable.nav_cloudhub_helper);
            serviceItem = createEntryItem(entriesLayout, R.string.fag_myself_ll_service_left_text, R.drawable.nav_customer_service);

            // This sequence is both the on-screen order and the order the red-point scans walk.
            entriesLayout.addView(serviceItem);
            entriesLayout.addView(myCardItem);
            entriesLayout.addView(referralItem);
            entriesLayout.addView(vasItem);
            entriesLayout.addView(managerItem);
            entriesLayout.addView(myZoneItem);
            entriesLayout.addView(myTeamItem);


            employeeCardIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEmployeeCard();
                }
            });
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });

            companyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyScan();
                }
            });
            portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile();
                }
            });
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWorkStatus();
                }
            });
            energyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEnergy();
                }
            });
            medalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedal();
                }
            });
            redPacketLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWallet();
                }
            });
            referralItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReferral();
                }
            });
            myTeamItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTeamScan();
                }
            });
            myCardItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNameCard();
                }
            });
            myZoneItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openZone();
                }
            });
            redPacketItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRedPacketClick();
                }
            });
            vipItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVip();
                }
            });
            vasItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVas();
                }
            });
            managerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAreaAdmin();
                }
            });
            privilegeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivilege();
                }
            });
            yzjHelperItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCloudHub();
                }
            });
            serviceItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServiceChat();
                }
            });

            // Starts closed; each later open triggers a refresh with a remote user fetch.
            drawerLayout.closeDrawer(navView);
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    DrawerController.this.onDrawerOpened();
                }
            });

            // Drawer content starts under the transparent status bar, so the top icon's margin is
            // set to the top system inset, and the insets are returned unconsumed.
            ViewCompat.setOnApplyWindowInsetsListener(
                    drawerLayout, new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                    employeeCardIcon.getLayoutParams();
                            lp.topMargin = insets.getSystemWindowInsetTop();
                            return insets;
                        }
                    }
            );

            // The call text inside the company_call string is highlighted; tapping it opens the
            // dialer with the hotline number filled in, since ACTION_DIAL does not place the call.
            SpannableString message = new SpannableString(CursorUtils.getStringById(R.string.company_call));
            ActivityUtils.highlightSpan(HomeMainFragmentActivity.this, footerTips, message, CursorUtils.getStringById(R.string.call), new LinkSpan.OnLinkClickListener() {
                @Override
                public void onClick(String url) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ServerConfig.servicePhoneHotlineRaw));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }, R.color.fc5);

            // The first refresh fetches both user info and edition from the server.
            refreshAll(true, true);
        }

        void onDestroy() {
            unregisterReceiver(receiver);
            BusProvider.unregister(this);
        }

        void onDrawerOpened() {
            refreshAll(true, false);
        }

        void onResume() {
            // Redraws from local data only, and only while the drawer is open.
            if (isOpened()) {
                refreshAll(false, false);
            }

        }

        @com.squareup.otto.Subscribe
        public void onWorkTweetChangeEvent(WorkStatusChangedEvent event) {
            refreshStatus();
        }

        void closeDrawer() {
            drawerLayout.closeDrawer(navView);
        }

        void openDrawer() {
            // Skips opening while onCreate has not looked up the views.
            if (drawerLayout != null && navView != null) {
                drawerLayout.openDrawer(navView);
            }
        }
    }

    /**
     * Handles define_change_homemain_fragment by moving to the contacts tab; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("define_change_homemain_fragment".equals(action)) {
                refreshContactTab();
            }
        }

    };
}
