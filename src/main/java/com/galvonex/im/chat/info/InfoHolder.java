/*
 * Wraps a single info string that is set at construction and read back unchanged.
 */
package com.galvonex.im.chat.info;

public class InfoHolder {
    private String info;

    public InfoHolder(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
