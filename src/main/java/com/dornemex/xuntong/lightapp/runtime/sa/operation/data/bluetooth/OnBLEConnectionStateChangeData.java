package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * A BLE device connected or lost, for the page's connection-state event.
 */
public class OnBLEConnectionStateChangeData implements IProguardKeeper {
    public String deviceId;
    public boolean connected;
}
