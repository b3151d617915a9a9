package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * The state of a classic Bluetooth connection, with a message about it.
 */
public class OnBluetoothConnectionStateChangeData implements IProguardKeeper {
    public int state;
    public String extraMsg;
}
