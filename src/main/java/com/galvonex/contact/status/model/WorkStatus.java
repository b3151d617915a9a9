/*
 * Holds one person's work status parsed from a JSON object, and keeps the raw JSON text beside the
 * parsed fields. Both parsing constructors read the same keys. Both turn an emoji that arrived as
 * the literal text "null" into an empty string. When the UI language is not Chinese, both replace
 * status with its English text. Equality depends on type and status text, not on person or eid.
 */
package com.galvonex.contact.status.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.galvonex.language.LanguageManager;

public class WorkStatus implements Serializable {

    /**
     * 系统
     */
    public static final String SYSTEM = "system";
    /**
     * 自定义
     */
    public static final String CUSTOMER = "custom";
    /**
     * 第三方
     */
    public static final String THIRD = "third";

    private String fromType;

    private String eid;
    private String personId;

    private String status;
    private String status_en;

    private String emoji;
    /**
     * Raw JSON the fields came from. The String constructor stores its argument unchanged, and the
     * JSONObject constructor stores the object's toString().
     */
    private String jsonObject;

    private String type;

    public WorkStatus() {

    }

    /**
     * Parses the text first. If it is not valid JSON, the exception is swallowed and every field
     * keeps its default null.
     */
    public WorkStatus(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            if (null != jsonObj) {
                eid = jsonObj.optString("eid");
                personId = jsonObj.optString("personId");
                status = jsonObj.optString("status");
                emoji = jsonObj.optString("emoji");
                type = jsonObj.optString("type");
                status_en = jsonObj.optString("status_en");
                jsonObject = json;

                // optString returns a JSON null as the four-letter text "null", so that text is
                // cleared to an empty emoji.
                if (!TextUtils.isEmpty(emoji)) {
                    if (TextUtils.equals(emoji, "null")) {
                        emoji = "";
                    }
                }

                // Example: with status_en "Busy", status becomes "Busy". With status_en "" or
                // "null", the original status stays. getStatus_en still returns the raw English
                // value.
                if (!LanguageManager.isChinese()) {
                    if (!TextUtils.isEmpty(status_en) && !status_en.equals("null")) {
                        status = status_en;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same reads as the String constructor, without a parse step. A null object leaves every field
     * null.
     */
    public WorkStatus(JSONObject jsonObj) {
        if (null != jsonObj) {
            eid = jsonObj.optString("eid");
            personId = jsonObj.optString("personId");
            status = jsonObj.optString("status");
            emoji = jsonObj.optString("emoji");
            type = jsonObj.optString("type");
            status_en = jsonObj.optString("status_en");
            jsonObject = jsonObj.toString();

            if (!TextUtils.isEmpty(emoji)) {
                if (TextUtils.equals(emoji, "null")) {
                    emoji = "";
                }
            }

            if (!LanguageManager.isChinese()) {
                if (!TextUtils.isEmpty(status_en) && !status_en.equals("null")) {
                    status = status_en;
                }
            }
        }
    }

    /**
     * Two statuses with equal non-empty types match when their status texts are equal, or when
     * either status text is empty. For example, type "system" with "Busy" equals type "system"
     * with "", but not type "system" with "Away". Differing or empty types fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof WorkStatus) {
            WorkStatus other = (WorkStatus) o;
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(other.type)) {
                if (type.equals(other.type)) {
                    if (!TextUtils.isEmpty(status) && !TextUtils.isEmpty(other.status)) {
                        return status.equals(other.status);
                    }
                    return true;
                } else {
                    return super.equals(o);
                }

            }
        }
        return super.equals(o);
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_en() {
        return status_en;
    }

    public void setStatus_en(String status_en) {
        this.status_en = status_en;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setFromType(String from) {
        fromType = from;
    }

}
