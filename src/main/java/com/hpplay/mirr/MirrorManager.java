/*
 * Starts, runs and tears down screen mirroring to the device held by LinkManager, keeping all
 * session state in static SystemUtil fields. The constructor starts ScreenCastService and
 * registers a MessageReceiver that stops mirroring on occupy, forbidden or disconnect broadcasts.
 * On KitKat or later with root support, it also prepares the root environment in the background.
 * openRecord picks MediaProjection capture on Lollipop and above, which finishes in
 * onActivityResult, and root capture below that; both end by broadcasting startmirror. stopMirror
 * releases the session and projection, and closeRecord also unregisters the receiver and stops the
 * service.
 */
package com.hpplay.mirr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.hpplay.link.LinkManager;
import com.hpplay.listener.PlayListener;
import com.hpplay.mirr.support.MirrorSupport;
import com.hpplay.mirr.mirr.ScreenCastService;
import com.hpplay.model.DeviceInfo2;
import com.hpplay.statistic.StatisticUploader;
import com.hpplay.util.Logger;
import com.hpplay.util.SystemUtil;

public class MirrorManager {
    /**
     * Taken from LinkManager in startCastService and stays null if that method returns early, so
     * the later calls that use it need a full startup.
     */
    private Context context;
    private Intent serviceIntent;

    /**
     * Set during startup and nulled once unregistered by closeRecord or finalize, so a second
     * close does not unregister it again.
     */
    private BroadcastReceiver receiver = null;

    /**
     * All setup happens in startCastService, which does nothing when a mirror session already
     * exists or LinkManager has no context.
     */
    public MirrorManager() {
        startCastService();
    }

    /**
     * Root-based capture for systems without MediaProjection. Unlike requestScreenCapture, it
     * stores the sizes and frame rate even when they are zero or negative. Without root or below
     * KitKat it only logs, so no listener callback is made.
     */
    private void startRootedMirror(int frameRate, int screenWidth, int screenHeight) {
        if (LinkManager.getInstance().getDevice() != null) {
            SystemUtil.frameRate = frameRate;
            SystemUtil.screenWidth = screenWidth;
            SystemUtil.screenHeight = screenHeight;
            Logger.info("HappyCast", "StartMirror4 ------" + Build.VERSION.SDK_INT);
            if (MirrorSupport.isRooted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Logger.info("HappyCast", "StartMirror4 rooted");
                SystemUtil.rootedMirror = true;
                // Mirroring is started by whatever handles this broadcast; rootedMirror is set
                // first so the handler can tell which capture path to use.
                SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.startmirror");
                if (SystemUtil.sessionHelper != null) {
                    SystemUtil.sessionHelper.onPlayError();
                }
            } else {
                Logger.info("HappyCast", "StartMirror4 no rooted");
            }
        }
    }

    /**
     * A non-positive argument keeps the current SystemUtil value: with SystemUtil.frameRate at 30,
     * passing 0 leaves it at 30. Any earlier session and projection are stopped first, so the
     * permission dialog always starts a fresh capture.
     */
    @SuppressLint("InlinedApi")
    private void requestScreenCapture(Activity activity, int frameRate, int screenWidth, int screenHeight) {
        if (LinkManager.getInstance().getDevice() != null) {
            if (frameRate > 0) {
                SystemUtil.frameRate = frameRate;
            }
            if (screenWidth > 0) {
                SystemUtil.screenWidth = screenWidth;
            }
            if (screenHeight > 0) {
                SystemUtil.screenHeight = screenHeight;
            }
            if (SystemUtil.sessionHelper != null) {
                SystemUtil.sessionHelper.onPlayError();
            }
            try {
                if (SystemUtil.mirrorSession != null) {
                    SystemUtil.mirrorSession.quitCast();
                    Logger.debug("HappyCast", "---prepareMirror---quitCast");
                    SystemUtil.mirrorSession = null;
                }
                if (SystemUtil.mediaProjection != null) {
                    SystemUtil.mediaProjection.stop();
                    SystemUtil.mediaProjection = null;
                }
                Logger.debug("HappyCast", "Util.screencast is null " + (SystemUtil.mirrorSession == null));

                if (SystemUtil.mirrorSession == null) {
                    if (SystemUtil.projectionManager == null) {
                        // Created lazily and kept in SystemUtil because onActivityResult needs the
                        // same manager to turn the granted result into a projection.
                        SystemUtil.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    }
                    // Request code 1 must match the case in onActivityResult; the host activity
                    // has to forward its result there.
                    activity.startActivityForResult(SystemUtil.projectionManager.createScreenCaptureIntent(), 1);
                }
            } catch (Exception e) {
                // A failure while preparing capture goes to the connect listener, then either to a
                // connectfail broadcast when no play listener is set or to that listener.
                if (LinkManager.getInstance().getConnectListener() != null) {
                    LinkManager.getInstance().getConnectListener().onConnectFailed();
                }
                Logger.warn("------------------", "------CONNECTFAIL------------" + e.toString());
                if (SystemUtil.sessionHelper == null) {
                    SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.connectfail");
                } else {
                    SystemUtil.sessionHelper.onPlayStart();
                }
            }
        }
    }

