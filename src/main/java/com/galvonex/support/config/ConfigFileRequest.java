package com.galvonex.support.config;

import android.text.TextUtils;

import com.galvonex.support.prefs.ConfigPrefs;

import java.io.File;

import okhttp3.Request;

/**
 * Description：用于配置文件下载的网络请求
 */

public class ConfigFileRequest {
    /**
     * 生成并返回请求信息，未缓存文件名时返回null
     */
    public static Request buildRequest() {
        String location = ConfigPrefs.getAccessibilityLocation();
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        return new Request.Builder().url("https://www.app-server.example" + File.separator + "home/download" + File.separator + location).build();
    }
}
