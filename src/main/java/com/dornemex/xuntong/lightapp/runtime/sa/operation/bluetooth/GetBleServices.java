package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BLEDeviceData;

/**
 * bluetooth.getBLEDeviceServices
 */
public class GetBleServices extends BleOperation<BLEDeviceData> {

    @Override
    protected void handleData(BLEDeviceData data) {
        bridge().getBLEDeviceServices(mActivity, data, result());
    }
}
