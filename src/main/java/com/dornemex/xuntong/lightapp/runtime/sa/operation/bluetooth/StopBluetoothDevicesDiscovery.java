package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * bluetooth.stopBluetoothDevicesDiscovery
 */
public class StopBluetoothDevicesDiscovery extends BleOperation<IProguardKeeper> {

    @Override
    protected void handleData(IProguardKeeper data) {
        bridge().stopBluetoothDiscovery(mActivity, result());
    }
}
