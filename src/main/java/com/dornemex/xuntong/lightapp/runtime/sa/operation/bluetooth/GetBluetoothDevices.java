package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * bluetooth.getBluetoothDevices: the devices found since discovery started.
 */
public class GetBluetoothDevices extends BleOperation<IProguardKeeper> {

    @Override
    protected void handleData(IProguardKeeper data) {
        bridge().getBluetoothDevices(mActivity, result());
    }
}
