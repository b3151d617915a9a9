/*
 * Reads one role type and its tags from JSON into RoleTag objects, copying the type's appId and
 * roleTypeName onto each tag.
 */
package com.galvonex.contact.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleTypeTags {
    private String roleTypeName;
    private String appId;
    private List<RoleTag> roleTags;

    /**
     * Null when the object was null or the array was missing or empty.
     */
    public List<RoleTag> getRoleTags() {
        return roleTags;
    }

    public RoleTypeTags(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        roleTypeName = jsonObject.optString("roleTypeName");
        appId = jsonObject.optString("appId");
        JSONArray jsonArray = jsonObject.optJSONArray("roleTags");
        if (jsonArray != null && jsonArray.length() > 0) {
            roleTags = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tagJson = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (tagJson != null) {
                    RoleTag tag = new RoleTag();
                    tag.setAppId(appId);
                    tag.setBelongRoleType(roleTypeName);
                    tag.setRoleName(tagJson.optString("roleName"));
                    tag.setRoleId(tagJson.optString("groupId"));
                    // A missing count reads as 0.
                    tag.setRoleTagCount(tagJson.optInt("roleTagCount"));
                    roleTags.add(tag);
                }
            }
        }
    }
}
