package com.galvonex.model;

import org.json.JSONObject;

/**
 * Share info of an inner group's QR code: the url the code carries and the text that tells how long
 * it stays valid. Missing keys give "".
 */
public class GroupShareInfo {
    private String url;
    private String desc;

    public GroupShareInfo(JSONObject data) {
        this.url = data.optString("url");
        this.desc = data.optString("desc");
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
