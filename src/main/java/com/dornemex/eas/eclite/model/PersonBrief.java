/*
 * Parses a short person record from JSON through the static parse method and derives a photo key
 * and an opened flag from it. parse copies the string fields with optString and sets photoId to
 * the MD5 of photoUrl, or "" when the URL is empty. It reads status only when the key exists;
 * hasOpened() then tests the low bit of the value derived from status.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import org.json.JSONObject;

public class PersonBrief extends BaseModel {

    private static final long serialVersionUID = 1L;


    public String id;
    public String name;
    public String pinyin;
    public String department;
    public String jobTitle;
    public String phones;
    public String emails;
    public String lastUpdateTime;
    public String oId;
    public String eid;
    public String eName;
    public String openId;
    public String orgId;
    public String wbNetworkId;
    public String wbUserId;
    public String orgInfoId;

    public int status;

    /**
     * Derived from status in parse, never read from the JSON directly.
     */
    public int hasOpened;//0:未开通,1:已经开通
    public String oauth_token; // 对方没授权公网前,此值是对方的组织机构名称
    public String oauth_token_secret; // 对方没授权公网前,此值是对方的电话号码

    public static PersonBrief parse(JSONObject json) throws Exception {
        PersonBrief item = new PersonBrief();

        item.id = json.optString("id");
        item.name = json.optString("name");
        item.pinyin = json.optString("fullPinyin");
        item.department = json.optString("department");
        item.jobTitle = json.optString("jobTitle");
        item.phones = json.optString("phones");
        item.emails = json.optString("emails");
        item.lastUpdateTime = json.optString("lastUpdateTime");
        item.photoUrl = json.optString("photoUrl");
        item.photoId = StringUtils.isEmpty(item.photoUrl) ? "" : Md5Util.md5(item
                .photoUrl);
        // When "status" is absent, status and hasOpened both stay 0. A status of 0 maps hasOpened
        // to -1, and any other value is shifted right one bit; for example, status 3 gives 1 and
        // status 4 gives 2.
        if (json.has("status")) {
            item.status = BaseResponse.getInt(json, "status");

            if (item.status == 0)
                item.hasOpened = -1;
            else
                item.hasOpened = item.status >> 1;
        }

        item.eid = json.optString("eid");
        item.eName = json.optString("eName");
        item.oId = json.optString("oId");
        item.openId = json.optString("openId");
        item.orgId = json.optString("orgId");
        item.orgInfoId = json.optString("orgInfoId");
        item.wbNetworkId = json.optString("wbNetworkId");
        item.wbUserId = json.optString("wbUserId");
        item.oauth_token = json.optString("oauth_token");
        item.oauth_token_secret = json.optString("oauth_token_secret");

        return item;
    }

    /**
     * True when the lowest bit of hasOpened is set; for example, 1 or 3 gives true and 2 gives
     * false.
     */
    public boolean hasOpened() {
        return (hasOpened & 1) == 1;
    }

}
