/*
 * Groups device, service and characteristic ids with a string content to print over Bluetooth LE.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class BlePrintData implements IProguardKeeper {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public String content;
}
