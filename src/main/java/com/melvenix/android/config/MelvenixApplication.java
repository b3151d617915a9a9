/*
 * Boots the app process: onCreate runs a fixed startup sequence that restores the server
 * environment and login tokens, and, where isMainProcess() is true, starts IM, network receivers,
 * the DefendService binding, providers, search, the X5 web core and activity tracking. Static
 * fields share the application context and the bound IDefendService, so getContext() and
 * bindDefendService() depend on onCreate setting mContext first. Foreground and background
 * switches drive location check-ins through a Handler, and they also update the IM foreground
 * state and the launcher badge. Lifecycle callbacks keep the resumed Activity for
 * getCurrentActivity(), and helpers manage a screen wake lock and the cache manager.
 */
package com.melvenix.android.config;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.annotation.Nullable;

import com.iflytek.cloud.SpeechUtility;
import com.inuker.bluetooth.library.BluetoothContext;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.remote.DownloadTaskBuilder;
import com.melvenix.android.remote.PermissionHolder;
import com.melvenix.android.remote.ServiceBinder;
import com.melvenix.android.remote.TaskServiceHolder;
import com.melvenix.android.service.NetCheckReceiver;
import com.melvenix.android.service.defendservice.DefendService;
import com.melvenix.android.service.defendservice.IDefendService;
import com.melvenix.android.util.StartupInitializer;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.lib.init.LibraryInitializer;
import com.memory.cache.CacheManager;
import com.tencent.smtt.sdk.QbSdk;
import com.galvonex.account.register.AccountChecks;
import com.galvonex.checkin.locate.CheckinManager;
import com.galvonex.common.util.ThreadPools;
import com.galvonex.config.EnvConfig;
import com.galvonex.framework.router.RouteBuilder;
import com.galvonex.im.client.IMClient;
import com.galvonex.language.LanguageManager;
import com.galvonex.logsdk.LogConfig;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.plugin.PluginManager;
import com.galvonex.provider.CommonProvider;
import com.galvonex.provider.PluginProvider;
import com.galvonex.provider.SearchProvider;
import com.galvonex.registry.ProviderRegistry;
import com.galvonex.route.RouteTable;
import com.galvonex.search.base.SearchGlobals;
import com.galvonex.utils.ActivityLifecycleTracker;
import com.galvonex.utils.ForeOrBackgroundChecker;
import com.galvonex.utils.AppUtils;
import com.galvonex.utils.BadgeUtils;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.Logger;

public class MelvenixApplication extends EContactApplication {
    /**
     * Set when the DefendService binding connects and reset to null on disconnect; it is read only
     * inside the ServiceConnection below.
     */
    private static IDefendService defendService;
    public static boolean enableLocationReport = true;
    /**
     * 全局变量-设备号
     */
    public static String deviceId = "";
    /**
     * Assigned as the very first step of onCreate, so static helpers such as getContext() and
     * bindDefendService() can reach the application before anything else initializes.
     */
    private static Context mContext;

    /**
     * Casts the application context, so the running application must be a MelvenixApplication; the
     * result is null if this is called before onCreate assigns cacheManager.
     */
    public static CacheManager getCacheManager(Context context) {
        return ((MelvenixApplication) context.getApplicationContext()).cacheManager;
    }

    /**
     * Created once, and its non-null value is what stops bindDefendService from binding a second
     * time.
     */
    private static ServiceConnection mConnection;
    private CacheManager cacheManager;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Created lazily by acquireWakeLock; acquireWakeLock and releaseWakeLock both guard it with
     * this object's monitor.
     */
    private PowerManager.WakeLock wakeLock;

    private void setupStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that anything reached from the parent's startup can already
        // use getContext().
        mContext = this;
        super.onCreate();
        ThreadPools.init(this);
        setupStrictMode();

        // 多语言初始化
        LanguageManager.init();
        StartupInitializer startupInitializer = StartupInitializer.getInstance();
        startupInitializer.init();

        // Passes the saved server type back in, so switchEnvironment sees no change: it reloads
        // the endpoint fields but neither clears the database cache nor restarts the app.
        ServerConfig.switchEnvironment(mContext, AppSettings.getServerType());

        DeviceInfo2.getInstance().init();

        // 获取上次保存的token
        restoreToken();

        // Uses the overridable createCacheManager hook; getCacheManager later returns this value.
        cacheManager = createCacheManager();

        // Each main-process block below is guarded by isMainProcess(); the unguarded steps run in
        // every process of the app.
        if (isMainProcess()) {
            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
        }
        //初始化IM
        if (isMainProcess()) {
            IMClient.getInstance().init(this);
        }

