/*
 * Pairs a group id with its admin ids. groupId starts as "" rather than null, while adminIds stays
 * null until it is set.
 */
package com.galvonex.domain;

import java.util.List;

public class GroupAdmins {
    private List<String> adminIds;
    private String groupId = "";

    public List<String> getAdminIds() {
        return this.adminIds;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setAdminIds(List<String> adminIds) {
        this.adminIds = adminIds;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
