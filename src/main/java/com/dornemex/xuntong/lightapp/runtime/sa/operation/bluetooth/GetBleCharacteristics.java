package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetBLEDeviceCharacteristicsData;

/**
 * bluetooth.getBLEDeviceCharacteristics
 */
public class GetBleCharacteristics extends BleOperation<GetBLEDeviceCharacteristicsData> {

    @Override
    protected void handleData(GetBLEDeviceCharacteristicsData data) {
        bridge().getBLEDeviceCharacteristics(mActivity, data, result());
    }
}
