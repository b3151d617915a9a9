/*
 * Empty type passed as the device argument of DeviceListener.onDeviceAdded.
 */
package com.hpplay.listener;

public interface Marker {
}
