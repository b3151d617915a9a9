/*
 * Holds one action's seven string attributes (color, params, title, type, flag, id and link),
 * filled from JSON text, from an already parsed JSONObject, or through setters. Both parsing
 * constructors go through constructJson, so the key names live in one place. Fields start as empty
 * strings, so getters never return null on an untouched object.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description 动作信息
 */
public class AppActionInfo implements Serializable {
    private String color = "";//动作的颜色
    private String params = "";//动作的参数
    private String title = "";//动作的标注
    private String type = "";//动作的类型
    private String flag = "";//动作的标识
    private String actId = "";//动作的Id
    private String url = "";//动作对应的链接

    public AppActionInfo() {
    }

    /**
     * Malformed text is rethrown as the constructor's checked exception with the input appended to
     * the message, e.g. "...:{bad", so a log shows what failed to parse.
     */
    public AppActionInfo(String actionString) throws WeiboException {

        JSONObject obj = null;
        try {
            obj = new JSONObject(actionString);
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + actionString, e);
        }

        constructJson(obj);
    }

    public AppActionInfo(JSONObject json) {
        constructJson(json);
    }

    /**
     * A null object leaves every field at its current value. Any key missing from the object makes
     * optString return an empty string, which overwrites the earlier value.
     */
    private void constructJson(JSONObject json) {
        if (json == null)
            return;

        color = json.optString("color");
        params = json.optString("params");
        type = json.optString("type");
        title = json.optString("title");
        flag = json.optString("flag");
        actId = json.optString("actId");
        url = json.optString("url");

    }

    public String getActId() {
        return actId;
    }

    public String getColor() {
        return color;
    }

    public String getFlag() {
        return flag;
    }

    public String getParams() {
        return params;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