    private void startCastService() {
        // Skips setup when a mirror session is already live or LinkManager has no context yet.
        if (SystemUtil.mirrorSession != null || LinkManager.getInstance().getContext() == null) {
            return;
        }
        context = LinkManager.getInstance().getContext();
        /*注册监听广播*/
        receiver = new MessageReceiver(this);
        /*初始化设备信息*/
        updateDeviceInfo();
        // Any exception from unregistering is swallowed, so a receiver that was never registered
        // does not stop startup.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
        serviceIntent = new Intent();
        serviceIntent.setClass(context, ScreenCastService.class);
        context.startService(serviceIntent);
        // The service is started before root preparation; this check also accepts
        // supportsRootMirror, unlike startRootedMirror, which needs isRooted.
        if ((MirrorSupport.isRooted() || SystemUtil.supportsRootMirror(context)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            /*准备*/
            (new Thread(new PrepareTask(this))).start();
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.hpplaysdk.happycast.connectoccupy");
            intentFilter.addAction("com.hpplaysdk.happycast.forbidden");
            intentFilter.addAction("com.hpplaysdk.happycast.disconnectdevice");
            // If registration throws, closeRecord undoes the session, receiver and service set up
            // above.
            context.registerReceiver(receiver, intentFilter);//注册广播监听
            Logger.debug("HappyCast", "~~~~~~~~~~~messageEvtReceiver~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
        } catch (Exception e) {
            Logger.debug("HappyCast", "~~~~~~~~~~~e~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
            closeRecord();
        }
    }

    /**
     * With Wi-Fi connected, a MAC of "aa:bb:cc:dd:ee:ff" gives deviceName "0xaabbccddeeff" and
     * deviceTag is manufacturer plus model; otherwise the values left by initData stand. Errors
     * are printed, not thrown.
     */
    private void updateDeviceInfo() {
        try {
            Logger.debug("HappyCast", "~~~~~~~~~~~~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
            SystemUtil.initData();
            if (SystemUtil.isWifiConnected(context)) {
                SystemUtil.deviceName = "0x" + SystemUtil.getMacAddress().replace(":", "");
                SystemUtil.deviceTag = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops mirroring before releasing the receiver and service, and is synchronized with
     * openRecord and stopMirror so a teardown cannot interleave with a start.
     */
    public synchronized void closeRecord() {
        stopMirror();
        if (receiver != null) {
            this.context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (serviceIntent != null) {
            this.context.stopService(serviceIntent);
            serviceIntent = null;
        }
        Logger.debug("HappyCast", "~~~~~~~~~~~closeRecord~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
    }

    /**
     * Only request code 1 with RESULT_OK creates the projection; a cancelled dialog or any other
     * code falls through to the failure path below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("HappyCast", "requestCode: " + requestCode + "  resultCode: " + resultCode);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    SystemUtil.mediaProjection = SystemUtil.projectionManager.getMediaProjection(resultCode, data);
                    SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.startmirror");
                    if (SystemUtil.sessionHelper != null) {
                        SystemUtil.sessionHelper.onPlayError();
                    }
                    return;
                }
                break;
        }
        // The same failure reporting as in requestScreenCapture.
        Logger.warn("HappyCast", "Unknown request code: " + requestCode);
        if (LinkManager.getInstance().getConnectListener() != null) {
            LinkManager.getInstance().getConnectListener().onConnectFailed();
        }
        if (SystemUtil.sessionHelper == null) {
            SystemUtil.sendBroadcast2("com.hpplaysdk.happycast.connectfail");
        } else {
            SystemUtil.sessionHelper.onPlayStart();
        }
    }

    /**
     * Sets state 2 first, even when the activity or device info is null and nothing else happens.
     */
    @SuppressLint("NewApi")
    public synchronized void openRecord(Activity activity, DeviceInfo2 deviceInfo, PlayListener playListener) {
        SystemUtil.setState(2);
        if (activity != null) {
            Logger.debug("HappyCast", "-------openRecord----1-------");
            if (deviceInfo != null) {
                Logger.debug("HappyCast", "-------openRecord----2-------");
                SystemUtil.sessionHelper = playListener;
                try {
                    // Statistics errors, including a missing linked device, are printed and do not
                    // block mirroring.
                    StatisticUploader.recordCastStart("mirr", null, LinkManager.getInstance().getDevice().getDeviceId(),
                            LinkManager.getInstance().getDevice().getDeviceName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug("HappyCast", "-------openRecord-----------");
                try {
                    // Lollipop and above use the MediaProjection permission flow; older versions
                    // try root capture.
                    if (SystemUtil.isLollipopOrAbove()) {
                        requestScreenCapture(activity, SystemUtil.frameRate, SystemUtil.screenWidth, SystemUtil.screenHeight);
                    } else {
                        startRootedMirror(SystemUtil.frameRate, SystemUtil.screenWidth, SystemUtil.screenHeight);
                    }
                } catch (Exception localException) {
                    Logger.warn("HappyCast", localException.toString());
                }
            }
        }
    }

    /**
     * Called from closeRecord and, through StopMirrorTask, from a worker thread; it quits the
     * session, stops the projection, reports the cast end and sets state -1.
     */
    public synchronized void stopMirror() {
        SystemUtil.mirroring = false;
        Logger.debug("HappyCast", (SystemUtil.mediaProjection != null) + "~~~~~~~~~~~castStopMirror~~~~~~~~~~~~" + (SystemUtil.mirrorSession == null));
        if (SystemUtil.mirrorSession != null) {
            SystemUtil.mirrorSession.quitCast();
            SystemUtil.mirrorSession = null;
        }
        if (SystemUtil.mediaProjection != null) {
            SystemUtil.mediaProjection.stop();
            SystemUtil.mediaProjection = null;
        }
        StatisticUploader.reportEndCast("mirr");
        SystemUtil.setState(-1);
        try {
            // Blocks the caller for 100 ms while this object's monitor is held.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (receiver != null) {
                this.context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
        }
    }
}
