package com.galvonex.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A CRM customer as the customer list and search calls return it. appId and urlParam open the
 * customer in its CRM light app; status 2 means "may apply to follow", 3 "waiting for approval".
 */
public class CustomerInfo implements Serializable {
    public String id;
    public String companyName;
    public String responsiblePersonName;
    public int status;
    public String appId;
    public String urlParam;

    /**
     * Missing keys give "" and status 0.
     */
    public CustomerInfo(JSONObject object) {
        id = object.optString("id");
        companyName = object.optString("companyName");
        responsiblePersonName = object.optString("responsiblePersonName");
        status = object.optInt("status");
        appId = object.optString("appId");
        urlParam = object.optString("urlParam");
    }
}
