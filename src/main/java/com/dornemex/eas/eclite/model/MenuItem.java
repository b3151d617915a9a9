/*
 * Holds one menu entry and, through the sub list, its child entries, so entries form a tree. The
 * static parse method fills the seven string fields from a JSONObject through
 * BaseResponse.getString. It then calls itself for every element of the "sub" array, so a nested
 * JSON menu of any depth becomes a matching MenuItem tree. The getters and setters only read or
 * replace fields.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String key;
    private String name;

    // 特需，android客户端菜单跳转url
    private String android;

    private String appid;

    private String url;

    /**
     * Starts as an empty list so parse can append children directly. An item parsed without
     * children keeps it empty, while setSub may replace it with any list, including null.
     */
    private List<MenuItem> sub = new ArrayList<MenuItem>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<MenuItem> getSub() {
        return sub;
    }

    public void setSub(List<MenuItem> sub) {
        this.sub = sub;
    }

    public static MenuItem parse(JSONObject object) throws Exception {
        MenuItem item = new MenuItem();
        item.id = BaseResponse.getString(object, "id");
        item.type = BaseResponse.getString(object, "type");
        item.key = BaseResponse.getString(object, "key");
        item.name = BaseResponse.getString(object, "name");
        item.android = BaseResponse.getString(object, "android");
        item.appid = BaseResponse.getString(object, "appid");
        item.url = BaseResponse.getString(object, "url");

        // A missing "sub" key and a JSON null both leave the list empty, and that is where the
        // recursion stops. For example, {"name":"A","sub":[{"name":"B"}]} gives A with one child
        // B. An array element that is not an object makes getJSONObject throw, and the exception
        // leaves parse.
        if (object.has("sub") && !object.isNull("sub")) {
            JSONArray array = object.getJSONArray("sub");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObj = array.getJSONObject(i);
                MenuItem subItem = parse(jObj);
                item.sub.add(subItem);
            }
        }
        return item;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

}
