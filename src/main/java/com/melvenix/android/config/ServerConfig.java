/*
 * Holds the app's server endpoints as mutable static fields (host, ip, staticHost, websocketUrl,
 * useHttps), along with support phone numbers and localized labels. switchEnvironment rewrites the
 * endpoint fields from a numeric environment type. It takes the values from manifest metadata or
 * from private-server settings, saves the type in AppSettings, and pushes the chosen endpoint to
 * ChatManager and NetworkSender. When the type differs from the saved one, it clears the database
 * cache and, if AppSettings.shouldUseMars() is true, restarts the process, possibly after a
 * dialog. Smaller helpers build photo URLs, map function paths to environments and read the
 * withdraw interval.
 */
package com.melvenix.android.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.util.UrlHelper;
import com.melvenix.android.dailog.DialogUtils.DialogClickListener;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.util.ListUtils;
import com.dornemex.store.prefs.ChatManager;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.im.client.IMClient;

/**
 * 服务器的地址以及服务器已有的模块配置
 *
 */

public class ServerConfig {

    public static String extSuffix = "_ext";

    /**
     * Resolved once, when the class is first loaded, so this and the other label fields keep the
     * language that was active at that time.
     */
    public static String configLabel1 = CursorUtils.getString(R.string.config_1);

    /**
     * 客服电话
     */
    public static String servicePhoneBeijing = "01000000001";

    public static String secondaryServicePhone = "01000000002";

    /**
     * 客服电话
     */
    public static String servicePhoneHotline = "4000-000-000";

    public static String configLabel2 = CursorUtils.getString(R.string.config_2);

    public static String configLabel3 = CursorUtils.getString(R.string.config_3);

    /**
     * 客服电话（不含分隔符）
     */
    public static String servicePhoneHotlineRaw = "4000000000";

    public static String servicePhoneShanghai = "02100000001";

    public static String servicePhoneShanghaiFax = "02100000002";

    public static String servicePhoneHangzhou = "02000000001";

    public static String servicePhoneHangzhouSales = "02000000002";

    public static String servicePhoneHangzhouSupport = "02000000003";

    public static String servicePhoneShenzhen = "075500000001";

    public static String servicePhoneShenzhenSales = "075500000002";

    public static String freeCallLabel = CursorUtils.getString(R.string.yzj_free_call);

    public static String servicePhoneNingbo = "057100000001";

    public static String servicePhoneHongkong = "02500000001";

    public static String[] hotlinePhonesA = {
            "02800000001",
            "02800000002",
            "02800000003",
            "02800000004",
            "02800000005",
            "02800000006",
            "02800000007"
    };

    public static String[] hotlinePhonesB = {
            "02800000011",
            "02800000012",
            "02800000013"
    };

    public static String[] hotlinePhonesC = {
            "08370000001",
            "08370000002",
            "08370000003",
            "08370000004",
            "08370000005",
            "08370000006",
            "08370000007",
            "08370000008",
            "08370000009",
            "08370000010",
            "08370000011",
            "08370000012",
            "08370000013",
            "08370000014",
            "08370000015",
            "08370000016",
            "08370000017",
            "08370000018",
            "08370000019",
            "08370000020"
    };

    /**
     * 服务器主机地址
     */
    public static String ip = "app.example";

    /**
     * 服务器主机 域名地址
     */
    public static String host = "https://app.example";

    /**
     * 服务器主机 静态网址
     */
    public static String staticHost = "static.app.example";

    /**
     * 服务器主机 websocket
     */
    public static String websocketUrl = "wss://websocket.app.example/im/websocket";

    /**
     * 客户端标识
     */
    public static final String clientId = EnvConfig.getClientId();

    /**
     * 是否使用https
     */
    public static boolean useHttps = true;

    public static int forceUpdateCode = 99999999;

    public static int ignoreUpdateCode = 99999998;

    public static boolean showWelcome = true;

    public static boolean debugEnabled = false;

    public static String fileProviderAuthority = "com.hqy.yzj.fileprovider";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start StartActivity; the launch is
     * requested first, then the IM process and this process are ended, so the app comes back in a
     * fresh process.
     */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        IMClient.getInstance().killProcess();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * 获取用户头像的url
     */
    public static String getPhotoUrl(String userId) {
        String photoUrl = "";
        if (AppSettings.getServerType() == 0) {
            photoUrl = UrlHelper.buildUrl("/space/c/photo/load?userId=");
        } else {
            photoUrl = ip + "/space/c/photo/load?userId=";
            if (!photoUrl.startsWith("http://")) {
                photoUrl = "http://" + photoUrl;
            }
        }

        // A null userId leaves the query value empty instead of appending the text null.
        if (userId != null) {
            photoUrl += userId;
        }
        return photoUrl;
    }

