/*
 * Chooses, registers and tears down the device's push channel, and turns incoming push payloads
 * into notifications, call screens and badge counts. registerPush takes a stored manual choice if
 * one is still valid, otherwise the device-maker rule in auditRule. It then registers with the
 * Xiaomi client, the Huawei agent, or the server through regDeviceToken. AppPrefs holds the shared
 * state: the chosen type and the version it was set at, the push port, the device token in use and
 * an arrival counter. getMessage handles each received payload, and unRegisterPush reverses
 * registration and asks the server to drop the stored token.
 */
package com.melvenix.android.ui.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.huawei.android.pushagent.api.PushManager;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DeviceUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.PushDialogActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.message.RemoveDeviceTokenRequest;
import com.dornemex.eas.eclite.message.EmptyResponse;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.melvenix.android.util.StringUtils2;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.galvonex.account.DeviceTokenRegisterRequest;
import com.galvonex.account.RecommendTokenResponse;
import com.galvonex.meeting.audio.launcher.IncomingCallNotifier;
import com.galvonex.meeting.video.call.VideoCallNotifier;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.BadgeUtils;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.Logger;

import java.util.Date;
import java.util.List;

/**
 * 推送逻辑
 */
public class MelvenixPushManager implements IProguardKeeper {
    /**
     * Assigned in the static block, after the class-name check passes.
     */
    public static final String TAG;
    public static final int MSG_NOTIFICATION_ID = Integer.MAX_VALUE;
    public static final int RECEIVE_PUSH_MSG_BACK = 0x100;
    public static final int RECEIVE_PUSH_MSG_TOP = 0x101;
    public static final int RECEIVE_REGID_MSG = 0x102;
    public static final String PUSH_TYPE_XIAOMI = "XiaoMi";
    public static final String PUSH_TYPE_HW = "HuaWei";
    public static final String PUSH_TYPE_YZJ = "GalvoNex";
    private static final String LOCAL_PUSH_TYPE = "melvenix_push_type";// 用户本地配置的手动选择的推送服务器类型
    private static final String LOCAL_PUSH_SET_VERSION = "melvenix_push_set_version";//设置推送通道时的版本
    private static final String PUSH_PORT = "melvenix_push_port";//推送的通道
    private static final String USE_DEVICETOKEN = "use_deviceToken";//在使用的devicetoken
    public static final String NOTI_CANCEL_BROADCAST = "com.melvenix.client.notify.cancel.broadcast";
    private static final String MelvenixPushManagerClazzName = "com.melvenix.android.ui.push.MelvenixPushManager";
    /**
     * Preference key for the count of payloads received while the push port is "new"; see
     * getMessage.
     */
    private static final String PUSH_NUMBER="melvenix_push_number";

    static {// 安全措施，防止混淆后，反射调用该类
        // The check runs when the class loads. If the runtime name differs from the literal,
        // loading fails with RuntimeException and no method of the class can run.
        if (!MelvenixPushManagerClazzName.equals(MelvenixPushManager.class.getName())) {
            throw new RuntimeException("MelvenixPushManager" + "类被以" + MelvenixPushManagerClazzName + "的类名反射调用，但是现在类名已变，请修复以支持反射调用");
        }
        TAG = MelvenixPushManager.class.getSimpleName();
    }

    /**
     * Returns true only when this process's pid matches a running process named after the package,
     * that is, the app's main process. A null process list also yields true, while a list with no
     * match yields false. miRegisterPush uses it so the Xiaomi client registers only from the main
     * process.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static int getLocalPushTypeSetVersion() {
        return AppPrefs.getInstance().getInt(LOCAL_PUSH_SET_VERSION);
    }

    private static void setLocalPushTypeSetVersion(int version) {
        AppPrefs.getInstance().putInt(LOCAL_PUSH_SET_VERSION, version);
    }

    public static String getRulePushType() {
        return auditRule();
    }

    /**
     * The rule choice goes by device maker: Xiaomi and any unlisted phone get XiaoMi, Huawei gets
     * HuaWei, and M-series and Smartisan phones get GalvoNex.
     */
    private static String auditRule() {
        if (DeviceUtils.isXiaomi()) {//是小米手机
            return PUSH_TYPE_XIAOMI;
        }else if(DeviceUtils.isHuawei()){//是华为手机
            return PUSH_TYPE_HW;
        }else if(DeviceUtils.isMSeriesPhone()){//是M系列手机（M40)
            return PUSH_TYPE_YZJ;
        }else if(DeviceUtils.isSmartisanPhone()){//是锤子手机
            return PUSH_TYPE_YZJ;
        }else{
            return PUSH_TYPE_XIAOMI;  //其他手机默认也用xiaomipush
        }
    }

