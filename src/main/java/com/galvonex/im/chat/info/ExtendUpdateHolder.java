/*
 * Wraps a single extend-update-time string that is set at construction and only read afterwards.
 */
package com.galvonex.im.chat.info;

public class ExtendUpdateHolder {

    private String extendUpdateTime;

    public ExtendUpdateHolder(String extendUpdateTime) {
        this.extendUpdateTime = extendUpdateTime;
    }

    public String getExtendUpdateTime() {
        return extendUpdateTime;
    }

}
