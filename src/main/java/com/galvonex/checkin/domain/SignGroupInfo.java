/*
 * Represents one attendance group as a list item: its id and name, the check-in points and
 * departments it covers, its users and a shift flag, all filled by Gson from server keys. The two
 * list getters replace a null list with a new empty one and store it. Callers may therefore add to
 * the returned list and see the change on later calls.
 */
package com.galvonex.checkin.domain;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignGroupInfo extends BaseItem implements Serializable, IProguardKeeper {
    @SerializedName("id")
    private String groupId;

    @SerializedName("attendanceSetGroupName")
    private String groupName;

    @SerializedName("attendanceSets")
    private List<SignPointInfo> pointInofs = new ArrayList<>();

    @SerializedName("depts")
    private List<SignDepartmentInfo> departmentInfos = new ArrayList<>();

    /**
     * Without an annotation Gson reads the users key. Unlike the two lists above, this field has
     * no initialiser, so getUsers may return null.
     */
    private List<CheckinGroupUser> users;

    /**
     * Has no setter; only deserialization changes it from the default false.
     */
    private boolean isShift;

    public boolean isShift() {
        return isShift;
    }

    public List<CheckinGroupUser> getUsers() {
        return users;
    }

    public void setUsers(List<CheckinGroupUser> users) {
        this.users = users;
    }

    /**
     * Returns the constant 5 for every group instance.
     */
    @Override
    public int getItemType() {
        //考勤组信息条目类型
        return 5;
    }

    /**
     * Lazy repair matters because deserialization can leave departmentInfos null despite its
     * initialiser.
     */
    public List<SignDepartmentInfo> getSignDeptList() {
        if (departmentInfos == null)
            departmentInfos = new ArrayList<>();
        return departmentInfos;
    }

    public List<SignPointInfo> getSignPointList() {
        if (pointInofs == null)
            pointInofs = new ArrayList<>();
        return pointInofs;
    }

    public String getSignGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setSignGroupName(String mGroupName) {
        groupName = mGroupName;
    }
}
