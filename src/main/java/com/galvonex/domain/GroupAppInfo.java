/*
 * Describes one app attached to a group: its name, type, URL, icon, range, and flags for deletion,
 * global scope and newness. Two instances are equal when their groupAppFID values match, whatever
 * their other fields hold, and hashCode follows the same field. So sets and maps of these objects
 * hold at most one entry per groupAppFID.
 */
package com.galvonex.domain;

import android.text.TextUtils;

public class GroupAppInfo {
    private String appName;
    private int appType;
    private String appUrl;
    private String groupAppFID;
    private int groupRange;
    private int groupType;
    private int isEnableDel;
    private int isGlobal;
    private String redTimeStamp;
    private String updateTimeStamp;
    /**
     * TextUtils.equals counts two null ids as equal. Any other type falls back to Object.equals,
     * which gives false unless obj is this very object. Changing groupAppFID after an object goes
     * into a HashSet or HashMap leaves it filed under its old hash.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupAppInfo ? TextUtils.equals(((GroupAppInfo) obj).getGroupAppFID(), this.groupAppFID) : super.equals(obj);
    }

    /**
     * Hashes only groupAppFID, with null mapped to 0, so that objects equal under equals() always
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return this.groupAppFID == null ? 0 : this.groupAppFID.hashCode();
    }

    private String iconUrl;
    /**
     * Starts at 0, so an app not marked otherwise reads as not new.
     */
    private int isNew = 0;

    public String getAppName() {
        return this.appName;
    }

    public int getAppType() {
        return this.appType;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    public String getGroupAppFID() {
        return this.groupAppFID;
    }

    public int getGroupRange() {
        return this.groupRange;
    }

    public int getGroupType() {
        return this.groupType;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * Converts the stored int to a boolean: only the value 1 gives true. For example, 0, 2 and -1
     * all give false, even though setIsEnableDel accepts any int.
     */
    public boolean getIsEnableDel() {
        return this.isEnableDel == 1;
    }

    public int getIsGlobal() {
        return this.isGlobal;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public String getRedTimeStamp() {
        return this.redTimeStamp;
    }

    public String getUpdateTimeStamp() {
        return this.updateTimeStamp;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setGroupAppFID(String groupAppFID) {
        this.groupAppFID = groupAppFID;
    }

    public void setGroupRange(int groupRange) {
        this.groupRange = groupRange;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIsEnableDel(int isEnableDel) {
        this.isEnableDel = isEnableDel;
    }

    public void setIsGlobal(int isGlobal) {
        this.isGlobal = isGlobal;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setRedTimeStamp(String redTimeStamp) {
        this.redTimeStamp = redTimeStamp;
    }

    public void setUpdateTimeStamp(String updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }
}
