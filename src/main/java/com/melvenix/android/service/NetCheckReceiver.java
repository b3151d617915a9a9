package com.melvenix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvenix.android.config.SessionConfig;

/**
 * Connectivity receiver (registered at runtime by MelvenixApplication): records the new network
 * type in SessionConfig and marks the network as changed.
 */
public class NetCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            SessionConfig.setWifiConnected(false);
            SessionConfig.setNetworkType("none");
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            SessionConfig.setNetworkType("wifi");
        } else {
            SessionConfig.setWifiConnected(false);
            SessionConfig.setNetworkType("mobile");
        }
        SessionConfig.setNetworkChanged(true);
    }
}
