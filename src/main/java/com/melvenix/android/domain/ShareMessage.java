/*
 * Read-only snapshot of a shared message, read once from JSON into private fields and exposed only
 * through getters. It covers the sender, message id, title, content, thumbnail and page URLs,
 * public account, send time and source app.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

public class ShareMessage {

    private String personId;
    private String messageId;
    private String title;
    private String thumbUrl;
    private String webpageUrl;
    private String content;
    private String pubAccId;
    private String sendTime;
    private String appName;
    private String appId;

    /**
     * jObj must be non-null. Absent keys become empty strings, sendTime is kept as text, and the
     * app id comes from the lower-case "appid" key.
     */
    public ShareMessage(JSONObject jObj){
        personId = jObj.optString("personId");
        messageId = jObj.optString("messageId");
        title = jObj.optString("title");
        thumbUrl = jObj.optString("thumbUrl");
        webpageUrl = jObj.optString("webpageUrl");
        content = jObj.optString("content");
        pubAccId = jObj.optString("pubAccId");
        sendTime = jObj.optString("sendTime");
        appName = jObj.optString("appName");
        appId = jObj.optString("appid");
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPubAccId() {
        return pubAccId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }
}
