package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CloseBLEConnectionData;

/**
 * bluetooth.closeBLEConnection
 */
public class CloseBleConnection extends BleOperation<CloseBLEConnectionData> {

    @Override
    protected void handleData(CloseBLEConnectionData data) {
        bridge().closeBLEConnection(mActivity, data, result());
    }
}
