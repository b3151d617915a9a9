/*
 * Builds one person's record from a JSON object, reading personId and the longOrgIds array. It
 * keeps both the array's JSON text and its elements as strings. A missing or empty array leaves
 * both null, so getLongOrgIdsStr returns null.
 */
package com.galvonex.contact.navorg.cache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfo {
    private String personId;
    private String longOrgIdsStr;
    private List<String> longOrgIdList;

    public PersonInfo(JSONObject jsonObject) {
        personId = jsonObject.optString("personId");

        JSONArray ornIds = jsonObject.optJSONArray("longOrgIds");
        if (ornIds == null || ornIds.length() <= 0) return;
        longOrgIdsStr = ornIds.toString();
        longOrgIdList = new ArrayList<>();
        for (int i = 0; i < ornIds.length(); i++) {
            longOrgIdList.add(ornIds.optString(i));
        }
    }

    public String getLongOrgIdsStr() {
        return longOrgIdsStr;
    }
}
