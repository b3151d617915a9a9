/*
 * Pairs a string key with a selected flag. Both are set through plain setters and start as null
 * and false.
 */
package com.galvonex.contact.domain;

public class SelectableItem {
    private String key;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
