/*
 * Holds one array of service strings, which stays null unless a caller sets it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

public class GetConnectedBluetoothDeviceData implements IProguardKeeper {

    /*需要查找的服务的uuid列表*/
    public String[] services;
}
