/*
 * Carries the device id for a close-connection request, as a single public string.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class CloseBLEConnectionData implements IProguardKeeper {

    public String deviceId;

}
