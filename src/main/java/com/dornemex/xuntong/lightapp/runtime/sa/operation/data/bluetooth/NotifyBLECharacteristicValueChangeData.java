/*
 * Names a device, service and characteristic, with a boolean state that defaults to false.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class NotifyBLECharacteristicValueChangeData implements IProguardKeeper {

    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public boolean state;

}
