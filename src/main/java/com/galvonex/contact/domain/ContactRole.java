/*
 * Holds one role read from an org.json object, with a getter and setter per field. The JSON
 * constructor reads every field except belongRoleType, which RoleTypeRoles sets afterwards
 * together with the group's appId. Two roles count as equal when they share a non-empty id.
 */
package com.galvonex.contact.domain;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * desc:角色信息
 *
 */
public class ContactRole implements Serializable {
    private String eid;
    private String createTime;
    private String rolename;//角色名 组织 云之家
    private String appId;//应用ID
    /**
     * Flag read with optInt, so an absent key reads as 0.
     */
    private int isCommon;//是否是常用角色
    private int isgroup;//是否分组
    private String id;//角色id
    private String createPersonId;//创建者id
    private int type;//角色类型
    private String customField;//角色自定义字段 预留
    private String parentId;//父id 预留
    private String lastUpdateTime;//最后更新时间
    private String belongRoleType;//所属角色类型
    /**
     * Kept as text; optString turns a numeric value such as 12 into "12".
     */
    private String personCount;

    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public ContactRole() {
    }

    /**
     * A null object leaves strings null and ints 0. For a present object, missing keys give ""
     * from optString and 0 from optInt, so absent string keys read back as empty strings, not
     * null.
     */
    public ContactRole(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        eid = jsonObject.optString("eid");
        createTime = jsonObject.optString("createTime");
        rolename = jsonObject.optString("rolename");
        appId = jsonObject.optString("appId");
        isCommon = jsonObject.optInt("isCommon");
        isgroup = jsonObject.optInt("isgroup");
        id = jsonObject.optString("id");
        createPersonId = jsonObject.optString("createPersonId");
        type = jsonObject.optInt("type");
        customField = jsonObject.optString("customField");
        parentId = jsonObject.optString("parentId");
        lastUpdateTime = jsonObject.optString("lastUpdateTime");
        personCount = jsonObject.optString("personCount");
    }


    /**
     * Matching non-empty ids decide equality whatever the other fields hold; e.g. two roles with
     * id r1 are equal even with different names. If either id is empty or null it falls back to
     * Object.equals, so such a role equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactRole) {
            ContactRole contact = (ContactRole) o;
            if (contact != null && !TextUtils.isEmpty(contact.id)
                    && !TextUtils.isEmpty(this.id) && contact.id.equals(this.id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    public String getEid() {
        return eid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRolename() {
        return rolename;
    }

    public String getAppId() {
        return appId;
    }

    public int getIsCommon() {
        return isCommon;
    }

    public int getIsgroup() {
        return isgroup;
    }

    public String getId() {
        return id;
    }

    public String getCreatePersonId() {
        return createPersonId;
    }

    public int getType() {
        return type;
    }

    public String getCustomField() {
        return customField;
    }

    public String getParentId() {
        return parentId;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Null unless setBelongRoleType was called, since the JSON constructor never reads it.
     */
    public String getBelongRoleType() {
        return belongRoleType;
    }

    public String getPersonCount() {
        return personCount;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    /**
     * RoleTypeRoles calls this after construction, replacing the appId read from the role's own
     * JSON with the group's appId.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIsCommon(int isCommon) {
        this.isCommon = isCommon;
    }

    public void setIsgroup(int isgroup) {
        this.isgroup = isgroup;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreatePersonId(String createPersonId) {
        this.createPersonId = createPersonId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setBelongRoleType(String belongRoleType) {
        this.belongRoleType = belongRoleType;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }
}
