/*
 * Handles the custom connect-delay action and the system time, date and time-zone change
 * broadcasts. Each one logs a message from a string resource through PushLogger.logMessage and
 * then calls PushLogger.login(). Other actions do nothing.
 */
package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hqy.yzj.R;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.networksdk.util.AppResources;

public class PushDelayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The constant is placed first in each comparison, so a null action matches no branch;
        // only a null intent needs the early return above.
        if ("com.melvenix.android.push.action.connet_delay".equals(intent.getAction())) {
            PushLogger.logMessage(AppResources.getString3(R.string.server_restart));
            PushLogger.login();
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            PushLogger.logMessage(AppResources.getString3(R.string.tips_server));
            PushLogger.login();
        } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            PushLogger.logMessage(AppResources.getString3(R.string.data_change));
            PushLogger.login();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            PushLogger.logMessage(AppResources.getString3(R.string.time_changed));
            PushLogger.login();
        }
    }
}