    /**
     * Threshold for registerPush: a stored manual choice whose set-version is below this value is
     * discarded. setLocalPushType writes 1010, so any choice saved through it passes.
     */
    private static int getRuleSetVersion() {
        return 440;
    }

    public static String getLocalPushType() {
        return AppPrefs.getInstance().getString(LOCAL_PUSH_TYPE);
    }

    /**
     * Every write, including the empty string used to return to the default, also stamps
     * set-version 1010.
     */
    public static void setLocalPushType(String pushType) {
        AppPrefs.getInstance().putString(LOCAL_PUSH_TYPE, pushType);
        setLocalPushTypeSetVersion(1010);
    }

    public static String getPushPort() {
        return AppPrefs.getInstance().getString(PUSH_PORT);
    }

    public static void setPushPort(String pushType) {
        AppPrefs.getInstance().putString(PUSH_PORT, pushType);
    }

    public static void setUseDeviceToken(String pushType) {
        AppPrefs.getInstance().putString(USE_DEVICETOKEN, pushType);
    }

    public static String getUseDeviceToken() {
        return AppPrefs.getInstance().getString(USE_DEVICETOKEN);
    }

    public static void setPushNumber(long number){
        AppPrefs.getInstance().putLong(PUSH_NUMBER,number);
    }

    public static long getPushNumber(){
        return AppPrefs.getInstance().getLong(PUSH_NUMBER);
    }


    /**
     * The port is "new" when the team setting's new push type is 1 or the server type is non-zero,
     * otherwise "old". getMessage counts arrivals only under "new", and unRegisterPush resets the
     * port to an empty string.
     */
    public static void seletPushPort() {
        if (TeamSettings.getNewPushType() == 1)
            setPushPort("new");
        else if(AppSettings.getServerType() != 0){
            setPushPort("new");
        }else{
            setPushPort("old");
        }
    }

    /**
     * 使用于推送类型切换功能
     *
     * @param context
     */
    public static void registerPush(final Context context) {
        String localPushType = MelvenixPushManager.getLocalPushType();
        String rulePushType = MelvenixPushManager.getRulePushType();
        String realPushType = rulePushType;
        // A stored choice matters only when it is non-empty and differs from the rule result.
        // Example: the rule gives HuaWei and XiaoMi is stored with set-version 1010; 1010 is not
        // below 440, so XiaoMi is registered. With a set-version below 440 the stored choice is
        // cleared and the rule type is used this time.
        if (!TextUtils.isEmpty(localPushType) && !localPushType.equals(rulePushType)) {// 本地想要手动切换推送
            if (MelvenixPushManager.getLocalPushTypeSetVersion() < MelvenixPushManager.getRuleSetVersion()) {// 判断是否覆盖修改
                MelvenixPushManager.setLocalPushType("");
            } else {// 这个时候采用用户自己选择的类型
                realPushType = localPushType;
            }
        }
        // A type matching none of the three constants registers nothing.
        if (MelvenixPushManager.PUSH_TYPE_XIAOMI.equals(realPushType)) {
            // XiaoMi Push
            MelvenixPushManager.miRegisterPush(context);
        } else if(MelvenixPushManager.PUSH_TYPE_HW.equals(realPushType)){
            MelvenixPushManager.hwRegisterPush(context);
        } else if( MelvenixPushManager.PUSH_TYPE_YZJ.equals(realPushType)) {
            MelvenixPushManager.yzjRegisterPush(context);
        }
    }

