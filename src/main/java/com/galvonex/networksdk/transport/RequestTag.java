/*
 * Mutable holder for one tag string; RequestManager shares a single instance with its HTTP engine.
 */
package com.galvonex.networksdk.transport;

public class RequestTag {
    private String requestTag;

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

}
