/*
 * Application subclass that sets up app-wide services when a process starts and restores the last
 * signed-in user's session. onCreate stores the static instance, sets up crash reporting, config,
 * the network SDK and analytics, loads ChatManager (startup fails if that load fails) and points
 * NetworkSender at its endpoint. Image-chooser setup and the avatar cache directory happen only in
 * the default process. Static helpers keep an activity-visibility flag in SessionConfig that
 * drives IM connect and delayed disconnect. switchAccount and onCreate both reset the user stores,
 * but only in the process whose name equals the package name.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.welrirex.imagechoose.common.AppManager;
import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.store.StoreManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DfineAction;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.login.request.BaseLoginRequest.LoginResponse;
import com.galvonex.utils.AnalyticsHelper;
import com.galvonex.config.ConfigHelper;
import com.galvonex.database.CipherDatabase;
import com.galvonex.im.client.IMClient;
import com.galvonex.networksdk.SdkConfig;
import com.galvonex.provider.ImageChooserDelegate;
import com.galvonex.provider.NetworkDelegate;
import com.galvonex.utils.CrashReportInitializer;
import com.galvonex.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class EContactApplication extends Application {
    /**
     * Assigned in onCreate and null before it, so getInstance and the getProcessName fallback
     * depend on onCreate having run.
     */
    private static EContactApplication sInstance;

    /**
     * Android names secondary processes "package:suffix", so a name without ':' means the default
     * process; a null name returns false.
     */
    public static boolean isMainProcess() {
        return getProcessName() != null && !getProcessName().contains(":");
    }

    public static EContactApplication getInstance() {
        return sInstance;
    }

    /**
     * Called from onPause: clears the visible flag and asks IM to disconnect after a delay rather
     * than at once.
     */
    public static void setActivityInvisible() {
        Logger.debug("melvenix", "activityVisible set false");
        SessionConfig.isFlagJ = false;
        IMClient.getInstance().disconnectDelay();
    }

    /**
     * Marks activities as visible and connects IM when they were hidden and the user is logged in.
     */
    public static void setActivityVisible() {
        Logger.debug("melvenix", "activityVisible set true");

        // Connects only on a hidden-to-visible change: when activity B resumes after A paused, the
        // flag is false and IM connects; repeated calls while visible do nothing.
        if (!SessionConfig.isFlagJ && AppSettings.isLogin()) {
            IMClient.getInstance().connect();
        }

        SessionConfig.isFlagJ = true;
    }

    public static boolean isActivityVisible() {
        return SessionConfig.isFlagJ;
    }

    /**
     * Drops the store singleton and rebuilds it right away through getInstance, then resets the
     * cipher database.
     */
    public static void clearUserData(Context context) {
        StoreManager.reset();

        StoreManager.getInstance();

        CipherDatabase.reset();
    }

    /**
     * Once a name is found it is never recomputed; failed lookups leave it null, so the next call
     * tries again.
     */
    private static String cachedProcessName;

    public static String getProcessName() {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }
        // /proc/self/cmdline holds the NUL-separated command line whose first entry is the process
        // name; trim() also strips trailing NULs because it removes every char at or below U+0020.
        File file = new File("/proc/self/cmdline");
        if (!file.exists() || file.isDirectory()) {
            // Fallback when the file can't be read as a file; needs sInstance, so it only works
            // after onCreate.
            cachedProcessName = sInstance.getApplicationInfo().processName;
            return cachedProcessName;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String line = bufferedReader.readLine();
            if (!TextUtils.isEmpty(line)) {
                cachedProcessName = line.trim();
                return cachedProcessName;
            }
        } catch (Exception ex) {

        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
        }
        // Null when reading failed or the line was empty, since read errors are swallowed above.
        return cachedProcessName;
    }

    public void resetUserData() {
        clearUserData(this);
    }

    /**
     * A null response keeps the CurrentUser already loaded. The id-dependent steps run only when
     * the user id is non-empty, while the last-login name and 3G number below are always written.
     */
    public void switchAccount(LoginResponse response) {
        if (response != null) {
            CurrentUser.parse(this, response);
        }

        ChatManager chatManager = ChatManager.getInstance();

        String personId = CurrentUser.get().id;

        DfineAction.enabledFlag = true;

        if (StringUtils2.isEmpty(personId) == false) {
            DfineAction.secondaryText = personId;

            DfineAction.defaultText = CurrentUser.get().openId;

            // 切换企业的时候加上eid 做为key 值
            AppPrefs.getInstance().putString2("switch_company_current", DfineAction.defaultText + CurrentUser.get().open_eid);

            String personList = AppPrefs.getInstance().getString4("Login_Personid_list");
            if (StringUtils2.isEmpty(personList)) {
                AppPrefs.getInstance().putString2("Login_Personid_list", personId);
            } else {
                // Appends without checking for duplicates: list "a1" plus id "b2" gives "a1,b2",
                // and signing in as "a1" again gives "a1,b2,a1".
                AppPrefs.getInstance().putString2("Login_Personid_list", personList + "," + personId);
            }
            // Uses ActivityManager lookup rather than getProcessName; a null result never matches,
            // so the reset is skipped.
            String proName = getCurrentProcessName(this);
            Logger.info("EMP", "CurProcessName:" + proName);
            if (getPackageName().equals(proName)) {
                resetUserData();
            }

            AdPrefs.clear();
        }

        // Runs even when personId is empty, so an empty name can become the stored last user.
        Cache.setLastLoginUserName(personId);
        Cache.setLast3gNo(chatManager.getCust3gNo());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs secondary dex files before onCreate so classes in them can load during startup.
        MultiDex.install(this);
    }

    /**
     * Matches this pid against the running processes; returns null if the list is null or has no
     * entry for the pid.
     */
    public String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so later steps and getProcessName's fallback can reach the instance.
        sInstance = this;
        CursorUtils.setContext(this);
        SystemUtils.setContext(this);

        CrashReportInitializer.initCrashReport(this);
        ConfigHelper.init(this);
        SdkConfig.getInstance().setConfig(new NetworkDelegate());
        SdkConfig.getInstance().initialize(this);

        AnalyticsHelper.init(this);

        // Startup aborts with a RuntimeException carrying the localized message when ChatManager
        // can't load.
        if (!ChatManager.getInstance().withContext(this).load()) {
            throw new RuntimeException(CursorUtils.getStringById(R.string.init_fail_sure_androidmanifest_set));
        }
        // Must follow the load, because the endpoint comes from the loaded ChatManager.
        NetworkSender.setHost(ChatManager.getInstance().getOpenEndpoint());

        if (isMainProcess()) {
            AppManager.getInstance().setListener(new ImageChooserDelegate());
            AppManager.getInstance().init(this);
            //文件头像下载路径
            ensureCacheDir();
        }

        AppPrefs.getInstance().getLatestCust3gNo();
        String userName = Cache.getLastLoginUserName();
        // With no previous user recorded, no session is restored.
        if (StringUtils2.isEmpty(userName)) {
            return;
        }

        DfineAction.secondaryText = userName;

        // Restores the saved session, resets stores only in the default process, then loads team
        // settings for the user's eid.
        if (CacheMigrator.isLogin()) {
            DfineAction.defaultText = CurrentUser.get().openId;

            String proName = getCurrentProcessName(this);
            Logger.info("EMP", "CurProcessName:" + proName);
            if (getPackageName().equals(proName)) {
                resetUserData();
            }

            TeamSettings.init(CurrentUser.get().open_eid);
        }
    }

    private void ensureCacheDir() {
        File dir = new File(AppPaths.getHeadersDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
