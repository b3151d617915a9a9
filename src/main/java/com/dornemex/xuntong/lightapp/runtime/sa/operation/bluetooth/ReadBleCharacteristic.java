package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.ReadBLECharacteristicValueData;

/**
 * bluetooth.readBLECharacteristicValue: the value comes to the page as a value-change event.
 */
public class ReadBleCharacteristic extends BleOperation<ReadBLECharacteristicValueData> {

    @Override
    protected void handleData(ReadBLECharacteristicValueData data) {
        bridge().readBLECharacteristicValue(mActivity, data, result());
    }
}
