/*
 * Holds the label text shown on a load-more footer row.
 */
package com.galvonex.contact.navorg.model;

public class LoadMoreItem {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
