/*
 * Device-selection callback for HpplayLinkActivity. It turns the selection type into a display
 * type on the LinkManager singleton, stores the chosen device on the activity and then starts the
 * activity's push task.
 */
package com.hpplay.link;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.listener.AppCallback;

class LinkDeviceSelectListener implements AppCallback {
    final HpplayLinkActivity activity;


    LinkDeviceSelectListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppFound(DeviceInfo2 device, int type) {
        // Only type 1 gives display type 1; any other value, for example 0, gives display type 2.
        if (type == 1) {
            LinkManager.getInstance().setDisplayType(1);
        } else {
            LinkManager.getInstance().setDisplayType(2);
        }

        // PushVideoTask reads activity.deviceInfo, so the device is stored before the push is
        // started.
        this.activity.deviceInfo = device;
        this.activity.startPushTask();
    }
}
