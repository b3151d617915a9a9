/*
 * Holds one role tag's name, member count and id, plus the appId and role type of its group;
 * RoleTypeTags fills it through the setters.
 */
package com.galvonex.contact.domain;

public class RoleTag {
    private String roleName;
    /**
     * 0 until set; RoleTypeTags reads it with optInt, so a missing count is also 0.
     */
    private int roleTagCount;
    /**
     * RoleTypeTags takes this from the JSON key groupId.
     */
    private String roleId;
    private String appId;
    private String belongRoleType;

    public String getRoleName() {
        return roleName;
    }

    public int getRoleTagCount() {
        return roleTagCount;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getAppId() {
        return appId;
    }

    public String getBelongRoleType() {
        return belongRoleType;
    }

    public void setRoleTagCount(int roleTagCount) {
        this.roleTagCount = roleTagCount;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBelongRoleType(String belongRoleType) {
        this.belongRoleType = belongRoleType;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
