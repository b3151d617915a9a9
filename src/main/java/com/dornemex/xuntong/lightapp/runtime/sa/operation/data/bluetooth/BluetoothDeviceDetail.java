package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.galvonex.request.IProguardKeeper;

/**
 * A device found by a scan: the device, its signal strength and its advertising data.
 */
public class BluetoothDeviceDetail implements IProguardKeeper {
    public BluetoothDevice device;
    public int RSSI;
    public byte[] advertisData;
}
