/*
 * Handles Xiaomi push SDK callbacks and hands the work to MelvenixPushManager. After a successful
 * registration the token is stored and then uploaded through the 258 pass-through path, and
 * "success" or "fail" is broadcast. Pass-through payloads are tagged 256 or 257 by whether the app
 * is in front and forwarded by message id. Notification arrivals raise the badge count and route
 * incoming voice or video calls. Clicks open the home screen with the parsed message.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.galvonex.utils.BadgeUtils;
import com.galvonex.utils.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * Receives Xiaomi push callbacks: registration results, pass-through payloads, and notification
 * arrivals and clicks. It forwards each to MelvenixPushManager.
 */
public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private String deviceToken;
    private Intent intent = null;
    private static final String TAG = XiaoMiMessageReceiver.class.getSimpleName();
    /**
     * This flag is static, so every receiver instance shares it, and it lets only one token upload
     * run at a time. It is reset only in the success callback, so further uploads are skipped
     * until that callback runs.
     */
    static AtomicBoolean tokenRegistering = new AtomicBoolean(false);
    public static String channelName = "XiaoMi";
    private Context mContext;

    /**
     * Relies on mContext, which onReceiveRegisterResult sets before calling this. The extra
     * "xiaomi" carries either "success" or "fail".
     */
    private void broadcastRegisterResult(String result) {
        Intent res_intent = new Intent("com.melvenix.android.ui.push.action");
        res_intent.putExtra("xiaomi", result);
        mContext.sendBroadcast(res_intent);
    }

    private void registerDeviceToken(Context context, String deviceToken) {
        // Skips the upload if one is already running, if the token is null, or if no open token is
        // stored in AppPrefs.
        if (tokenRegistering.get() || deviceToken == null || StringUtils2.isEmpty(AppPrefs.getInstance().getOpenToken())) {
            return;
        }
        tokenRegistering.set(true);
        MelvenixPushManager.regDeviceToken(context, deviceToken, channelName, new MelvenixPushManager.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                tokenRegistering.set(false);
            }
        });
    }

    /**
     * 256: app in background, 257: app in foreground, 258: register the device token.
     */
    public void dispatchPassThroughMessage(Context context, int messageType, String message, String messageId) {
        // Types 256 and 257 are handled the same way here; they differ only in the value passed
        // in.
        switch (messageType) {
            case 256:
            case 257:
                MelvenixPushManager.getMessage(context, messageId, message);
                break;
            case 258:
                registerDeviceToken(context, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String content = message.getContent();

        try {
            // Parses the payload together with the SDK's message id.
            PushMessage pm = PushMessage.parseMessage(content, message == null ? null : message.getMessageId());
            // On the "new" push port, each arrival is counted and reported before the filter
            // below, so messages that are then dropped are still counted.
            if ("new".equals(MelvenixPushManager.getPushPort())) {
                MelvenixPushManager.setPushNumber(MelvenixPushManager.getPushNumber() + 1);
                TrackUtils.reportTestPushArrived();
            }
            // Drops an XT message when its content is null. It also drops one whose content starts
            // with either of two string-resource prefixes while the user's receive-push choice is
            // off. Returning here skips the badge update and the call to super.
            if (pm.isXTMessage() && (pm.content == null || ((pm.content.startsWith(SystemUtils.getString2(R.string.yzj_team)) || pm.content.startsWith(SystemUtils.getString2(R.string.yzj_developer))) && !UserPrefs.isReceivePushMessageChoice()))) {
                return;
            }
            // The stored last-sync time is incremented by one and used as the badge count. For
            // example, 4 becomes 5 and the badge shows 5.
            SessionConfig.setLastSyncTime(SessionConfig.getLastSyncTime() + 1L);
            BadgeUtils.setBadgeCount(context, (int) SessionConfig.getLastSyncTime());
            // For voice or video call pushes: with the app in the background it opens the home
            // screen with the message; in the foreground it hands the message to the in-app
            // incoming-call handler.
            if (pm.isMultiTalkMode()) {
                if (pm.isVoiceCallMode()) {
                    if (!IntentHelper.isAppTopActivity(context)) {
                        MelvenixPushManager.gotoHomeMainFragmentActivity(context, pm);
                    } else {
                        com.galvonex.meeting.audio.launcher.IncomingCallNotifier.handlePush(pm);
                    }
                } else if (pm.isVideoCallMode()) {
                    if (!IntentHelper.isAppTopActivity(context)) {
                        MelvenixPushManager.gotoHomeMainFragmentActivity(context, pm);
                    } else {
                        com.galvonex.meeting.video.call.VideoCallNotifier.onIncomingCall(pm);
                    }
                }
            }
            Logger.d(TAG, pm.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (message != null) {
            Logger.v(TAG, "onNotificationMessageClicked is called. " + message.toString());
            String content = message.getContent();
            Logger.f("push", "msgid:" + message.getMessageId() + " | content\uff1a" + content);
            try {
                String msgid = message.getMessageId();
                // When the SDK gives no message id but there is content, the MD5 of the content is
                // used as the id. If both are empty, the id stays empty.
                if (TextUtils.isEmpty(msgid) && !TextUtils.isEmpty(content)) {
                    msgid = Md5Util.md5(content);
                }
                MelvenixPushManager.gotoHomeMainFragmentActivity(context, PushMessage.parseMessage(content, msgid));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (message != null) {
            String content = message.getContent();
            if (content != null) {
                // The type defaults to 256 for the background and becomes 257 when the app is in
                // front.
                int messageType = 256;
                if (IntentHelper.isAppTopActivity(context)) {
                    messageType = 257;
                }
                Logger.v(TAG, "onReceivePassThroughMessage is called. " + content.toString());
                dispatchPassThroughMessage(context, messageType, content, message.getMessageId());
                super.onReceivePassThroughMessage(context, message);
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        mContext = context;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument, or null when the argument list is missing or
        // empty.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // On the "new" port the raw token is stored. Otherwise it is prefixed, so "abc"
                // becomes "XiaoMi_abc".
                if ("new".equals(MelvenixPushManager.getPushPort()))
                    deviceToken = token;
                else
                    deviceToken = "XiaoMi_" + token;
                // A blank token stores nothing and broadcasts neither success nor fail.
                if (!StringUtils2.isBlank(deviceToken)) {
                    MelvenixPushManager.setUseDeviceToken(deviceToken);
                    // Reuses the 258 pass-through path to upload the token. The message id is left
                    // empty.
                    dispatchPassThroughMessage(context, 258, deviceToken, "");
                    broadcastRegisterResult("success");
                }
            } else {
                broadcastRegisterResult("fail");
            }
        }
    }
}
