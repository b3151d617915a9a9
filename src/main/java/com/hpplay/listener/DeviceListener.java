/*
 * Callbacks for a newly added device, given as a Marker, and a changed channel count.
 */
package com.hpplay.listener;

public interface DeviceListener {
    void onDeviceAdded(Marker info);

    void onChannelChanged(int count);
}
