/*
 * Serializable holder for a space's descriptive fields, all kept as strings. An instance is either
 * parsed from a JSON object or built empty and filled through setters. The eName field can be
 * reached through two getter/setter pairs that differ only in letter case.
 */
package com.galvonex.contact.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Because the class implements Serializable, any field added here must itself be serializable. All
 * the current fields are strings.
 */
public class SpaceInfo implements Serializable {
    private String spaceName;
    private String eid;
    private String eName;
    private String spaceType;
    private String description; // 备注
    private String id;
    private String count; // 人数
    private String userType;

    public SpaceInfo() {

    }

    /**
     * Every key is read with optString, so a missing key yields an empty string rather than null.
     * A numeric JSON value is turned into its text, so a count of 25 is stored as "25".
     */
    public SpaceInfo(JSONObject json) {
        spaceName = json.optString("spaceName");
        eid = json.optString("eid");
        eName = json.optString("eName");
        spaceType = json.optString("spaceType");
        description = json.optString("description");
        id = json.optString("id");
        count = json.optString("count");
        userType = json.optString("userType");
    }

    public String getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getEid() {
        return eid;
    }

    /**
     * Returns the same eName field as geteName below.
     */
    public String getEname() {
        return eName;
    }

    public String getId() {
        return id;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSpaceType() {
        return spaceType;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Same field as getEname. Either getter can be used.
     */
    public String geteName() {
        return eName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    /**
     * Writes the same field as seteName, so the last call of either one wins.
     */
    public void setEname(String eName) {
        this.eName = eName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

}
