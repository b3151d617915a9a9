/*
 * Background task that decides how to send content to the device in activity.deviceInfo. If the
 * activity has no handler, it cancels the push. A device whose channel contains "APK" is connected
 * directly and then given the push resource. Any other device has its remote app list loaded and
 * the package of the type -1 entry checked. Depending on that result and the display type, the
 * task then pushes the resource, starts mirroring, or posts message -5 to the handler.
 */
package com.hpplay.link;

import com.hpplay.model.ApkInfo;
import com.hpplay.listener.TaskCallback;
import com.hpplay.thread.CallbackTask;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;

import java.util.List;

class PushVideoTask extends CallbackTask {
    final HpplayLinkActivity activity;


    PushVideoTask(HpplayLinkActivity activity, TaskCallback listener, int i) {
        super(listener, i);
        this.activity = activity;
    }

    @Override
    public Object doWork() {
        try {
            // A null handler cancels the push at once, before any device work is done.
            if (this.activity.handler == null) {
                LinkManager.getInstance().cancelPush();
                return null;
            }

            if (this.activity.deviceInfo.getChannel() != null && this.activity.deviceInfo.getChannel().contains("APK")) {
                this.activity.linkManager.connectDevice(this.activity.deviceInfo, this.activity.mirrorCallback);
                Logger.debug("HpplayLinkActivity", "1~~~~~~~setLeboRemote~~~~~~" + LinkManager.getInstance().getDisplayType());
                this.activity.setPushResource();
                return null;
            }

            Logger.debug("HpplayLinkActivity", "----PUSH_VIDEO_TV--INSTALL_DEVICE--");
            AppManager appManager = AppManager.getInstance();
            appManager.loadRemoteApps(this.activity.getApplicationContext(), this.activity.deviceInfo);
            List<ApkInfo> apps = appManager.getApkList(this.activity.getApplicationContext());
            // The value stays -1 when no type -1 entry has both a URL and a package name; if there
            // are several, the last one in the list decides it.
            int installState = -1;

            for (int index = 0; index < apps.size(); ++index) {
                ApkInfo apk = apps.get(index);
                if (apk.getType() == -1) {
                    // The URL and package name are overwritten for each type -1 entry, so the
                    // activity keeps those of the last one.
                    this.activity.lastText = apk.getUrl();
                    this.activity.lastName = apk.getPackageName();
                    if (this.activity.lastText != null && this.activity.lastName != null) {
                        installState = appManager.checkAppInstalled(this.activity.lastName, apk.getVersionCode());
                    }
                }
            }

            Logger.debug("HpplayLinkActivity", LinkManager.getInstance().getDisplayType() + "----PUSH_VIDEO_TV--INSTALL_DEVICE~~~~" + installState);
            // Any install state other than 1 falls back to setPushResource. With 1, a display type
            // other than 1 or -1 (for example 2) starts mirroring, while 1 or -1 posts -5 to the
            // handler if it still exists.
            if (installState != 1) {
                this.activity.setPushResource();
            } else if (LinkManager.getInstance().getDisplayType() != 1 && LinkManager.getInstance().getDisplayType() != -1) {
                LinkManager.getInstance().startMirror(this.activity, this.activity.mirrorStateCallback);
            } else if (this.activity.handler != null) {
                this.activity.handler.sendEmptyMessage(-5);
            }
        } catch (Exception e) {
            // Any failure, such as a null deviceInfo or a failed app lookup, cancels the push
            // instead of leaving it pending.
            LinkManager.getInstance().cancelPush();
            e.printStackTrace();
        }

        return null;
    }
}
