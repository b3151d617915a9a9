// Stand-in for BluetoothKit (com.inuker.bluetooth.library; not served; the app names it by obfuscated
// names, readable ones here): no Bluetooth device is reached here; Bluetooth is unavailable and off: it cannot be opened, and every
// connection, read, write, notify, MTU request and search fails (Constants.REQUEST_FAILED).
package com.inuker.bluetooth.library;

import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

public class BluetoothClient {

    public BluetoothClient(Context context) {
        BluetoothContext.set(context);
    }

    /** Whether the device has Bluetooth at all. */
    public boolean isBleSupported() {
        return false;
    }

    public boolean isBluetoothOpened() {
        return false;
    }

    public boolean openBluetooth() {
        return false;
    }

    public boolean closeBluetooth() {
        return false;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
    }

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, null, response);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED, null);
        }
    }

    public void disconnect(String mac) {
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED, null);
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED);
        }
    }

    public void unnotify(String mac, UUID service, UUID character, BleWriteResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED);
        }
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        if (response != null) {
            response.onResponse(Constants.REQUEST_FAILED, null);
        }
    }

    public void search(SearchRequest request, SearchResponse response) {
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    public void stopSearch() {
    }
}
