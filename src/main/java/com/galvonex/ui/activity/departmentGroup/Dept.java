package com.galvonex.ui.activity.departmentGroup;

import com.galvonex.domain.OrgGroupInfo;

/**
 * Row of the department-group list: a department without a group, to pick for a new group.
 */
public class Dept extends OrgGroupInfo {
}
