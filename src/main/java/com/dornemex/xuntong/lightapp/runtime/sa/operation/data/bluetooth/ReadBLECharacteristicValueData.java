/*
 * Names the device, service and characteristic that a read request targets, all as strings.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class ReadBLECharacteristicValueData implements IProguardKeeper {

    public String deviceId;
    public String serviceId;
    public String characteristicId;

}
