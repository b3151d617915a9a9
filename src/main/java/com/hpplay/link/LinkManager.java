/*
 * Process-wide singleton that checks an app key before enabling cast features, then coordinates
 * search, connection, push and screen mirroring. init compares the key with a token built from the
 * package name and sets invalid; while invalid, most operations return early and the getters
 * return null. Only one device is connected at a time: connectDevice tears down the previous
 * connection through disconnect before handing the new device to the LinkConnectControl pusher.
 * Push calls stop any running mirror first. Mirroring needs Lollipop or later and goes through a
 * lazily created MirrorManager.
 */
package com.hpplay.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.airplay.AirPlaySession;
import com.hpplay.discovery.DeviceBrowser;
import com.hpplay.listener.AppListListener;
import com.hpplay.listener.ConnectListener;
import com.hpplay.listener.DeviceListener;
import com.hpplay.listener.Marker;
import com.hpplay.listener.PlayListener;
import com.hpplay.listener.StateListener;
import com.hpplay.listener.TaskCallback;
import com.hpplay.mirr.MirrorManager;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.thread.ThreadPoolManager;
import com.hpplay.util.AppManager;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

import java.util.List;

public class LinkManager {

    private static LinkManager instance;
    private Context mContext;
    private DeviceBrowser searcher;
    /**
     * Currently connected device; null until connectDevice runs and again after disconnect.
     */
    DeviceInfo2 device;
    private MirrorManager mirrorManager;
    /**
     * disconnect releases it and sets it to null; connectDevice fetches it again from
     * LinkConnectControl.
     */
    private LinkConnectControl pusher = LinkConnectControl.getInstance();
    private StateListener callback;
    private int displayType = -1;
    /**
     * True until init accepts the app key; a rejected or missing key keeps it true.
     */
    private boolean invalid = true;
    /**
     * When set, mirror start and push first submit a StartAirPlayTask through queryPlayState.
     */
    boolean pending = false;
    AirPlaySession airplayManager;
    private DeviceListener listener;

    /**
     * Created on first use; synchronized so that concurrent first calls still get a single
     * instance.
     */
    public static synchronized LinkManager getInstance() {
        if (instance == null) {
            instance = new LinkManager();
        }
        return instance;
    }

    /**
     * Runs the task on the thread pool and returns at once; any result goes to callback.
     */
    public synchronized void queryPlayState(final TaskCallback callback, final int timeout) {
        ThreadPoolManager.execute(new StartAirPlayTask(this,callback,timeout));

    }

    public synchronized void queryDevice(final TaskCallback callback, final int timeout) {
        ThreadPoolManager.execute(new StopAirPlayTask(this,callback,timeout));

    }

    public synchronized void notifyListener(Marker marker) {
        if (listener != null)
            listener.onDeviceAdded(marker);

    }

