package com.galvonex.model;

/**
 * The team the server created by default for a new account: its eid and company name.
 */
public class DefaultTeamResult {
    private String eid;
    private String companyName;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
