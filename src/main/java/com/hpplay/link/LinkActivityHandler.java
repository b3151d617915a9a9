/*
 * Handler on the given looper that carries out UI and push work for the activity, keyed on
 * message.what. Negative codes come from the activity's callbacks and receiver: dismiss the popup,
 * show the push dialog, show the no-device layout, or forward the mirror state. Code 7 connects
 * and pushes, 8 shows an error toast, and 9 refreshes the device views. Unknown codes are ignored.
 */
package com.hpplay.link;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.hpplay.model.DeviceInfo2;
import com.hpplay.util.Logger;

import java.util.Iterator;

class LinkActivityHandler extends Handler {
    final HpplayLinkActivity activity;

    LinkActivityHandler(HpplayLinkActivity activity1, Looper looper) {
        super(looper);
        activity = activity1;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case -6:
                try {
                    if (activity.popupWindow != null) {
                        activity.popupWindow.dismiss();
                        // Cleared as well as dismissed, so a later -6 or click finds no window.
                        activity.popupWindow = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -5:
                activity.showPushDialog();
                break;
            case -4:
                if (activity.seacherDeviceLayout != null && activity.notSeachDeviceLayout != null) {
                    activity.seacherDeviceLayout.setVisibility(View.GONE);
                    activity.notSeachDeviceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case -3:
                // pendingState is read when this message is handled, not when it was posted.
                if (activity.mirrorFragment != null)
                    activity.mirrorFragment.setConnectState(activity.pendingState);
                break;

            case 7:
                Logger.debug("HpplayLinkActivity", "----PUSH_VIDEO_TV----" + LinkManager.getInstance().getDisplayType());
                try {
                    // connectDevice returns early if the same host and name are already connected,
                    // so a repeated 7 does not reconnect.
                    LinkManager.getInstance().connectDevice(activity.deviceInfo, activity.mirrorCallback);
                    // A positive connectState is passed as the start second of the video push;
                    // otherwise the media is pushed from 0.
                    if (activity.connectState > 0) {
                        activity.linkManager.pushVideo(new PushResultCallback(this), 0, activity.playUrl, activity.connectState, activity.mediaType);
                    } else {
                        activity.linkManager.pushMedia(new PushRetryCallback(this), 0, activity.playUrl, activity.mediaType);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                activity.showToast("推送视频地址错误");
                break;
            case 9:
                try {
                    if (activity.seachingDeviceLayout != null && activity.deviceLayout != null) {
                        Logger.debug("HpplayLinkActivity", "------SEARCH_PUSH_DEVICE_POPWINDOW-------" + LinkManager.getInstance().getDevices().size());
                        activity.deviceLayout.setVisibility(View.VISIBLE);
                        activity.seachingDeviceLayout.setVisibility(View.GONE);
                    }
                    if (activity.videoFragment != null && activity.mirrorFragment != null) {
                        activity.videoFragment.setDevices(activity.devices, false);
                        activity.mirrorFragment.updateDevices(activity.devices, false);
                    }
                    if (activity.pagerAdapter != null) {
                        activity.pagerAdapter.notifyDataSetChanged();
                    }
                    // Runs once per install click. The flag is cleared first, then setPushResource
                    // is called only if the list holds a device with the same host as deviceInfo.
                    if (activity.connected) {
                        activity.connected = false;
                        Iterator iterator = activity.devices.iterator();
                        while (iterator.hasNext()) {
                            DeviceInfo2 device = (DeviceInfo2) iterator.next();
                            if (device.getHost().equals(activity.deviceInfo.getHost())) {
                                activity.setPushResource();
                                break;
                            }
                        }
                    }

                } catch (Exception e) {
                    // A null deviceInfo or host throws inside the loop and is only printed.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
