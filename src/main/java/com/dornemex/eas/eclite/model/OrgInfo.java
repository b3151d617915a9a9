/*
 * Models a node in an organization tree: a department, a company, or a member placed in one.
 * Yes/no answers such as company, member, part-time post and leader are derived from raw string
 * and int codes. Instances come from Gson JSON, from a database cursor's json column, or from a
 * JSON constructor that fills only the member and post fields.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.emoji.JsonBean;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONObject;

public class OrgInfo extends JsonBean implements IProguardKeeper, Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String parentId;
    public String personCount;
    public boolean isLeaf;
    public String weight;
    public String businessUnit = "0";      //0 部门 1 公司

    public int firstTop;
    public int lastFirstPos;

    public String personId; //成员ID
    // 岗位
    public String job;
    // 0 为非兼职岗位 1 为兼职岗位
    public int isPartJob;
    // 用户角色 1为主管
    public int orgUserType;

    /**
     * info must not be null; only personId, job, isPartJob and orgUserType are read, so every
     * other field keeps its default and businessUnit stays "0".
     */
    public OrgInfo(JSONObject info) {
        this.personId = info.optString("personId");
        this.job = info.optString("job");

        // Turns the literal text "null" into a real null, so a JSON null job leaves no job set.
        if ("null".equals(this.job)) {
            this.job = null;
        }
        // A missing key gives 0, which isParttimeJob and isLeader both read as false.
        isPartJob = info.optInt("isPartJob");
        orgUserType = info.optInt("orgUserType");
    }

    public OrgInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPersonCount() {
        return personCount;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    public boolean isLeaf() {
        return isLeaf;
    }

    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * True only for the exact string "1"; the default "0", null, empty or any other text counts as
     * a department.
     */
    public boolean isBussinessUnti() {
        return !TextUtils.isEmpty(businessUnit) && businessUnit.equals("1");
    }

    //是不是成员
    public boolean isPerson() {
        // Member nodes are recognized by a non-empty personId alone, not by isLeaf.
        return !TextUtils.isEmpty(personId);
    }

    public static OrgInfo fromCursor(Cursor c) {
        Gson g = new Gson();
        String json = c.getString(c.getColumnIndex("json"));
        return g.fromJson(json, OrgInfo.class);
    }

    public static OrgInfo fromJson(String json) {
        Gson g = new Gson();
        return g.fromJson(json, OrgInfo.class);
    }

    //是否是兼职岗位
    public boolean isParttimeJob() {
        return isPartJob == 1;
    }

    //是否是领导
    public boolean isLeader() {
        return orgUserType == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof OrgInfo)) {
            // Two nodes with the same non-null id are equal; when this id is null, or o is not an
            // OrgInfo, the superclass equals decides instead.
            if (id != null) {
                OrgInfo info = (OrgInfo) o;
                return id.equals(info.id);
            }
        }

        return super.equals(o);
    }

}
