// Stand-in for BluetoothKit (com.inuker.bluetooth.library; not served; the app names it by obfuscated
// names, readable ones here): no Bluetooth device is reached here; the result of a request.
package com.inuker.bluetooth.library.connect.response;



public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
