/*
 * Pairs a user id and a department name with a list of Medal objects held as members. The list is
 * kept by reference and is null until setMembers runs.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.galvonex.model.Medal;

import java.util.List;

public class WbUserInfo {

    private String wbUserId;
    private String deptName;
    private List<Medal> members;

    public String getDeptName() {
        return deptName;
    }

    public List<Medal> getMembers() {
        return members;
    }

    public void setMembers(List<Medal> members) {
        this.members = members;
    }

    public void setWbUserId(String wbUserId) {
        this.wbUserId = wbUserId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getWbUserId() {
        return wbUserId;
    }
}
