package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CreateBLEConnectionData;

/**
 * bluetooth.createBLEConnection
 */
public class CreateBleConnection extends BleOperation<CreateBLEConnectionData> {

    @Override
    protected void handleData(CreateBLEConnectionData data) {
        bridge().createBLEConnection(mActivity, data, result());
    }
}
