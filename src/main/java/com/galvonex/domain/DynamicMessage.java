/*
 * Holds one feed or dynamic entry. Some of its fields are set directly, and the rest are unpacked
 * from a JSON string in params. The caller stores that string with setParams and then calls
 * parseParam. parseParam overwrites content, title, lightAppId, thumbUrl, webpageUrl,
 * primaryContent and contentUrl, so the order of calls decides which values remain. The class is
 * Serializable with a fixed version id.
 */
package com.galvonex.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps objects written by one build readable by another build whose
     * fields still match.
     */
    private static final long serialVersionUID = 9103318155226652092L;
    private String content;
    private String contentUrl;
    private String createTime;
    private boolean deleted;
    private String dynamicType;
    private String extendUpdateTime;
    private String groupId;
    private String lightAppId;
    private String params;
    private String personId;
    private String primaryContent;
    private String sourceId;
    private String thumbUrl;
    private String title;
    private String webpageUrl;

    /**
     * Static, so it returns the class-wide constant and not any state of an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getContent() {
        return this.content;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDynamicType() {
        return this.dynamicType;
    }

    public String getExtendUpdateTime() {
        return this.extendUpdateTime;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getLightAppId() {
        return this.lightAppId;
    }

    public String getParams() {
        return this.params;
    }

    public String getPersonId() {
        return this.personId;
    }

    public String getPrimaryContent() {
        return this.primaryContent;
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWebpageUrl() {
        return this.webpageUrl;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    /**
     * Does nothing when params is null or "". Otherwise the JSON constructor runs first and throws
     * before any field changes, so malformed text leaves every field as it was and only prints a
     * stack trace. Once the text parses, all seven fields are replaced, and a missing key writes
     * "" over an earlier value. For example, params {"title":"A"} sets title to "A" and content to
     * "". A setter called after this method wins, and one called before it is lost.
     */
    public void parseParam() {
        if (!TextUtils.isEmpty(this.params)) {
            try {
                JSONObject data = new JSONObject(this.params);
                this.content = data.optString("content");
                this.title = data.optString("title");
                this.lightAppId = data.optString("lightAppId");
                this.thumbUrl = data.optString("thumbUrl");
                this.webpageUrl = data.optString("webpageUrl");
                this.primaryContent = data.optString("primaryContent");
                this.contentUrl = data.optString("contentUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDynamicType(String dynamicType) {
        this.dynamicType = dynamicType;
    }

    public void setExtendUpdateTime(String extendUpdateTime) {
        this.extendUpdateTime = extendUpdateTime;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLightAppId(String lightAppId) {
        this.lightAppId = lightAppId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPrimaryContent(String primaryContent) {
        this.primaryContent = primaryContent;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
