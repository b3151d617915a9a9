/*
 * Reports connection changes: IMServiceProxy passes 0 on connect and 1 on disconnect.
 */
package com.galvonex.imsdk.service;

public interface ConnectionCallback {

    void onConnectionChanged(int type);

}
