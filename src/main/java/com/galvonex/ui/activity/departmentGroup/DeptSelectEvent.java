/*
 * Event carrying the Dept a user tapped in the list to bus subscribers.
 */
package com.galvonex.ui.activity.departmentGroup;

/**
 * 组织群组选择部门Event
 */

public class DeptSelectEvent {

    public DeptSelectEvent(Dept _dept){

        dept = _dept;
    }

    private Dept dept;

    public Dept getDept() {
        return dept;
    }
}
