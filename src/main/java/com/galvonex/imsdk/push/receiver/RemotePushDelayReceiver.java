package com.galvonex.imsdk.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.imsdk.R;
import com.galvonex.imsdk.push.PushLogger;
import com.galvonex.networksdk.util.AppResources;

public class RemotePushDelayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if ("com.melvenix.android.push.action.connet_delay".equals(intent.getAction())) {
            PushLogger.showNotice(AppResources.getString3(R.string.server_restart));
            PushLogger.reconnect();
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            PushLogger.showNotice(AppResources.getString3(R.string.tips_server));
            PushLogger.reconnect();
        } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            PushLogger.showNotice(AppResources.getString3(R.string.data_change));
            PushLogger.reconnect();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            PushLogger.showNotice(AppResources.getString3(R.string.time_changed));
            PushLogger.reconnect();
        }
    }
}