        if (isMainProcess()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // Apps targeting Android 7.0 and later no longer get CONNECTIVITY_ACTION through
                // manifest receivers, so both receivers are registered at runtime with the same
                // filter.
                registerReceiver(new NetCheckReceiver(), intentFilter);
                NetworkStateReceiver receiver = new NetworkStateReceiver();
                registerReceiver(receiver, intentFilter);
            }
        }

        if (isMainProcess()) {
            // 启动保活服务
            DefendService.startDefendService();
            // The service is started first and then bound; the binding hands its sub-services to
            // PermissionHolder, ServiceBinder, DownloadTaskBuilder and TaskServiceHolder.
            bindDefendService();
        }
        //日志上报
        if (TeamSettings.isAutoUploadLog()) {
            // Runs in every process, but only when the team setting turns automatic log upload on.
            initLogSdk();
        }

        if (isMainProcess()) {
            ProviderRegistry.setProvider(new CommonProvider());
            PluginProvider pluginProvider = new PluginProvider();
            PluginManager.getInstance(getContext()).setProvider(pluginProvider);
        }

        if (isMainProcess()) {
            //初始化全局搜索
            SearchGlobals.setApplication(this);
            SearchGlobals.setKeywordProvider(new SearchProvider());
        }

        // 初始化 X5 内核
        if (isMainProcess() && TeamSettings.canUseFeature() && !QbSdk.isTbsCoreInited()) {
            // Skipped when the core is already initialized or the feature is not allowed; either
            // callback marks the X5 WebView as ready, whatever boolean onViewInitFinished
            // receives.
            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    // 内核初始化完后回调
                    Logger.info("X5 QbSdk.initX5Environment onCoreInitFinished()");
                    AppSettings.setX5WebViewInit(true);
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    // x5内核初始化完成的回调
                    Logger.info("X5 QbSdk.initX5Environment onViewInitFinished() " + b);
                    AppSettings.setX5WebViewInit(true);
                }
            });
        }

        if (isMainProcess()) {
            registerActivityListener();
        }
        if (isMainProcess()) {
            LibraryInitializer.install(this);
        }

        if (isMainProcess()) {
            // Registered only in the main process, so currentActivity stays null in other
            // processes.
            registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        AppUtils.init(this);

        //初始化路由器
        RouteBuilder.init(new RouteTable());
        BluetoothContext.set(this);
        // Records the new-app flag and the current version code; see checkVersionUpgrade.
        checkVersionUpgrade();
    }

    /**
     * True from onBackground until the next onForeground; the delayed check-in reads it to drop
     * the report if the app left the foreground within the delay.
     */
    private boolean inBackground = false;
    private Activity currentActivity;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            ActivityLifecycleTracker.getInstance().onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ActivityLifecycleTracker.getInstance().onActivityPaused(activity);
            // Clears only when the paused activity is the stored one, so a late pause of an older
            // screen cannot erase a newer one.
            if (activity == currentActivity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    // 回到前台后延时上报位置的消息
    private int checkinMessageWhat = 1;
    /**
     * Created while the application object is constructed, so the no-argument Handler uses that
     * thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reached from the runnable posted in onForeground one second after the switch; at
            // that moment it re-checks background state and the reporting rules, then signs in
            // with the foreground flag true.
            if (msg.what == checkinMessageWhat) {
                // 应用在后台
                if (inBackground) {
                    return;
                }

                // 不需要上报位置
                if (!shouldReportLocation()) {
                    return;
                }
                if (!(msg.obj instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) msg.obj;
                CheckinManager.getInstance().signIn(getContext(), activity, true);
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageManager.onConfigurationChanged(newConfig);
    }

    private void registerActivityListener() {
        try {
            // Registration failures are only printed, and the app keeps starting without the
            // listener.
            ForeOrBackgroundChecker.getInstance(this).setListener(new ForeOrBackgroundChecker.ForeOrBackgroundListener() {

                @Override
                public void onForeground(Activity activity) {
                    inBackground = false;
                    // Clears queued handler messages whose what is checkinMessageWhat before it
                    // schedules the next delayed check.
                    handler.removeMessages(checkinMessageWhat);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Message message = handler.obtainMessage();
                            message.what = checkinMessageWhat;
                            message.obj = activity;
                            // dispatchMessage calls handleMessage directly on this thread instead
                            // of queuing another message.
                            handler.dispatchMessage(message);
                        }
                    }, 1000L);
                    IMClient.getInstance().setForeground(true);
                }

                @Override
                public void onBackground(Activity activity) {
                    inBackground = true;
                    if (shouldReportLocation()) {
                        // The background check-in happens at once, with the foreground flag false.
                        CheckinManager.getInstance().signIn(getContext(), activity, false);
                    }
                    IMClient.getInstance().setForeground(false);
                    GroupCacheDao siteCacheDao = new GroupCacheDao(getApplicationContext());
                    // The group cache's total unread count is stored through
                    // SessionConfig.setLastSyncTime, then read back and narrowed to int as the
                    // launcher badge number; for example, 12 unread gives a badge of 12.
                    SessionConfig.setLastSyncTime(siteCacheDao.getTotalUnreadCount());
                    BadgeUtils.setBadge(getApplicationContext(), (int) SessionConfig.getLastSyncTime());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查上次签到时间间隔是否大于上传位置的间隔
     */
    private boolean shouldReportLocation() {
        // All three conditions must hold: a logged-in account, team setting isLocationReporting
        // equal to 1, and at least 5000 ms since the stored report time. Example: a last report at
        // 100000 and now 104000 gives 4000, so false; at 105000 the gap is exactly 5000, so true.
        if (AccountChecks.isLoggedIn()) {
            int isLocationReporting = TeamSettings.getIntSetting("isLocationReporting");
            if (1 == isLocationReporting) {
                long lastReportLocationTime = UserPrefs.getReportLocationTime();
                if (System.currentTimeMillis() - lastReportLocationTime >= 5000L) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void bindDefendService() {
        // Binds at most once per process because mConnection is kept after the first call;
        // mContext must already be set.
        if (mConnection == null) {
            mConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    defendService = IDefendService.Stub.asInterface(binder);
                    if (defendService != null) {
                        try {
                            // A RemoteException here skips the remaining assignments in this block
                            // and is dropped, so holders after the failing call stay as they were.
                            PermissionHolder.getInstance().setPermissionService(defendService.getPermissionManager());
                            ServiceBinder.getInstance().setService(defendService.getAccessService());

                            //数据绑定
                            DownloadTaskBuilder.getInstance().setService(defendService.getCallbackRegistry());
                            TaskServiceHolder.getInstance().setTaskService(defendService.getStatusService());
                            defendService.addCallback(DownloadTaskBuilder.getInstance().serviceCallback);

                        } catch (RemoteException e) {
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (defendService != null) {
                        try {
                            // Unregisters the same serviceCallback that was added on connect,
                            // before the reference is dropped.
                            defendService.removeCallback(DownloadTaskBuilder.getInstance().serviceCallback);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    defendService = null;
                }

            };
            Intent intent = new Intent(mContext, DefendService.class);
            mContext.bindService(intent, mConnection, BIND_AUTO_CREATE);
        }
    }

    public static void checkVersionUpgrade() {
        try {
            // Status 0 marks the app as new and 1 as not new; any other value leaves the stored
            // flag unchanged. Exceptions from either step are ignored.
            switch (AppSettings.getLocalCheckinStatus()) {
                case 0:
                    AppSettings.setGetCurrentAppIsNewApp(true);
                    break;
                case 1:
                    AppSettings.setGetCurrentAppIsNewApp(false);
                    break;
            }
            AppSettings.setGetCurrentAppVersion(SystemUtils.getVersionCode());
        } catch (Exception e) {
        }
    }

    /**
     * 恢复token
     */
    private void restoreToken() {
        String token = UserPrefs.getToken();
        String secToken = UserPrefs.getTokenSecret();
        // Tokens go to both network layers only when both strings are non-empty;
        // SessionConfig.init(true) runs either way.
        if (StringUtils2.isNotEmpty(token) && StringUtils2.isNotEmpty(secToken)) {
            NetworkSender.setTokenWithSecret(token, secToken);
            RequestManager.getInstance().setTokenWithSecret(token, secToken);
        }

        SessionConfig.init(true);
    }

    private void initLogSdk() {
        LogConfig mConfigBean = new LogConfig();
        // The finally block always runs, so LogSdk is initialized even when a getter throws; in
        // that case the config holds only the fields set before the failure.
        try {
            mConfigBean.setClientId(EnvConfig.getClientId());
            mConfigBean.setDeviceId(DeviceInfo2.getInstance().getDeviceId());
            mConfigBean.setUserId(CurrentUser.get().userId);
            mConfigBean.seteId(CurrentUser.get().open_eid);
            mConfigBean.setDebug(false);
        } catch (Exception e) {
            return;
        } finally {
            LogSdk.getInstance().init(getContext(), mConfigBean, TeamSettings.isAutoUploadLog());
        }
    }


    /**
     * 获取当前显示的activity，已结束的返回null
     */
    @Nullable
    public Activity getCurrentActivity() {
        // A finishing activity is dropped here, so callers get null instead of a screen that is
        // closing.
        if (currentActivity != null && currentActivity.isFinishing()) {
            currentActivity = null;
        }
        return currentActivity;
    }

    /**
     * 获取wakeLock
     */
    public synchronized void acquireWakeLock() {
        // The lock is created once, with the screen-bright and on-after-release flags, and is
        // tagged with the class's simple name.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
        }
        // The isHeld check keeps repeated calls from stacking acquisitions, so one releaseWakeLock
        // call frees the lock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * 释放
     */
    public synchronized void releaseWakeLock() {
        // Does nothing when the lock was never created or is not held.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the image loader's in-memory cache when the system reports low memory.
        ImageLoader.clearMemoryCache();
    }

    /**
     * 获取缓存管理器。
     */
    protected CacheManager createCacheManager() {
        // Subclasses can override this to supply another cache; the default is the shared
        // CacheManager.DEFAULT.
        return CacheManager.DEFAULT;
    }
}
