/*
 * Reads a group's id and its manager ids from the reply's data object.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManagerResponse extends BaseResponse {

    public List<String> managerIds;
    public String groupId;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        // getJSONObject and getJSONArray throw when "data" or "managerIds" is missing, which fails
        // the decode.
        JSONObject jsonObj = body.getJSONObject("data");
        if (jsonObj != null) {
            groupId = jsonObj.optString("groupId");
            JSONArray jsonIds = jsonObj.getJSONArray("managerIds");
            // managerIds stays null for an empty array, so callers must handle null and not just
            // an empty list.
            if (jsonIds != null && jsonIds.length() > 0) {
                managerIds = new ArrayList<String>();
                for (int i = 0; i < jsonIds.length(); i++) {
                    managerIds.add(jsonIds.getString(i));
                }
            }
        }
    }
}
