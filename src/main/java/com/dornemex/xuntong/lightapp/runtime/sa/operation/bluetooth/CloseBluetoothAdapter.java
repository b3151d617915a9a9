package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * bluetooth.closeBluetoothAdapter
 */
public class CloseBluetoothAdapter extends BleOperation<IProguardKeeper> {

    @Override
    protected void handleData(IProguardKeeper data) {
        bridge().closeBluetoothAdapter(mActivity, result());
    }
}
