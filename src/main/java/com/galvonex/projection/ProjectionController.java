/*
 * Presents screen mirroring to devices found by a Wi-Fi search, using the shared LinkManager
 * singleton to search, connect and mirror. toggleConnect flips the scanning flag, checks the
 * network type, and then either starts a search or tears everything down. Search results go to the
 * view, and the device being mirrored is marked as connected. selectDevice drops the current link,
 * connects to the chosen device and starts mirroring at once. After that, the mirroring listener
 * drives view state, the status-bar notification, message receipt and bus events. The connecting
 * and wasConnected flags are shared between selectDevice and that listener so a device switch can
 * be told apart from a real end of projection.
 */
package com.galvonex.projection;

import android.app.Activity;
import android.content.Context;

import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;

import java.util.HashMap;
import java.util.List;

public class ProjectionController implements ProjectionContract.Presenter {

    /**
     * Milliseconds since the epoch when the mirroring listener last marked a device connected. It
     * is static, so it is shared by all presenters, and it stays 0 until the first connection.
     */
    public  static long connectedAt = 0;
    /**
     * The same singleton that LinkManager.getInstance() returns, taken once here. Some methods
     * call getInstance() again instead of using this field.
     */
    private final com.hpplay.link.LinkManager linkManager;
    /**
     * The latest list from onAppsLoaded. It is null until the first search result arrives, and
     * updateConnectedDevice iterates it.
     */
    private List<com.hpplay.model.DeviceInfo2> devices;
    private ProjectionContract.View2 view;
    private Context context;
    /**
     * Each toggleConnect call inverts this flag through toggleScanning. isConnected returns it.
     */
    private boolean scanning = false;
    /**
     * Set in selectDevice before a new link is requested. The onPlayStop callback skips its reset path
     * while this or wasConnected is true.
     */
    private boolean connecting = false;
    /**
     * True when selectDevice found mirroring already running before the switch. Together with
     * connecting, it makes onPlayStop skip its reset path.
     */
    private boolean wasConnected = false;
    /**
     * Name of the last selected device. onPlayStop puts it in the disconnect tracking parameters.
     */
    private String deviceName = "";

    public ProjectionController(ProjectionContract.View2 view, Context context) {
        this.view = view;
        this.context = context;
        linkManager = com.hpplay.link.LinkManager.getInstance();
    }

    /**
     * 更新连接设备
     */
    private void updateConnectedDevice() {
        // Runs only while mirroring. It compares each listed device's host with the link manager's
        // current device and reports matches as CONNECTED. For example, with three devices where
        // the second has the mirrored host, only the second is reported.
        if (com.hpplay.link.LinkManager.getInstance().isMirroring()) {
            for (com.hpplay.model.DeviceInfo2 device : devices) {
                if (linkManager.getDevice() != null &&
                        device.getHost().equals(linkManager.getDevice().getHost())) {
                    view.onDeviceStateChanged(
                            device, ProjectionState2.CONNECTED);
                }
            }
        }
    }

    /**
     * 设置开始或停止搜索
     */
    private void toggleScanning() {
        // Each call inverts the flag, so two calls return it to where it started. The view's
        // search indicator follows the new value.
        scanning = !scanning;
        view.showSearchState(scanning);
    }

