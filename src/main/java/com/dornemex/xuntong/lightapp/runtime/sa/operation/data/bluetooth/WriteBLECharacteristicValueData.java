/*
 * Names a device, service and characteristic and carries the value to write as raw bytes.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class WriteBLECharacteristicValueData implements IProguardKeeper {

    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public byte[] value;

}
