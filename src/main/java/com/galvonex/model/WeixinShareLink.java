package com.galvonex.model;

import org.json.JSONObject;

/**
 * The link that invites an external friend through WeChat: its url, title and text. Missing keys
 * give "".
 */
public class WeixinShareLink {
    private String url;
    private String title;
    private String content;

    public WeixinShareLink(JSONObject object) {
        url = object.optString("url");
        title = object.optString("title");
        content = object.optString("content");
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
