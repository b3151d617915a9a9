/*
 * Receives Huawei push events: the device token, pass-through messages and taps on shown
 * notifications. onToken stores the token, registers it through dispatchPushEvent with code 258
 * and broadcasts success or fail. onPushMsg decodes the payload, picks code 257 when the app is in
 * front and 256 otherwise, and forwards it with an id from parseMsgId. onEvent turns the first
 * entry of a tapped notification's pushMsg array into a PushMessage and either stores it or opens
 * the home screen. The static registering flag is shared by every instance.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ObjectHolder;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaWeiMessageReceiver extends PushEventReceiver {
    private static final String TAG = HuaWeiMessageReceiver.class.getSimpleName();

    /**
     * Set only in onToken, which is the sole caller of sendTokenBroadcast, so the broadcast always
     * has a context.
     */
    private Context mContext;

    private String token;

    /**
     * Static, so a second registration is skipped while one is in flight; only the success
     * callback clears it.
     */
    static AtomicBoolean registering = new AtomicBoolean(false);
    /**
     * Passed to regDeviceToken as the brand of the token.
     */
    public static String brandName = "HuaWei";


    private String parseMsgId(String msg, String defaultRet) {
        String ret = null;
        try {
            JSONObject msgObj = new JSONObject(msg);
            if (msgObj != null) {
                // optString gives an empty string when msgId is missing, which leads to the hash
                // branch; for example {"msgId":"42"} yields 42, while {} or non-JSON text yields
                // the MD5 of defaultRet.
                ret = msgObj.optString("msgId");
                if (TextUtils.isEmpty(ret)) { //没有msgId时用消息内容的哈希值
                    ret = Md5Util.md5(defaultRet);
                }
            }
        } catch (Exception e) {
            ret = Md5Util.md5(defaultRet);
        }
        return ret;
    }

    private void sendTokenBroadcast(String token) {
        Intent intent = new Intent("com.melvenix.android.ui.push.action");
        intent.putExtra("huawei", token);
        mContext.sendBroadcast(intent);
    }

    private void registerDeviceToken(Context context, String token) {
        // Registration also needs a non-empty open token, so a token that arrives before one
        // exists is not registered here.
        if (!registering.get() && token != null && !StringUtils2.isEmpty(AppPrefs.getInstance().getOpenToken())) {
            registering.set(true);
            MelvenixPushManager.regDeviceToken(context, token, brandName, new MelvenixPushManager.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    registering.set(false);
                }
            });
        }
    }

    public void dispatchPushEvent(Context context, int type, String message, String messageId) {
        // 256、257：透传消息；258：获取到token
        switch (type) {
            // For 258 the message is the token, and messageId is not used.
            case 258:
                registerDeviceToken(context, message);
                break;
            case 256:
            case 257:
                MelvenixPushManager.getMessage(context, messageId, message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
                || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // The tap payload is a JSON array; only the data field of its first object is read.
            String json = extras.getString("pushMsg");
            try {
                JSONArray array = new JSONArray(json);
                if (array != null && array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    String msg = object.optString("data");
                    if (msg != null) {
                        // The fallback id is a hash of the whole pushMsg text, not of data.
                        PushMessage pushMessage = PushMessage.parseMessage(msg, parseMsgId(msg, json));
                        // In debug mode the message is stored in ObjectHolder and no screen is
                        // opened.
                        if(ServerConfig.debugEnabled){
                            ObjectHolder.getInstance().setObject(pushMessage);
                        }else {
                            MelvenixPushManager.gotoHomeMainFragmentActivity(context, pushMessage);
                        }
                    }
                }

            } catch (Exception e) {
            }
            // The debug flag is reset after every opened or button-click event, even when parsing
            // threw.
            ServerConfig.debugEnabled = false;
        }
    }

    /**
     * 接收透传消息方法，用来接收透传消息。
     *
     * @param context 上下文
     * @param msg     消息
     * @param bundle  bundle为扩展信息。
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Logger.d("HuaWeiMessageReceiver==onPushMsg");
        try {
            String content = new String(msg, "UTF-8");
            Logger.v(TAG, "onPushMsg is called. " + content.toString());
            if (content == null) {
                return true;
            }
            // 257 marks the app in front and 256 marks it in the background; dispatchPushEvent
            // sends both to getMessage.
            int mode = 257;
            if (!IntentHelper.isAppTopActivity(context)) {
                mode = 256;
            }
            String hash = parseMsgId(content, content);
            dispatchPushEvent(context, mode, content, hash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions, including a decoding failure, are printed, and the method still returns
        // false.
        return false;
    }

    /**
     * 获得token和belongId时回调，token不为空时注册并广播结果。
     *
     * @param mContext 上下文
     * @param token    华为push平台分配的token
     * @param extras   扩展信息，含belongId
     */
    @Override
    public void onToken(Context mContext, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Logger.v(TAG, "onToken is called. " + content);
        this.mContext = mContext;
        this.token = token;
        if (!StringUtils2.isBlank(this.token)) {
            MelvenixPushManager.setUseDeviceToken(this.token);
            dispatchPushEvent(mContext, 258, this.token, "");
            sendTokenBroadcast("success");
        } else {
            sendTokenBroadcast("fail");
        }
    }
}
