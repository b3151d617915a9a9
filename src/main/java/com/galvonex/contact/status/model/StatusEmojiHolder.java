/*
 * Mutable pair of an integer status code and its emoji string, filled and read only through plain
 * setters and getters.
 */
package com.galvonex.contact.status.model;

public class StatusEmojiHolder {
    private int statusCode;
    private String emoji;

    public int getStatusCode() {
        return statusCode;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }
}
