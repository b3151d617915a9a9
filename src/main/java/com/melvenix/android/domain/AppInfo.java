/*
 * Read-write holder for an app's id, name and logo path, filled from a JSON object and changed
 * through setters.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

public class AppInfo {

    private String appid;
    private String appName;
    private String logoPath;


    /**
     * The object must be non-null. Absent keys become empty strings, and the id is read from the
     * all-lower-case "appid" key.
     */
    public AppInfo(JSONObject app) {
        appid = app.optString("appid");
        appName = app.optString("appName");
        logoPath = app.optString("logoPath");
    }
    public String getAppName() {
        return appName;
    }

    public String getAppid() {
        return appid;
    }

    public String getLogoPath() {

        return logoPath;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}