    /**
     * 切换运行环境
     *
     * @param context 当前上下文
     * @param type    0.服务，1.开发，2.测试,3.私有部署,4.研发测试
     */
    public static void switchEnvironment(final Context context, final int type) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package info cannot be read, nothing changes, including the saved type.
        if (info != null) {
            boolean needResetCache = false;
            // Compared before any setServerType call below, so needResetCache is true only when
            // the requested type differs from the saved one; startup passes the saved type, so it
            // never clears or restarts.
            if (AppSettings.getServerType() != type) {
                needResetCache = true;
                CacheMigrator.clearDatabaseCache();
            }

            switch (type) {
                case 1:
                    // In development, staticHost follows ip and plain http is used.
                    host = info.metaData.getString("dev_open_endpoint");
                    ChatManager.getInstance().setOpenEndpoint(info.metaData.getString("dev_open_endpoint"));
                    ip = info.metaData.getString("dev_melvenix_ip_address");
                    staticHost = ip;
                    useHttps = false;
                    websocketUrl = info.metaData.getString("websocket_dev");
                    AppSettings.setServerType(1);
                    break;
                case 2:
                    // Cases 2 and 4 leave staticHost at whatever value it had before.
                    host = info.metaData.getString("kdtest_open_endpoint");
                    ChatManager.getInstance().setOpenEndpoint(info.metaData.getString("kdtest_open_endpoint"));
                    ip = info.metaData.getString("kdtest_melvenix_ip_address");
                    useHttps = true;
                    websocketUrl = info.metaData.getString("websocket_kdtest");
                    AppSettings.setServerType(2);
                    break;
                case 3:
                    // A private deployment takes every value from the stored private-server
                    // settings in AppSettings instead of from metadata.
                    host = AppSettings.getPrivateServerOpenEndPoint();
                    ChatManager.getInstance().setOpenEndpoint(AppSettings.getPrivateServerOpenEndPoint());
                    ip = AppSettings.getPrivateServerIp();
                    useHttps = AppSettings.isPrivateServerHttps();
                    websocketUrl = AppSettings.getPrivateServerWs();
                    AppSettings.setServerType(3);
                    break;
                case 4:
                    host = info.metaData.getString("devtest_open_endpoint");
                    ChatManager.getInstance().setOpenEndpoint(info.metaData.getString("devtest_open_endpoint"));
                    ip = info.metaData.getString("devtest_melvenix_ip_address");
                    useHttps = true;
                    websocketUrl = info.metaData.getString("websocket_devtest");
                    AppSettings.setServerType(4);
                    break;
                case 0:
                // Unknown types fall through to the production values and are saved as 0; for
                // example, a type of 7 is stored as 0.
                default:
                    host = info.metaData.getString("open_endpoint");
                    ChatManager.getInstance().setOpenEndpoint(info.metaData.getString("open_endpoint"));
                    ip = info.metaData.getString("melvenix_ip_address");
                    staticHost = ip;
                    // https unless the manifest's endpoint names plain http (as for a local server).
                    useHttps = host == null || !host.startsWith("http://");
                    websocketUrl = info.metaData.getString("websocket_normal");
                    AppSettings.setServerType(0);
                    break;
            }
            // NetworkSender gets the endpoint just stored in ChatManager, whichever branch ran.
            NetworkSender.setHost(ChatManager.getInstance().getOpenEndpoint());
            // A restart happens only when the environment really changed and
            // AppSettings.shouldUseMars() is true. The dialog appears while the change tip is
            // enabled, and confirming it turns the tip off for later switches before restarting.
            if (needResetCache && AppSettings.shouldUseMars()) {
                if (AppSettings.isShowEnvChgTip()) {
                    DialogUtils.showDialog(context, context.getString(R.string.tip)
                            , context.getString(R.string.please_restart_app), null,
                            null, context.getString(R.string.sure),
                            new DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    AppSettings.setShowEnvChgTip(false);
                                    restartApp(context);
                                }
                            }, false, false);
                } else {
                    restartApp(context);
                }
            }
        }
    }

    /**
     * 通过function path 切换运行环境
     *
     * @param context
     * @param path
     */
    public static void switchEnvironmentByPath(final Context context, String path) {

        // dev/ maps to 1, test/ to 4 and kdtest/ to 2; null or any other path leaves the
        // environment alone, and no path selects 0 or 3.
        if (path != null) {
            if (path.startsWith("dev/")) {
                ServerConfig.switchEnvironment(context, 1);
            } else if (path.startsWith("test/")) {
                ServerConfig.switchEnvironment(context, 4);
            } else if (path.startsWith("kdtest/")) {
                ServerConfig.switchEnvironment(context, 2);
            }

        }

    }

    /**
     * 消息撤回的时间
     */
    public static int getRefreshInterval() {
        String duration = TeamSettings.getWithdrawDuration();
        // A numeric team setting is used as is, and anything else falls back to 30. Example: "120"
        // gives 120, while an empty or text value gives 30.
        if (ListUtils.isNumeric(duration)) {
            return Integer.parseInt(duration);
        }
        return 30;
    }

    public static boolean isOnlyVendorUser() {
        // Answers straight from CurrentUser on each call, with nothing cached here.
        return CurrentUser.isOnlyKingdee();
    }
}
