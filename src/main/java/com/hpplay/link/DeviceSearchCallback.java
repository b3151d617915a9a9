/*
 * Relays search results to the activity. A loaded list goes straight to showDeviceList. A failure
 * posts message -4, which the handler turns into the no-device layout.
 */
package com.hpplay.link;

import com.hpplay.listener.AppListListener;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.Logger;

import java.util.List;

class DeviceSearchCallback implements AppListListener {
    final HpplayLinkActivity activity;

    DeviceSearchCallback(HpplayLinkActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onAppsLoaded(List<DeviceInfo2> list) {
        activity.showDeviceList(list);
    }


    @Override
    public void onLoadFailed() {
        Logger.warn("HpplayLinkActivity", "-----onNoneCastDeviceService------");
        // Skipped when handler is null, so a failure that arrives before the handler exists shows
        // nothing.
        if (activity.handler != null)
            activity.handler.sendEmptyMessage(-4);

    }
}
