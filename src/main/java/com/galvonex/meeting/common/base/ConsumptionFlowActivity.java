/*
 * Base activity that watches connectivity broadcasts for as long as it exists and, after a network
 * change that leaves Wi-Fi, asks WifiTipHelper to prompt the user. If the user cancels that
 * prompt, the subclass's onReconnect runs. wasConnected holds whether Wi-Fi was up at the last
 * check, so the prompt only follows a change away from Wi-Fi. onCreate resets the helper's static
 * prompt state, records the starting Wi-Fi state and registers the receiver; onDestroy unregisters
 * it.
 */
package com.galvonex.meeting.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.UUID;

public abstract class ConsumptionFlowActivity extends MelveNixFragmentActivity implements ReconnectCallback {

    /**
     * Random per-instance key passed to WifiTipHelper, so the changed-network prompt appears at
     * most once for this activity until the helper is reset.
     */
    private final String id = UUID.randomUUID().toString();

    private boolean wasConnected;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns before updating wasConnected, so broadcasts with no network, or during
            // finishing, leave the last known Wi-Fi state in place.
            if (!NetworkStateReceiver.isNetworkAvailable() || isFinishing()) {
                return;
            }
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                // Only a transition from Wi-Fi triggers the check; if Wi-Fi is still connected,
                // checkWifi confirms true at once and nothing happens.
                if (wasConnected) {
                    WifiTipHelper.checkWifi(ConsumptionFlowActivity.this, id, new WifiTipHelper.WifiConfirmCallback() {
                        @Override
                        public void onConfirm(boolean confirmed) {
                            if (!confirmed) {
                                onReconnect();
                            }
                        }
                    });
                }
                // Updated after the check, so the next broadcast compares against the state seen
                // now.
                wasConnected = CursorUtils.NetworkHelper.isWifiConnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper's state is static, so this also clears the shown-once flag that any other
        // screen had set.
        WifiTipHelper.reset();
        wasConnected = CursorUtils.NetworkHelper.isWifiConnected();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
