/*
 * Pairs a department's id and name, read by Gson from the id and name keys or built directly
 * through the constructor.
 */
package com.galvonex.checkin.domain;

import com.google.gson.annotations.SerializedName;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class SignDepartmentInfo implements IProguardKeeper, Serializable {
    @SerializedName("id")
    public String departmentId;
    @SerializedName("name")
    public String departmentName;

    public SignDepartmentInfo(String departmentId, String departmentName) {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }
}
