/*
 * Holds one cooperation record read from a JSON object, with every field kept as a string.
 */
package com.galvonex.contact.domain;

import org.json.JSONObject;

/**
 * 协同人员对象
 */
public class CooperativePerson {
    private String spaceId; // 空间Id
    private String eid; // 空间EID
    private String partnerName; // 企业简称
    private String partnerEid; // 企业ID
    private String id; // 记录ID
    private String partnerEname; // 企业名称
    private String userCount; // 所有协同总人数

    public CooperativePerson() {

    }

    /**
     * Keys are read with optString, so a missing key gives an empty string, not null. userCount
     * goes through optInt, so a missing or non-numeric value becomes "0" and a value of 12 becomes
     * "12".
     */
    public CooperativePerson(JSONObject json) {
        spaceId = json.optString("spaceId");
        eid = json.optString("eid");
        partnerName = json.optString("partnerName");
        partnerEid = json.optString("partnerEid");
        id = json.optString("id");
        partnerEname = json.optString("partnerEname");
        userCount = "" + json.optInt("userCount");
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getId() {
        return id;
    }

}
