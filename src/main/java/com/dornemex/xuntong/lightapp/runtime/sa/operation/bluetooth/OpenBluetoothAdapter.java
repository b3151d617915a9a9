package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * bluetooth.openBluetoothAdapter: turns the adapter on for the page.
 */
public class OpenBluetoothAdapter extends BleOperation<IProguardKeeper> {

    @Override
    protected void handleData(IProguardKeeper data) {
        bridge().openBluetoothAdapter(mActivity, result());
    }
}
