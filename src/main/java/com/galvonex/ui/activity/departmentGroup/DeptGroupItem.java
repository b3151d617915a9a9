package com.galvonex.ui.activity.departmentGroup;

import com.galvonex.domain.OrgGroupInfo;

/**
 * Row of the department-group list: a department that already has its group.
 */
public class DeptGroupItem extends OrgGroupInfo {
}
