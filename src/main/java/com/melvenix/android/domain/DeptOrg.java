/*
 * Plain holder pairing an organisation id with a department name.
 */
package com.melvenix.android.domain;

public class DeptOrg {
    public String orgId;
    public String deptName;
}
