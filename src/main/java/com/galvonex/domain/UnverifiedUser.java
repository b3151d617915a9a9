package com.galvonex.domain;

import org.json.JSONObject;

/**
 * An external user the server created (or found) for a phone contact: its ext id, name, phone
 * and status. A null object leaves every field empty.
 */
public class UnverifiedUser {
    private String extId;
    private String name;
    private String phone;
    private int status;

    public UnverifiedUser(JSONObject object) {
        if (object != null) {
            extId = object.optString("extId");
            name = object.optString("name");
            phone = object.optString("phone");
            status = object.optInt("status");
        }
    }

    public String getExtId() {
        return extId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }
}
