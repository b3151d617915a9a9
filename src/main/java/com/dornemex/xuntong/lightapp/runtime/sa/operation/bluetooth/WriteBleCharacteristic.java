package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;

/**
 * bluetooth.writeBLECharacteristicValue
 */
public class WriteBleCharacteristic extends BleOperation<WriteBLECharacteristicValueData> {

    @Override
    protected void handleData(WriteBLECharacteristicValueData data) {
        bridge().writeBLECharacteristicValue(mActivity, data, result());
    }
}