    public synchronized void onMirrorResult(int requestCode, int resultCode, Intent data) {
        if (invalid)
            return;
        // Returns on any SDK below Lollipop, and also when the model string contains the fixed
        // vendor name and the SDK is below KitKat watch.
        if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        // Only request code 1 with RESULT_OK and non-null data reaches the mirror manager, and
        // only while a device is connected.
        if (device != null && requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && mirrorManager != null && data != null) {
                mirrorManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public synchronized void stopMirror() {
        if (invalid)
            return;
        if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if (device != null && SystemUtil.mirroring) {
            // Created only so that closeRecord can be called when mirroring is flagged but no
            // manager exists; it is dropped right after.
            if (mirrorManager == null) {
                mirrorManager = new MirrorManager();
            }
            mirrorManager.closeRecord();
            mirrorManager = null;
        }
    }


    public synchronized void startMirror(Activity activity, PlayListener callback) {
        if (invalid)
            return;
        if (Build.MODEL.contains("HUAWEI") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            return;
        // Also refuses while SystemUtil.mirroring is already set, so a second start is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || SystemUtil.mirroring)
            return;
        if (device == null)
            return;
        if (pending) {
            queryPlayState(null, 0);
        }
        if (mirrorManager == null) {
            mirrorManager = new MirrorManager();
        }
        mirrorManager.openRecord(activity, device, callback);

    }

    public synchronized void startSearch(Context context, AppListListener listener) {
        if (context == null)
            return;
        // The application context is stored before the key check, so it is set even while invalid.
        mContext = context.getApplicationContext();
        if (invalid)
            return;
        // Needs either a connected Wi-Fi network or an enabled hotspot; otherwise nothing happens
        // and no listener is called.
        if (!SystemUtil.isWifiConnected(mContext) && !SystemUtil.isWifiApEnabled((WifiManager) context.getSystemService(Context.WIFI_SERVICE)))
            return;
        // With AppManager.enabled, the cached queue answers at once: the listener gets the list,
        // or onLoadFailed if the queue is empty. Without a listener, one of two broadcasts is
        // sent, chosen by whether the queue is empty.
        if (AppManager.enabled) {
            if (listener != null) {
                if (AppManager.getInstance().getQueue().size() > 0) {
                    listener.onAppsLoaded(AppManager.getInstance().getQueue());
                } else {
                    listener.onLoadFailed();
                }
            } else {
                SystemUtil.sendBroadcast2(AppManager.getInstance().getQueue().size() > 0 ? "com.hpplaysdk.happycast.UPDATE_DEVICE" : "com.hpplaysdk.happycast.notedevice");
            }
        } else {
            // The browser is created once with the first listener; later listeners are not used
            // until stopSearch clears it.
            if (searcher == null) {
                searcher = new DeviceBrowser(context, listener);
            }
            searcher.search();
        }
    }

    public synchronized void stopSearch() {
        if (invalid)
            return;
        if (searcher != null) {
            searcher.stopSearch();
            searcher = null;
        }
    }

    public void setDebug(boolean debug) {
        Logger.setEnabled(debug);
    }

    public synchronized void connectDevice(DeviceInfo2 device, ConnectListener listener) {
        if (invalid)
            return;
        if (device == null)
            return;
        // Same host and same device name means already connected, so nothing is torn down or
        // reopened.
        if (this.device != null && this.device.getHost().equals(device.getHost()) && this.device.getDeviceName().equals(device.getDeviceName()))
            return;
        // Drops the previous device, mirror and pusher before the new connection is made.
        disconnect();
        if (pusher == null) {
            pusher = LinkConnectControl.getInstance();
        }
        // The device is recorded before the connection result is known.
        this.device = device;
        pusher.connectDevice(mContext, device, listener);
    }



    /**
     * Same as pushVideo with a start second of 0.
     */
    public void pushMedia(final TaskCallback callback, int timeout, String url, int type) {
        pushVideo(callback, timeout, url, 0, type);
    }

    public synchronized void pushVideo(final TaskCallback callback, int timeout, String url, int second, int type) {
        if (invalid)
            return;
        if (pusher == null) {
            return;
        }
        // Mirroring and pushing exclude each other, so a running mirror is stopped first.
        if (SystemUtil.mirroring) {
            stopMirror();
        }
        if (pending) {
            queryPlayState(null, 0);
        }
        // Type 5 takes the music path only when the pusher supports it; every other case plays as
        // video.
        if (type == 5 && pusher.hasMusicPush()) {
            pusher.playMusic(callback, timeout, url, second);
        } else {
            pusher.playVideo(callback, timeout, url, second);
        }

    }



    public synchronized void stopPush(final TaskCallback callback, int timeout) {
        if (invalid)
            return;
        if (pusher != null)
            pusher.stopVideo(callback, timeout);
    }

    public synchronized void disconnect() {
        if (invalid)
            return;
        // Search is stopped unless the context is known and passes isHappyCastPackage.
        if (mContext == null || !SystemUtil.isHappyCastPackage(mContext)) {
            stopSearch();
        }
        if (device != null && SystemUtil.mirroring) {
            stopMirror();
        }
        // Submits StopAirPlayTask when an AirPlay session exists or pending is set.
        if (airplayManager != null || pending)
            queryDevice(null, 0);
        device = null;
        callback=null;
        if (pusher != null) {
            // After release the pusher is null, so pushes return early until connectDevice runs
            // again.
            pusher.release();
            pusher = null;
        }
    }


    public Context getContext() {
        return invalid ?null:mContext;
    }

    public List<DeviceInfo2> getDevices() {
        return invalid ?null:AppManager.getInstance().getQueue();
    }

    public DeviceInfo2 getDevice() {
        return invalid?null:device;
    }

    /**
     * The listener of the current connection, or null while invalid or unconnected.
     */
    public ConnectListener getConnectListener() {
        return invalid || pusher == null ? null : pusher.getConnectCallback();
    }

    /**
     * Gives up a push that cannot go on: the receiver is told to stop playing.
     */
    public void cancelPush() {
        stopPush(null, 0);
    }

    public LinkConnectControl getPusher() {
        return pusher;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }


    public synchronized void init(Context context, String appKey) {
        if (context != null)
            mContext = context.getApplicationContext();
        // The app key must match the token derived from the package name
        if (appKey != null && !TextUtils.isEmpty(appKey) && context != null) {
            try {
                String packageName = context.getPackageName();
                String md5 = null;
                md5 = SystemUtil.getMd5Token(packageName);
                if (appKey.equals(md5
                )) {
                    invalid = false;

                } else {
                    invalid = true;
                }
            } catch (Exception e) {
                // A failure while building the token counts as a rejected key.
                invalid = true;
            }
        } else {
            // A null or empty key, or a null context, also leaves the manager invalid.
            invalid = true;
        }
        if (!invalid) {
            // Statistics start only after a valid key.
            StatisticUploader.init(mContext, appKey);
        }

    }



    public synchronized void notifyStateChanged(int status) {
        if (listener != null) {
            listener.onChannelChanged(status);
        }
    }

    public StateListener getCallback() {
        return callback;
    }

    public boolean isMirroring() {
        return SystemUtil.mirroring;
    }
}
