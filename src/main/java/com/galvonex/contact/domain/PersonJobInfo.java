/*
 * Holds one person's job entry, read from an org.json object and exposed through a getter and
 * setter per field.
 */
package com.galvonex.contact.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class PersonJobInfo implements Serializable {

    private String companyName;
    private String jobTitle;
    private String personId;
    private String department;
    private String eId;

    public PersonJobInfo() {
    }

    /**
     * A null object leaves every field null; for a present object, missing keys give "" from
     * optString. The JSON key is eid in lower case, while the field and its accessors use eId, as
     * in geteId and seteId.
     */
    public PersonJobInfo(JSONObject jsb) {
        if (jsb != null) {
            companyName = jsb.optString("companyName");
            jobTitle = jsb.optString("jobTitle");
            personId = jsb.optString("personId");
            department = jsb.optString("department");
            eId = jsb.optString("eid");
        }
    }

    public String getCompanyName() {
        return companyName;
    }


    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }


    public String getPersonId() {
        return personId;
    }

    public String geteId() {
        return eId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;

    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