    private static void miRegisterPush(final Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context,
                    "YOUR_XIAOMI_APP_ID",
                    "YOUR_XIAOMI_APP_KEY");
        }
    }

    private static void hwRegisterPush(final Context context) {
        // Only asks the Huawei agent for a token; no server call is made here.
        PushManager.requestToken(context);
    }

    private static void yzjRegisterPush(final Context context) {
        // The device id doubles as the device token for this channel, and no callback is passed.
        regDeviceToken(context, DeviceInfo2.getInstance().getDeviceId(), PUSH_TYPE_YZJ, null);
    }

    public interface ResultCallback {
        void onSuccess(Object obj);
    }

    /**
     * Sends the open token, device id, client id, token, token type and phone model to the server.
     * The token is saved as the one in use only on success, and unRegisterPush later asks the
     * server to remove that saved token. The callback, if given, runs on both outcomes and
     * receives a Boolean success flag rather than the response.
     */
    public static void regDeviceToken(final Context context, final String deviceToken, final String deviceType, final ResultCallback callback) {
        DeviceTokenRegisterRequest request = new DeviceTokenRegisterRequest();
        request.setOpenToken(AppPrefs.getInstance().getOpenToken());
        request.setDeviceId(DeviceInfo2.getInstance().getDeviceId());
        request.setAppClientId(ServerConfig.clientId);
        request.setDeviceToken(deviceToken);
        request.setDeviceTokenType(deviceType);
        request.setPhoneModel(DeviceUtils.getDeviceModel());
        NetRequestHelper.execute2(request, new RecommendTokenResponse(), new com.dornemex.eas.eclite.ui.callback.ResultCallback() {
            @Override
            public void onResult(final Object response) {
                final BaseResponse baseResponse = (BaseResponse) response;
                String logStr;
                if (baseResponse.isSuccess()) {
                    setUseDeviceToken(deviceToken);
                    logStr = "RegDeviceToken Successed";
                }else{
                    logStr = "RegDeviceToken Failed";
                }
                putLog(logStr,baseResponse);
                if(callback != null){
                    callback.onSuccess(baseResponse.isSuccess());
                }
            }

        });
    }

    private static void putLog(String s,BaseResponse baseResponse){
        // Appends the response JSON when present, otherwise nothing after the separator.
        Logger.i(TAG, s + "===" + (baseResponse.getJson() != null ? baseResponse.getJson().toString() : ""));
    }


    /**
     * Used by getMessage only below Android 5.0. On the lock screen it also opens the push dialog,
     * provided the app lock is off and the user enabled the dialog. The notification is posted
     * either way.
     */
    private static void showCustomNotification(final Context context,
                                               final PushMessage pushMessage) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);

        if (km.inKeyguardRestrictedInputMode()) {
            //此时处于屏幕锁屏或屏保状态下，开启弹窗
            if (!AppSettings.isLock()) {
                if (UserPrefs.isEnableShowPushDialog()) {
                    gotoPushDialogActivity(context, pushMessage);
                }
            }
            PushNotifier.notifyMessage(context, pushMessage, groupIdToInt(pushMessage), true);
        } else {
            PushNotifier.notifyMessage(context, pushMessage, groupIdToInt(pushMessage), true);
        }


    }

    public static void gotoHomeMainFragmentActivity(Context context,
                                                    PushMessage pushMessage) {

        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE",
                pushMessage);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP removes activities
        // above an existing home instance so it receives the message extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void gotoPushDialogActivity(Context context,
                                               PushMessage pushMessage) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushdialogbpmkey", pushMessage);
        context.startActivity(intent);
    }

    /**
     * Handles one raw payload of the given type. In order, it parses the payload, counts the
     * arrival on the "new" port, and drops certain messages. If receiving is enabled, it then
     * routes the message and bumps the badge. Any exception, including a parse failure, is printed
     * and swallowed, so callers never see an error.
     */
    public static void getMessage(final Context context, String type, String message) {
        try {
            Logger.d(TAG, message);
            PushMessage pm = PushMessage.parseMessage(message,type);
            if("new".equals(getPushPort())){
                setPushNumber(getPushNumber()+1);
                TrackUtils.reportTestPushArrived();
            }

            // XT messages with no content are dropped here, after the arrival counter has already
            // been bumped.
            if (pm.isXTMessage() && pm.content == null) {
                return;
            }

            // XT messages whose text starts with the team or developer prefix string go on only
            // when the user opted in to them.
            if (pm.isXTMessage() && pm.content != null && (pm.content.startsWith(context.getString(R.string.yzj_team)) || pm.content.startsWith(context.getString(R.string.yzj_developer)))) {
                if (!UserPrefs.isReceivePushMessageChoice()) {
                    /* 团队或开发者推送的消息 */
                    return;
                }
            }

            if (UserPrefs.isEnableReceiveMsg()) {
                pm.date = DateUtils.formatDate(new Date(), DateFormats.dateTimeFormat);
                // Routing needs a logged-in account, but the counter and badge below are bumped
                // either way.
                if (!StringUtils2.isEmpty(UserPrefs.getLoginAccount())) {
                    // Voice and video calls open the home screen with the message when the app is
                    // not on top, and go straight to the call notifiers when it is. A multi-talk
                    // message that is neither a voice nor a video call is not shown.
                    if (pm.isMultiTalkMode()) {
                        if (pm.isVoiceCallMode()) {
                            if (!IntentHelper.isAppTopActivity(context)) {
                                gotoHomeMainFragmentActivity(context, pm);
                            } else
                                IncomingCallNotifier.handlePush(pm);

                        } else if (pm.isVideoCallMode()) {
                            if (!IntentHelper.isAppTopActivity(context)) {
                                gotoHomeMainFragmentActivity(context, pm);
                            } else
                                VideoCallNotifier.onIncomingCall(pm);
                        }
                    } else if (!pm.isMultiTalkMode()) {
                        // From Android 5.0 the notification is posted directly; older versions
                        // take the lock-screen-aware path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            PushNotifier.notifyMessage(context, pm, groupIdToInt(pm), true);
                        } else {
                            showCustomNotification(context, pm);
                        }
                    }
                }
                // The stored last-sync time serves as an unread counter. Each accepted message
                // adds 1 and the badge shows the result cast to int; for example, 41 becomes 42
                // and the badge shows 42.
                SessionConfig.setLastSyncTime(SessionConfig.getLastSyncTime() + 1);
                BadgeUtils.setBadgeCount(context, (int) SessionConfig.getLastSyncTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the channel named by the stored choice, or by the rule choice when none is
     * stored; the set-version is not checked here. Afterwards the port is cleared. If a token is
     * in use, the server is asked to remove it, and the result is only logged.
     */
    public static void unRegisterPush(final Context context) {
        String pushServer = MelvenixPushManager.getLocalPushType();
        if (TextUtils.isEmpty(pushServer)) {
            pushServer = MelvenixPushManager.getRulePushType();
        }
        if (PUSH_TYPE_XIAOMI.equals(pushServer)) {
            /* XiaoMi Push */
            MelvenixPushManager.miUnRegisterPush(context);
        } else if (PUSH_TYPE_HW.equals(pushServer)) {
            MelvenixPushManager.hwUnRegisterPush(context, getUseDeviceToken());
        }else if (PUSH_TYPE_YZJ.equals(pushServer)) {
            MelvenixPushManager.yzjUnRegisterPush();
        }

        setPushPort("");
        if (!StringUtils2.isEmpty(getUseDeviceToken())) {
            RemoveDeviceTokenRequest baseRequest = new RemoveDeviceTokenRequest();
            baseRequest.setDeviceToken(getUseDeviceToken());
            NetRequestHelper.execute2(baseRequest, new EmptyResponse(), new com.dornemex.eas.eclite.ui.callback.ResultCallback() {
                @Override
                public void onResult(final Object response) {
                    final BaseResponse baseResponse = (BaseResponse) response;
                    String logStr;
                    if (baseResponse.isSuccess()) {
                        logStr = "RemoveDeviceToken Successed";
                    }else{
                        logStr = "RemoveDeviceToken Failed";
                    }
                    putLog(logStr,baseResponse);
                }

            });
        }
    }

    /**
     * Derives the notification id from the group id's hash. Java's % keeps the sign of the
     * dividend, so results lie between -(2^31-1) and 2^31-1; for example, a hash of
     * Integer.MAX_VALUE gives 0 and Integer.MIN_VALUE gives -1. A null groupId throws
     * NullPointerException.
     */
    public static int groupIdToInt(PushMessage pm) {
        return (pm.groupId.hashCode() % Integer.MAX_VALUE);
    }

    private static void miUnRegisterPush(final Context context) {
        MiPushClient.unregisterPush(context.getApplicationContext());
    }

    private static void hwUnRegisterPush(final Context context, String deviceToken) {
        // Deregisters only when a non-empty token is known.
        if (!StringUtils2.isEmpty(deviceToken)) {
            PushManager.deregisterToken(context, deviceToken);
        }
    }

    private static void yzjUnRegisterPush() {
    }

    /**
     * Cancels every notification through PushNotifier's manager. It also clears Xiaomi client
     * notifications on Xiaomi devices or when XiaoMi was chosen manually. Any exception is printed
     * and ignored.
     */
    public static void cleanNotification(Context context) {
        try {
            PushNotifier.getNotificationManager().cancelAll();
            if (DeviceUtils.isXiaomi() || MelvenixPushManager.PUSH_TYPE_XIAOMI.equals(MelvenixPushManager.getLocalPushType())) {
                MiPushClient.clearNotification(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
