/*
 * Describes one app category with an id, display name, sort order, item count and flags. It can be
 * built empty, from explicit values, or from a server JSON object.
 */
package com.galvonex.domain;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class AppClassify implements Serializable {
    @NonNull
    public String id;
    public int order;
    @NonNull
    public String name;
    /**
     * Starts true, so the empty and JSON constructors both leave a category deletable; only the
     * three-argument constructor can set it to false.
     */
    public boolean isCanDelete = true;
    public String groupId;
    public boolean recommend;
    public int count;

    public AppClassify() {
    }

    public AppClassify(String id, String name, boolean isCanDelete) {
        this.id = id;
        this.name = name;
        this.isCanDelete = isCanDelete;
    }

    /**
     * Reads the keys classifyId, classifyName, count and order. Keys that are missing come back as
     * "" or 0. A null object leaves every field at its default, so id and name stay null.
     */
    public AppClassify(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("classifyId");
            this.name = jsonObject.optString("classifyName");
            this.count = jsonObject.optInt("count");
            this.order = jsonObject.optInt("order");
        }
    }
}
