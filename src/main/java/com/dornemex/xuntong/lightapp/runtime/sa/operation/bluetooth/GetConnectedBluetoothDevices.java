package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetConnectedBluetoothDeviceData;

/**
 * bluetooth.getConnectedBluetoothDevices
 */
public class GetConnectedBluetoothDevices extends BleOperation<GetConnectedBluetoothDeviceData> {

    @Override
    protected void handleData(GetConnectedBluetoothDeviceData data) {
        bridge().getConnectedBluetoothDevices(mActivity, data, result());
    }
}
