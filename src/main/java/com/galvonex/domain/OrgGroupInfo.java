/*
 * Holds an organisation's id and name, an optional group id, and two manager-id lists.
 * getManagerId picks the group's managers when a group id exists and the organisation's managers
 * otherwise.
 */
package com.galvonex.domain;

import android.text.TextUtils;

import java.util.List;

public class OrgGroupInfo {
    private String groupId;
    private List<String> groupManagers;
    private String orgId;
    private String orgName;
    private List<String> orgManagers;

    public String getGroupId() {
        return groupId;
    }

    public List<String> getGroupManagers() {
        return groupManagers;
    }

    /**
     * Null or "" groupId returns orgManagers; any other value returns groupManagers, even when
     * that list is null or empty.
     */
    public List<String> getManagerId() {
        if (TextUtils.isEmpty(groupId)) {
            return orgManagers;
        }
        return groupManagers;
    }

    public String getOrgId() {
        return orgId;
    }

    public List<String> getOrgManagers() {
        return orgManagers;
    }

    /**
     * Turns null into "", so callers can show the name without a null check.
     */
    public String getOrgName() {
        return TextUtils.isEmpty(orgName) ? "" : orgName;
    }
}
