package com.melvenix.android.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi state of the device.
 */
public class WifiUtils {

    /**
     * Whether the Wi-Fi radio is switched on (connected or not); false when there is no Wi-Fi.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
