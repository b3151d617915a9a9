/*
 * Pairs a device id with a service id, the two keys for a characteristics lookup.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class GetBLEDeviceCharacteristicsData implements IProguardKeeper {

    public String deviceId;

    public String serviceId;

}
