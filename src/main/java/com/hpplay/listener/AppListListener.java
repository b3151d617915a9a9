/*
 * Callback pair reporting either a loaded list of device records or a failed load.
 */
package com.hpplay.listener;

import java.util.List;

import com.hpplay.model.DeviceInfo2;

public interface AppListListener {

    void onAppsLoaded(List<DeviceInfo2> apps);

    void onLoadFailed();
}
