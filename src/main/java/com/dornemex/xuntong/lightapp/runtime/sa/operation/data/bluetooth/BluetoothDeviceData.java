package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The devices of one device-found event, keyed by address.
 */
public class BluetoothDeviceData implements IProguardKeeper {
    public Map<String, BluetoothDeviceDetail> mDeviceMap = new LinkedHashMap<>();
}
