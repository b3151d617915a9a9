package com.galvonex.contact.navorg.model;

/**
 * A divider row of the org list; its type is the label shown above the rows that follow.
 */
public class SettingItem {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
