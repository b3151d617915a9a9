/*
 * Holds one role record of an app: its identifiers, creator, timestamps, name, member count and
 * two integer codes. It is filled either field by field through setters or in one pass from a JSON
 * object, and nothing here checks or converts the values.
 */
package com.galvonex.domain;

import org.json.JSONObject;

public class AppRole {
    private String appid;
    private String createpersonid;
    private String createtime;
    private String eid;
    private String id;
    private int iscommon;
    private String lastupdatetime;
    /**
     * Kept as text, not a number, because the constructor reads it with optString; callers must
     * parse it before doing arithmetic.
     */
    private String personCount;
    private String rolename;
    private int type;

    public AppRole() {
    }

    /**
     * Copies ten keys straight into the matching fields. optString turns a missing key into "" and
     * optInt turns it into 0, so a missing "type" reads the same as type 0. A null object leaves
     * every String null and every int 0, while an empty object gives "" and 0, and callers cannot
     * tell the two apart through the getters alone.
     */
    public AppRole(JSONObject object) {
        if (object != null) {
            this.appid = object.optString("appid");
            this.createpersonid = object.optString("createpersonid");
            this.createtime = object.optString("createtime");
            this.eid = object.optString("eid");
            this.id = object.optString("id");
            this.iscommon = object.optInt("iscommon");
            this.lastupdatetime = object.optString("lastupdatetime");
            this.rolename = object.optString("rolename");
            this.type = object.optInt("type");
            this.personCount = object.optString("personCount");
        }
    }

    public String getAppid() {
        return this.appid;
    }

    public String getCreatepersonid() {
        return this.createpersonid;
    }

    public String getCreatetime() {
        return this.createtime;
    }

    public String getEid() {
        return this.eid;
    }

    public String getId() {
        return this.id;
    }

    public int getIscommon() {
        return this.iscommon;
    }

    public String getLastupdatetime() {
        return this.lastupdatetime;
    }

    public String getPersonCount() {
        return this.personCount;
    }

    public String getRolename() {
        return this.rolename;
    }

    public int getType() {
        return this.type;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreatepersonid(String createpersonid) {
        this.createpersonid = createpersonid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIscommon(int iscommon) {
        this.iscommon = iscommon;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setType(int type) {
        this.type = type;
    }
}
