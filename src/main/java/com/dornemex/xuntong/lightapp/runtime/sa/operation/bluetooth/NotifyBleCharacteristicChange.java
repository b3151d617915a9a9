package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.NotifyBLECharacteristicValueChangeData;

/**
 * bluetooth.notifyBLECharacteristicValueChange
 */
public class NotifyBleCharacteristicChange extends BleOperation<NotifyBLECharacteristicValueChangeData> {

    @Override
    protected void handleData(NotifyBLECharacteristicValueChangeData data) {
        bridge().notifyBLECharacteristicValueChange(mActivity, data, result());
    }
}
