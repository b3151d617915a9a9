/*
 * Holds one link record with appid, event, title and url strings, built from a JSON object by
 * parse and changeable afterwards through plain setters; it is Serializable so it can travel in
 * intents or bundles.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public class AppLink implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appid;
    private String event;
    private String title;
    private String url;

    /**
     * Reads each of the four keys through BaseResponse.getString, so what a missing key yields is
     * decided there; a fresh instance is returned on every call.
     */
    public static AppLink parse(JSONObject json) throws Exception {
        AppLink ret = new AppLink();
        ret.title = BaseResponse.getString(json, "title");
        ret.event = BaseResponse.getString(json, "event");
        ret.url = BaseResponse.getString(json, "url");
        ret.appid = BaseResponse.getString(json, "appid");
        return ret;
    }

    public String getAppid() {
        return appid;
    }

    public String getEvent() {
        return event;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
