/*
 * Top-level body of a collection request: a type string plus one UsageRecord or subclass,
 * serialized by Gson under the keys type and data.
 */
package com.galvonex.assistant.model;

public class CollectorContainer {
    @com.google.gson.annotations.SerializedName("type")
    private String type;

    @com.google.gson.annotations.SerializedName("data")
    private UsageRecord data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(UsageRecord data) {
        this.data = data;
    }
}
