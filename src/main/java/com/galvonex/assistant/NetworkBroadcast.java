/*
 * Turns two broadcast actions into network-availability callbacks. The state-change action reports
 * the current availability from a shared network-state check, the connect-success action reports
 * available directly, and any other action is ignored.
 */
package com.galvonex.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;

public class NetworkBroadcast extends BroadcastReceiver {

    private NetworkStateListener listener;

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean networkAvailable);
    }

    public NetworkBroadcast(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals accepts a null action, which then matches neither branch.
        if (TextUtils.equals(intent.getAction(), "com.dornemex.xt.net_state")) {
            listener.onNetworkStateChanged(NetworkStateReceiver.isNetworkAvailable());
        } else if (TextUtils.equals(intent.getAction(), "com.dornemex.network.connect.success")) {
            listener.onNetworkStateChanged(true);
        }
    }
}
