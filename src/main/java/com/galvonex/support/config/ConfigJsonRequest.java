package com.galvonex.support.config;

import java.io.File;

import okhttp3.Request;

/**
 * Description：JSON信息获取的网络请求
 */

public class ConfigJsonRequest {
    /**
     * 生成并返回请求信息
     */
    public static Request buildRequest() {
        return new Request.Builder().url("https://www.app-server.example" + File.separator + "home/download" + File.separator + "accessibilityconfig.json").build();
    }
}
