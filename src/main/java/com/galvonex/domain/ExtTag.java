/*
 * Holds a tag label with the time it was added and the external user ids filed under it. The JSON
 * constructor turns every array entry into a string.
 */
package com.galvonex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtTag implements Serializable {

    private String addTime;

    /**
     * Created eagerly, so a new tag always has a non-null list, until setExtUsers replaces it with
     * whatever the caller passes.
     */
    private List<String> extUsers = new ArrayList<String>();

    private String tag;

    public ExtTag() {
    }

    /**
     * Each array element is stored through toString. A number 42 becomes "42", and a JSON null
     * becomes the text "null". A missing or empty "extUsers" array leaves the list empty. "tag"
     * and "addTime" fall back to "".
     */
    public ExtTag(JSONObject jsonObject) {
        if (jsonObject != null) {
            extUsers.clear();
            tag = jsonObject.optString("tag");
            addTime = jsonObject.optString("addTime");
            JSONArray extTags = jsonObject.optJSONArray("extUsers");
            if (extTags != null && extTags.length() > 0) {
                int length = extTags.length();
                for (int i = 0; i < length; i++) {
                    extUsers.add(extTags.opt(i).toString());
                }
            }
        }
    }

    public String getAddTime() {
        return addTime;
    }

    public List<String> getExtUsers() {
        return extUsers;
    }

    public String getTag() {
        return tag;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Stores the caller's list reference, null included; it does not copy the list.
     */
    public void setExtUsers(List<String> extUsers) {
        this.extUsers = extUsers;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
