// Stand-in for BluetoothKit (com.inuker.bluetooth.library; not served; the app names it by obfuscated
// names, readable ones here): no Bluetooth device is reached here; a device found by a search.
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getAddress() {
        return device == null ? null : device.getAddress();
    }
}
