/*
 * Discovery options that default to an empty services array, duplicates allowed and a zero
 * interval.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class StartBluetoothDevicesDiscoveryData implements IProguardKeeper {
    public String[] services = new String[0];
    public boolean allowDuplicatesKey = true;
    public int interval = 0;
}
