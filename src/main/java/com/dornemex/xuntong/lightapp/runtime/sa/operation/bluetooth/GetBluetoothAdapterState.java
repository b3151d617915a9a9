package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * bluetooth.getBluetoothAdapterState
 */
public class GetBluetoothAdapterState extends BleOperation<IProguardKeeper> {

    @Override
    protected void handleData(IProguardKeeper data) {
        bridge().getBluetoothAdapterState(mActivity, result());
    }
}
