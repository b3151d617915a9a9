package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.StartBluetoothDevicesDiscoveryData;

/**
 * bluetooth.startBluetoothDevicesDiscovery: the found devices come to the page as events.
 */
public class StartBluetoothDevicesDiscovery extends BleOperation<StartBluetoothDevicesDiscoveryData> {

    @Override
    protected void handleData(StartBluetoothDevicesDiscoveryData data) {
        if (data == null) {
            data = new StartBluetoothDevicesDiscoveryData();
        }
        bridge().startBluetoothDiscovery(mActivity, data.services, data.allowDuplicatesKey, data.interval, result());
    }
}
