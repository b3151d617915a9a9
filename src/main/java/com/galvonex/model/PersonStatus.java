/*
 * Public holder for an eid, person id and status; the JSON constructor needs non-null data, while
 * the empty one leaves all three null.
 */
package com.galvonex.model;

import org.json.JSONObject;

/**
 * 人员状态实体类
 */
public class PersonStatus {
    public String eid;
    public String personId;
    public String status;
    public PersonStatus(){}
    public PersonStatus(JSONObject data){
        this.eid = data.optString("eid");
        this.personId = data.optString("personId");
        this.status = data.optString("status");
    }
}
