// Stand-in for BluetoothKit (com.inuker.bluetooth.library; not served; the app names it by obfuscated
// names, readable ones here): no Bluetooth device is reached here; told when Bluetooth is switched on or off.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
