/*
 * Carries the device id for a create-connection request, as a single public string.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class CreateBLEConnectionData implements IProguardKeeper {
    public String deviceId;
}
