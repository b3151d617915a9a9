/*
 * Holds one app entry parsed from JSON: icon, name, URL, URL parameter and an id read from the
 * appId key.
 */
package com.galvonex.model;

import org.json.JSONObject;

/**
 * 应用配置实体
 */
public class AppConfig {
    private String icon;
    private String name;
    private String url;
    private String urlParam;
    private String appid;
    public AppConfig(JSONObject data) {
        // With null data every field stays null; with data, a missing key gives an empty string
        // since optString defaults to it.
        if(data != null){
            this.icon = data.optString("icon");
            this.name = data.optString("name");
            this.url = data.optString("url");
            this.appid = data.optString("appId");
            this.urlParam = data.optString("urlParam");
        }
    }
    
    public String getAppid() {
        return appid;
    }
    
    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlParam() {
        return urlParam;
    }

    
}
