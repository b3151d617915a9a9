/*
 * Groups ContactRole objects under one role type, read from the roleTags array of a JSON object,
 * and stamps each with the group's appId and roleTypeName.
 */
package com.galvonex.contact.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoleTypeRoles {
    private String roleTypeName;//角色名 组织 云之家
    private List<ContactRole> roleTags;
    private String appId;//应用id

    /**
     * Null, not empty, when the array is missing or empty or the no-argument constructor was used.
     */
    public List<ContactRole> getRoleTags() {
        return roleTags;
    }

    public RoleTypeRoles() {

    }

    /**
     * jsonObject must not be null. An entry that is not an object still adds a role whose only set
     * fields are appId and belongRoleType.
     */
    public RoleTypeRoles(JSONObject jsonObject) {
        appId = jsonObject.optString("appId");
        roleTypeName = jsonObject.optString("roleTypeName");
        JSONArray jsonArray = jsonObject.optJSONArray("roleTags");
        if (jsonArray != null && jsonArray.length() > 0) {
            roleTags = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                ContactRole contactRole = new ContactRole(obj);
                if (contactRole != null) {
                    contactRole.setBelongRoleType(roleTypeName);
                    contactRole.setAppId(appId);
                    roleTags.add(contactRole);
                }
            }
        }
    }
}
