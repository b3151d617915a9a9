/*
 * Pairs a group id with its app list. The list is kept as a single string, with public fields and
 * matching accessors.
 */
package com.galvonex.domain;

public class GroupAppList {
    public String appList;
    public String groupId;

    public String getAppList() {
        return appList;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
