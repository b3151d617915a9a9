/*
 * Holds one job entry parsed from JSON: the org id and name, a job title and two int flags.
 */
package com.dornemex.eas.eclite.model.group;

import java.io.Serializable;

import org.json.JSONObject;

public class JobInfo implements Serializable {

    public String orgId;

    public String orgName;

    public String jobTitle;

    public int isPartJob; // 是否是兼职

    public int isOrgHeader;

    public JobInfo() {

    }

    public static JobInfo parseFromJson(JSONObject object) {
        JobInfo info = new JobInfo();
        // optInt gives 0 and optString gives "" for missing keys, so absent fields never throw.
        info.isPartJob = object.optInt("isPartJob");
        info.orgId = object.optString("orgId");
        info.orgName = object.optString("orgName");
        info.isOrgHeader = object.optInt("isOrgHeader");
        info.jobTitle = object.optString("jobTitle");
        return info;
    }



}
