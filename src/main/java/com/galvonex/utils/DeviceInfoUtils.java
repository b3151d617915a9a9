package com.galvonex.utils;

import android.os.Build;

import com.galvonex.checkin.domain.DeviceInfo;

import java.io.File;

/**
 * 设备信息：名称、是否 root，以及上报用的设备标识。
 */
public class DeviceInfoUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su"};

    private DeviceInfoUtils() {
    }

    public static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * The device id of the app, sent where the IMEI used to be.
     */
    public static String getIMEI() {
        return DeviceInfo2.getInstance().getDeviceId();
    }

    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName(getDeviceName());
        info.setRoot(isRoot());
        return info;
    }
}