    /**
     * Casts context to Activity, so the presenter must be built with an Activity for mirroring and
     * for the UI-thread hop in onPlayError.
     */
    private void startMirroring(final com.hpplay.model.DeviceInfo2 device) {
        // The callbacks below close over device, so every state they report applies to the device
        // this mirroring was started for.
        linkManager.startMirror((Activity) context, new com.hpplay.listener.PlayListener() {
            @Override
            public void onPlayPause() {
                // Clears connecting so a later onPlayStop is no longer held back by the switch
                // flag. It then reports the device as not connected and shows a mirroring-failed
                // toast.
                connecting = false;
                view.onDeviceStateChanged(device, ProjectionState2.NO_CONNECT);
                view.showToast("镜像失败");
            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayStop() {
                // The view is reset to NO_CONNECT on every stop; only the steps after this depend
                // on the flags.
                view.onDeviceStateChanged(device, ProjectionState2.NO_CONNECT);

                // A stop reported during a device switch skips the reset. Without this check it
                // would clear the list, restore message receipt and post a DisconnectEvent while
                // the new link is still being set up.
                if (!connecting && !wasConnected) {
                    // On first use a one-time dialog replaces the toast, and the flag is then
                    // cleared so later stops show only the toast.
                    if (AppSettings.isFinishFirstUseProjection()) {
                        view.showConfirmDialog(CursorUtils.getStringById(R.string.projection_finish_first_use_tip));
                        AppSettings.setFinishFirstUseProjection(false);
                    } else {
                        view.showToast("投屏已结束");
                    }
                    // Removes the ongoing notification that showProjectionNotification posts under
                    // id 10.
                    ProjectionNotifications.clearNotification(context, 10);
                    if(view != null){
                        view.clearDevices();
                        final HashMap<String, String> params = new HashMap<String, String>();
                        params.put(CursorUtils.getStringById(R.string.projection_device),deviceName);
                        params.put(CursorUtils.getStringById(R.string.projection_time), DateUtils.getCurrentDateTime().toString());
                        TrackUtils.reportSimple("projective_detail_disconnect");
                    }
                    UserPrefs.setEnableReceiveMsg(true);//打开消息接收
                    // Other components learn through this bus event, delivered on the main thread,
                    // that projection has ended.
                    BusProvider.postToMainThread(new DisconnectEvent());
                }
            }

            @Override
            public void onPlayError() {
                // Clears both switch flags so any later onPlayStop runs the full reset path.
                connecting = false;
                wasConnected = false;

                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The notification text reads the link manager's current device name, so a
                        // device must already be set at this point.
                        ProjectionNotifications.showProjectionNotification();

                        if (AppSettings.isFirstUseProjection()) {
                            view.showConfirmDialog(CursorUtils.getStringById(R.string.projection_first_use_tip));
                            AppSettings.setFirstUseProjection(false);
                        } else {
                            view.showToast("投屏已启动");
                        }
                        view.onDeviceStateChanged(device, ProjectionState2.CONNECTED);
                        // Stores this session's start time in the shared static field.
                        connectedAt = System.currentTimeMillis();
                    }
                });
                // Message receipt is turned off while projecting and turned back on in onPlayStop.
                UserPrefs.setEnableReceiveMsg(false);
                // The ProjectionState event on the main thread tells other components that
                // projection is active.
                BusProvider.postToMainThread(new ProjectionState());
            }

        });
    }

    @Override
    public void start() {
    }

    @Override
    public void selectDevice(final com.hpplay.model.DeviceInfo2 device) {

        // Picking the device that is already being mirrored only opens the connected screen. This
        // depends on DeviceInfo2.equals matching the link manager's current device.
        if (device.equals(linkManager.getDevice()) &&
                linkManager.isMirroring()) {
            ProjectionConnectedActivity.start(context);
        } else {
            // Both flags are set before the link calls below, so an onPlayStop arriving meanwhile skips the
            // reset path.
            connecting = true;
            wasConnected = linkManager.isMirroring();
            // The old link is torn down in order, mirror first and then connection, before the new
            // connect. Search is left running.
            linkManager.stopMirror();
            linkManager.disconnect();
            // The view shows CONNECTING right away. Only the failure callbacks below and the
            // mirroring listener change it afterwards.
            view.onDeviceStateChanged(device, ProjectionState2.CONNECTING);
            deviceName = device.getDeviceName();
            // Each failure callback calls toggleConnect and then marks the device NO_CONNECT. For
            // example, with scanning true, the toggle turns it false and disconnect runs.
            linkManager.connectDevice(device, new com.hpplay.listener.ConnectListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                    view.showToast("连接错误");
                    toggleConnect();
                    view.onDeviceStateChanged(device, ProjectionState2.NO_CONNECT);
                }

                @Override
                public void onConnectFailed() {
                    view.showToast("连接被抢占");
                    toggleConnect();
                    view.onDeviceStateChanged(device, ProjectionState2.NO_CONNECT);
                }

                @Override
                public void onConnectTimeout() {
                    view.showToast("与指定并已经连接的设备断开了连接");
                    toggleConnect();
                    view.onDeviceStateChanged(device, ProjectionState2.NO_CONNECT);
                }
            });
            // Mirroring is requested right after connectDevice, without waiting for onConnected.
            startMirroring(device);
        }
    }

    @Override
    public boolean isConnected() {
        return scanning;
    }

    @Override
    public void toggleConnect() {
        // The flip happens first, so the branches below see the new value. For example, when
        // scanning is false it becomes true and, on Wi-Fi, a search starts.
        toggleScanning();
        String networkType = OsInfo.getNetworkType(context);
        // Any type other than the exact string "WIFI", including null, shows a toast and
        // disconnects whatever the scanning value is.
        if(!"WIFI".equals(networkType)){
            view.showToast(CursorUtils.getStringById(R.string.not_connect_wifi));
            disconnect();
        }else if (scanning) {
            linkManager.startSearch(context, new com.hpplay.listener.AppListListener() {
                @Override
                public void onLoadFailed() {
                    // Toggles again, which turns scanning back off, before showing the no-devices
                    // toast.
                    toggleConnect();

                    view.showToast(CursorUtils.getStringById(R.string.not_find_devices));
                }

                @Override
                public void onAppsLoaded(List<com.hpplay.model.DeviceInfo2> list) {
                    // Each result replaces the stored list before the mirrored device is marked.
                    devices = list;
                    view.showDevices(devices);
                    updateConnectedDevice();
                }
            });
        } else {
            disconnect();
        }
    }

    @Override
    public void disconnect() {
        // Stops mirroring, then search, then the connection, and empties the view's list. The
        // scanning flag is left unchanged.
        linkManager.stopMirror();
        linkManager.stopSearch();
        linkManager.disconnect();
        view.clearDevices();
    }

    @Override
    public void startSearch() {
        // The search restarts only when isMirroring() is true; otherwise nothing happens.
        if(com.hpplay.link.LinkManager.getInstance().isMirroring()){
            // This toggle flips scanning, so whether search starts or stops depends on the current
            // flag.
            toggleConnect();
        }
    }

    @Override
    public void handleResult(boolean state) {

    }

}
