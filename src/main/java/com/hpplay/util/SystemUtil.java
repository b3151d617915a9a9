package com.hpplay.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.hpplay.link.LinkManager;
import com.hpplay.listener.PlayListener;
import com.hpplay.mirr.mirr.ScreenCastService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Process-wide state of the cast SDK (the mirror session, its size and frame rate, the play
 * state) and the device and network helpers it uses.
 */
public class SystemUtil {
    /** Extra of the broadcasts sent with sendBroadcastWithExtra. */
    public static final String EXTRA_FLAG = "flag";

    public static volatile boolean mirroring;
    public static volatile boolean started;
    public static volatile boolean isRunning;
    public static volatile boolean rootedMirror;
    public static int frameRate = 30;
    public static int screenWidth = 1280;
    public static int screenHeight = 720;
    public static PlayListener sessionHelper;
    public static ScreenCastService mirrorSession;
    public static MediaProjection mediaProjection;
    public static MediaProjectionManager projectionManager;
    public static String pendingName;
    public static String deviceName;
    public static String deviceTag;
    /** -1 stopped, 1 pushing a video, 2 mirroring. */
    public static volatile int state = -1;

    public static void setState(int newState) {
        state = newState;
    }

    /** Resets the sender's name and tag to the build model; updateDeviceInfo refines them on Wi-Fi. */
    public static void initData() {
        deviceName = Build.MODEL;
        deviceTag = Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static Context context() {
        return LinkManager.getInstance().getContext();
    }

    public static void sendBroadcast2(String action) {
        Context context = context();
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    public static void sendBroadcastWithExtra(String action, int flag) {
        Context context = context();
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_FLAG, flag);
            context.sendBroadcast(intent);
        }
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** True when the phone is a Wi-Fi hotspot (a hidden WifiManager call, read by reflection). */
    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        if (wifiManager == null) {
            return false;
        }
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /** The Wi-Fi MAC address, "00:00:00:00:00:00" when it cannot be read. */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format(Locale.US, "%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            Logger.warn("SystemUtil", e.toString());
        }
        return "00:00:00:00:00:00";
    }

    /** The first site-local IPv4 address, or "" without one. */
    public static String getWifiIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn("SystemUtil", e.toString());
        }
        return "";
    }

    /** The first line of /proc/version, or "" when it cannot be read. */
    public static String getKernelVersion() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/version"));
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static boolean isSystemApp(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /** True only inside the vendor's own cast app. */
    public static boolean isHappyCastPackage(Context context) {
        return context != null && context.getPackageName().startsWith("com.hpplay.happycast");
    }

    /** Mirroring through a root screen grabber is not available in this build. */
    public static boolean supportsRootMirror(Context context) {
        return false;
    }

    /** Prepares the root screen grabber; there is none in this build. */
    public static void setupRootEnvironment() {
    }

    /**
     * The vendor's licence token for a package. The vendor's algorithm and secret are not part of
     * this build, so there is no token and LinkManager.init refuses every key.
     */
    public static String getMd5Token(String packageName) {
        return null;
    }
}
