package com.galvonex.ui.activity.departmentGroup;

/**
 * Section title row of the department-group list.
 */
public class TitleItem {

    private String title;

    public TitleItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
