package com.melvenix.android.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * What kind of phone this is (push channel choice, camera quirks) and whether external storage can
 * take a file.
 */
public class DeviceUtils {

    /**
     * Free space below which external storage counts as unavailable.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * The M-series handsets (model names like "M40").
     */
    public static boolean isMSeriesPhone() {
        return Build.MODEL != null && Build.MODEL.toUpperCase().startsWith("M40");
    }

    /**
     * Phones whose system calendar adds its own birthday, holiday and festival accounts, which
     * the agenda leaves out.
     */
    public static boolean shouldSkipSpecialCalendars() {
        return isHuawei() || isXiaomi();
    }

    public static boolean isSmartisanPhone() {
        return "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Phones whose front camera records only at the preview size the camera reports.
     */
    public static boolean isFrontVideoQuirkDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || isXiaomi();
    }

    /**
     * Boards (by hardware name) with the same front-camera recording quirk.
     */
    public static boolean isFrontVideoQuirkPlatform() {
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase().startsWith("mt");
    }

    public static boolean isStorageAvailable() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() > MIN_FREE_BYTES;
        } catch (Exception e) {
            return false;
        }
    }
}
