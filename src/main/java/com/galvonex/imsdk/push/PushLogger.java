/*
 * Schedules and cancels the AlarmManager broadcasts that drive the push connection: a 45-second
 * ping, a 10-second pong timeout, a 30-second check-cmd and a back-off reconnect. Each alarm goes
 * to the Remote* receiver when ApiContext.serviceMode is set. The class also handles login and
 * logout by flipping PushStatus's connect-unable flag and calling PushManager2. It keeps the
 * latest message per cmd in a shared map, which resendCachedMessages replays through
 * PushManager2.handleMessage. Each schedule/cancel pair must build the same receiver class, action
 * and request code, because AlarmManager.cancel only removes an equal PendingIntent.
 */
package com.galvonex.imsdk.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.push.receiver.CheckCmdReceiver;
import com.galvonex.imsdk.push.receiver.PingReceiver;
import com.galvonex.imsdk.push.receiver.PushDelayReceiver;
import com.galvonex.imsdk.push.receiver.RemoteCheckCmdReceiver;
import com.galvonex.imsdk.push.receiver.RemotePingReceiver;
import com.galvonex.imsdk.push.receiver.RemotePushDelayReceiver;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.networksdk.util.AppResources;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 日志：推送打印功能
 */

public class PushLogger {

    /**
     * 取消延迟连接任务
     */
    protected static void cancelConnectDelayTask() {
        // Does nothing without a context; PushManager2.getContext prefers
        // IMServiceProxy.appContext over the context set on the manager.
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemotePushDelayReceiver.class : PushDelayReceiver.class);
            intent.setAction("com.melvenix.android.push.action.connet_delay");
            // Request code 0 and the connet_delay action must match scheduleConnectRetry exactly,
            // or cancel will not find the pending reconnect alarm.
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 0, intent, 0);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            logMessage("cancelConnectDelayTask");
        }
    }


    /**
     * 退出:关闭链接，取消所有定时服务
     */
    public static void logout() {
        // Order matters: alarms are cancelled first so none fires during teardown, then the socket
        // is closed and status set to disconnected. Connecting is blocked last, so retryConnect
        // and connect stay inert until login. cancelCheckCmdTask also empties the message cache.
        logMessage("userLogOut");
        cancelConnectDelayTask();
        cancelPingTask();
        cancelCheckCmdTask();
        PushManager2.getInstance().close();
        PushStatus.resetRetryCount();
        PushStatus.setConnectUnable(true);
    }

    /**
     * 登录: 置设为可连接
     */
    public static void login() {
        logMessage("userLogin");
        // login needs setOpenToken to have been called first; an empty token leaves the
        // connect-unable flag unchanged.
        String openToken = PushManager2.getInstance().getOpenToken();
        if (TextUtils.isEmpty(openToken)) {
            logMessage("userLogin openToken is empty");
            return;
        }
        PushStatus.setConnectUnable(false);
        if (PushStatus.isConnectUnable()) {
            logMessage("userLogin 不可连接");
            return;
        }
        // Connects only when neither connected nor connecting; PushManager2.connect repeats these
        // checks and also guards on its own running flag.
        if (!PushStatus.isConnectedOrConnecting()) {
            PushManager2.getInstance().connect();
        } else {
            logMessage("userLogin inProgressing or connected...");
        }
    }

    //启动或重置ping
    public static void heartbeat() {
        // Any pending pong timeout is cleared before a new ping, so only the latest ping is timed.
        // If the link is down, trySendMsg reconnects or logs out instead of sending, and the ping
        // chain stops here until onSuccess schedules the next ping.
        PushLogger.cancelPongTask();
        PushManager2.getInstance().trySendMsg("{\"cmd\":\"ping\"}");
        if (!PushStatus.isConnectUnable() && PushStatus.isConnected()) {
            PushLogger.schedulePongTask();
            PushLogger.schedulePingTask();
        }
    }

    /**
     * 开始ping任务
     */
    protected static void schedulePingTask() {
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemotePingReceiver.class : PingReceiver.class);
            intent.setAction("com.melvenix.android.push.action.ping");
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The alarm is set 45 s ahead of wall-clock time with RTC, which does not wake a
            // sleeping device and may be delivered late on newer Android versions.
            calendar.add(Calendar.SECOND, 45);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
            logMessage(AppResources.getString3(R.string.single_task_tip) + 45 + AppResources.getString3(R.string.second));
        }
    }

    /**
     * 取消ping任务
     */
    public static void cancelPingTask() {
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemotePingReceiver.class : PingReceiver.class);
            intent.setAction("com.melvenix.android.push.action.ping");
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 0, intent, 0);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            logMessage("cancelPingTask");
        }
    }

    /**
     * 开始延迟pong任务
     */
    private static void schedulePongTask() {
        // Gives the server 10 s to answer a ping. handleMessage cancels this alarm when a pong
        // arrives; otherwise PingReceiver gets the pong action.
        int delayTime = 10;
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemotePingReceiver.class : PingReceiver.class);
            intent.setAction("com.melvenix.android.push.action.pong");
            // Request code 1, unlike the ping's 0, keeps this alarm separate from the ping alarm
            // on the same receiver.
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 1, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, delayTime);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
            logMessage(String.format(AppResources.getString3(R.string.startPongTask_delay_with_1_params), delayTime));
        }
    }

    /**
     * 取消pong任务
     */
    public static void cancelPongTask() {
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemotePingReceiver.class : PingReceiver.class);
            intent.setAction("com.melvenix.android.push.action.pong");
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 1, intent, 0);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            logMessage("cancelPongTask");
        }
    }


    /**
     * 缓存的消息，按cmd保存最新一条
     */
    private static Map<String, String> cachedMessages = new ConcurrentHashMap<>();

    /**
     * cachedMessages holds at most one message per cmd, shared between cacheMessage,
     * resendCachedMessages and this clear.
     */
    private static void clearCachedMessages() {
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
    }

    /**
     * Replays every cached message through handleMessage on an io thread, then schedules the next
     * check-cmd on the main thread. For example, entries for cmd "msg" and "notify" are both
     * redelivered, then a 30 s check-cmd alarm is set. With an empty cache nothing runs and no
     * check-cmd is scheduled.
     */
    public static void resendCachedMessages() {
        if (cachedMessages != null && !cachedMessages.isEmpty()) {
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    // handleMessage calls cacheMessage, which writes back into this same map. A
                    // ConcurrentHashMap key set tolerates that during iteration without
                    // ConcurrentModificationException.
                    for (String key : cachedMessages.keySet()) {
                        String cachedMsg = cachedMessages.get(key);
                        PushManager2.getInstance().handleMessage(cachedMsg);
                    }
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            scheduleCheckCmdTask();
                        }
                    });

        }
    }

    /**
     * 查查消息是否遗漏之定时
     */
    public static void scheduleCheckCmdTask() {
        // Also armed by onSuccess after each connect. Request code 0 with the checkcmd action must
        // match cancelCheckCmdTask.
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemoteCheckCmdReceiver.class : CheckCmdReceiver.class);
            intent.setAction("com.melvenix.android.push.action.checkcmd");
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, 30);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
            logMessage(String.format(AppResources.getString3(R.string.startcheckcmdtask_delay), 30));
        }
    }

    public static void cancelCheckCmdTask() {
        // The cache is cleared even without a context, so a cancelled check leaves nothing for a
        // later replay.
        clearCachedMessages();
        if (PushManager2.getInstance().getContext() != null) {
            Intent intent = new Intent(PushManager2.getInstance().getContext(), ApiContext.serviceMode ? RemoteCheckCmdReceiver.class : CheckCmdReceiver.class);
            intent.setAction("com.melvenix.android.push.action.checkcmd");
            PendingIntent pi = PendingIntent.getBroadcast(PushManager2.getInstance().getContext(), 0, intent, 0);
            AlarmManager am = (AlarmManager) PushManager2.getInstance().getContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            logMessage("cancelCheckCmdTask");
        }
    }

    /**
     * 开始延迟连接任务
     *
     * @param context Context
     */
    public static void scheduleConnectRetry(Context context) {
        // Uses the retry count as already incremented by retryConnect, so the first reconnect
        // reads 1 and waits 1 s, and the third reads 3 and waits 30 s. The context is used without
        // a null check; the caller checks it.
        int retry = PushStatus.getRetryCount();
        int delayTime = getRetryDelay(retry);

        Intent intent = new Intent(context, ApiContext.serviceMode ? RemotePushDelayReceiver.class : PushDelayReceiver.class);
        // The action string must match cancelConnectDelayTask character for character.
        intent.setAction("com.melvenix.android.push.action.connet_delay");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delayTime);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
        logMessage(String.format(AppResources.getString3(R.string.startconnectdelaytask_with_2_params), delayTime, retry));
    }

    /**
     * 日志记录
     *
     * @param TAG     String
     * @param content String
     */
    public static void log(String TAG, String content) {
        // Output appears only in debug mode, and null content is dropped; a null tag logs under
        // plain "MyPush".
        if (PushManager2.getInstance().isDebugMode() && content != null) {
            if (TAG == null) {
                LogSdk2.d("MyPush", content);
            } else {
                LogSdk2.d("MyPush - " + TAG, content);
            }
        }
    }

    public static void setConnectUnable(boolean b) {
        PushStatus.setConnectUnable(b);
    }

    /**
     * 连接失败之下次连接间隔时间
     */
    protected static int getRetryDelay(int retry) {
        // Maps the attempt count to seconds: 1 or less (including 0 and negatives) gives 1, 2
        // gives 10, 3 gives 30, 4 gives 60, and 5 or more gives 120.
        int delayTime = 1;
        if (retry <= 1) {
            delayTime = 1;
        } else if (retry <= 2) {
            delayTime = 10;
        } else if (retry <= 3) {
            delayTime = 30;
        } else if (retry <= 4) {
            delayTime = 60;
        } else {
            delayTime = 120;
        }
        return delayTime;
    }

    public static void logMessage(String message) {
        log(null, message);
    }

    /**
     * Null is ignored, and text that is not valid JSON is logged and not cached. pong, auth and
     * presence are never cached. Other messages replace the previous one with the same cmd, and
     * messages without a cmd all share one key.
     */
    public static void cacheMessage(String message) {
        if (message != null) {
            try {
                JSONObject msgObj = new JSONObject(message);
                final String cmd = msgObj.optString("cmd");
                if ("pong".equals(cmd) || "auth".equals(cmd) || "presence".equals(cmd)) {
                    return;
                }
                cachedMessages.put(cmd, message);
            } catch (final Exception e) {
                logMessage(e.getMessage());
            }
        }
    }
}
