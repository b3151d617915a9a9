/*
 * Carries one content string, set once in the constructor.
 */
package com.melvenix.android.model;

public class ContentHolder {

    private String content;

    public ContentHolder(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
