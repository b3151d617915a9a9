package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * A characteristic's new value, for the page's value-change event.
 */
public class OnBLECharacteristicValueChangeData implements IProguardKeeper {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public byte[] value;
}
