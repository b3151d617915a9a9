/*
 * Click handler that starts an app download for the chosen device when deviceInfo, lastText and
 * lastName are all set, then closes the popup in either case.
 */
package com.hpplay.link;

import android.view.View;

import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

class InstallClickListener implements View.OnClickListener {
    final HpplayLinkActivity activity;

    InstallClickListener(HpplayLinkActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("HpplayLinkActivity", "--OnClickListener----hpplay_install_layuot----------");
        if (activity.deviceInfo != null && activity.lastText != null && activity.lastName != null) {
            AppManager.getInstance().downloadApp(activity.activity, activity.deviceInfo, activity.lastText, activity.lastName);
            // Marks the activity so that the next device-list refresh (message 9) calls
            // setPushResource once this device shows up again.
            activity.connected = true;
        }
        if (activity.popupWindow != null)
            activity.popupWindow.dismiss();
    }
}
