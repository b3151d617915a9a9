/*
 * Names a device, service and characteristic and carries the content to write as a string.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class WriteBluetoothDeviceData implements IProguardKeeper {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public String content;
}
