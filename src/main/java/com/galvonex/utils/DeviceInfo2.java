package com.galvonex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.UUID;

/**
 * 设备标识：优先 ANDROID_ID，取不到时生成一个 UUID 并保存，之后保持不变。
 */
public class DeviceInfo2 {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile DeviceInfo2 sInstance;

    private String deviceId;

    private DeviceInfo2() {
    }

    public static DeviceInfo2 getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInfo2.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfo2();
                }
            }
        }
        return sInstance;
    }

    public void init() {
        getDeviceId();
    }

    public synchronized String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        Context context = CursorUtils.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        return deviceId;
    }
}
