/*
 * Lazily creates one shared BluetoothClient bound to the application context, with double-checked
 * locking on the class so concurrent first calls build only one client.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;
import com.melvenix.android.config.MelvenixApplication;

public class BluetoothClientProvider {
    private static BluetoothClient client;

    public static BluetoothClient getClient() {
        if (client == null) {
            synchronized (BluetoothClientProvider.class) {
                if (client == null) {
                    android.content.Context app = MelvenixApplication.getContext();
                    client = new BluetoothClient(app);
                }
            }
        }
        return client;
    }
}
