/*
 * Holds a tag string, empty by default, set through LogSdk.setLogTag.
 */
package com.galvonex.logsdk;

public class LogSource {

    private String tag = "";

    public void setTag(String tag) {
        this.tag = tag;
    }
}
