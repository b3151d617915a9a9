/*
 * Holds just the id of one Bluetooth LE device, as a public string field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class BLEDeviceData implements IProguardKeeper {

    public String deviceId;

}
