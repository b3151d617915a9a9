package com.dornemex.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.account.register.AccountChecks;
import com.melvenix.android.util.WifiSignManager;

/**
 * Follows the connectivity broadcasts, so the screens can ask whether the network is up without
 * asking the system each time, and tells the screens of each change ("com.dornemex.xt.net_state").
 * Until the first broadcast the system is asked. A Wi-Fi connection starts the Wi-Fi auto sign.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static volatile Boolean networkAvailable;

    public static boolean isNetworkAvailable() {
        Boolean available = networkAvailable;
        if (available == null) {
            return CursorUtils.NetworkHelper.isNetworkAvailable();
        }
        return available;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        networkAvailable = info != null && info.isConnected();
        context.sendBroadcast(new Intent("com.dornemex.xt.net_state"));
        if (networkAvailable && info.getType() == ConnectivityManager.TYPE_WIFI && AccountChecks.isLoggedIn()) {
            WifiSignManager.autoSign(context);
        }
    }
}
