/*
 * Lazily created singleton that stops all download tasks through the download task builder when
 * the device is on Wi-Fi; on other networks checkAndSync does nothing.
 */
package com.galvonex.sync;

import android.content.Context;

import com.melvenix.android.remote.DownloadTaskBuilder;
import com.galvonex.common.util.NetworkUtils;

/**
 * 同步manager类
 */
public class SyncManager {
    private static SyncManager instance = null;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet, and the
        // inner check keeps two racing threads from both creating one.
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * WiFi 网络下调用 DownloadTaskBuilder 的 stopAll
     */
    public void checkAndSync(Context context) {
        Context cxt = context.getApplicationContext();
        boolean isWifi = NetworkUtils.isWifiConnected(cxt);
        if (isWifi) {
            DownloadTaskBuilder.getInstance().stopAll();
        }
    }
}
