/*
 * Receives the custom ping action, the custom pong action and the system time, date and time-zone
 * change broadcasts. The ping action and the three clock changes each log a tag and call
 * PushLogger.heartbeat(). The pong action calls PushLogger.logout() and then login(). Any other
 * action, a null intent or a null action is ignored.
 */
package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.imsdk.push.PushLogger;

public class PingReceiver extends BroadcastReceiver {

    public PingReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This guard is needed because the branches below call equals on getAction(), which would
        // throw NullPointerException on a null action.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals("com.melvenix.android.push.action.ping")) { //ping延时
            PushLogger.log("PingReceiver", "ACTION_PING_DELAY");
            PushLogger.heartbeat();
        } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)) { //系统时间改变
            PushLogger.log("PingReceiver", "ACTION_TIME_CHANGED");
            PushLogger.heartbeat();
        } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED)) { //日期改变
            PushLogger.log("PingReceiver", "ACTION_DATE_CHANGED");
            PushLogger.heartbeat();
        } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) { // 时区改变
            PushLogger.log("PingReceiver", "ACTION_TIMEZONE_CHANGED");
            PushLogger.heartbeat();
        } else if (intent.getAction().equals("com.melvenix.android.push.action.pong")) { //pong延时
            PushLogger.log("PingReceiver", "ACTION_PONG_DELAY");
            // Pong is the only case here that calls logout followed by login instead of heartbeat.
            PushLogger.logout();
            PushLogger.login();
        }
    }
}
