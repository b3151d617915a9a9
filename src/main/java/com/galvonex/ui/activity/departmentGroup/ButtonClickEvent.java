package com.galvonex.ui.activity.departmentGroup;

/**
 * Posted when the confirm button row of the department-group list is tapped.
 */
public class ButtonClickEvent {
}
