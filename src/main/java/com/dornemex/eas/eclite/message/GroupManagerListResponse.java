/*
 * Reads a group's id and its manager ids from the data object of the reply.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupManagerListResponse extends BaseResponse {
    public List<String> managerIds;
    public String groupId;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {

        // getJSONObject and getJSONArray throw when their key is missing, and that exception
        // leaves decodeBody.
        JSONObject data = body.getJSONObject("data");
        if (data != null) {
            groupId = data.optString("groupId");
            JSONArray array = data.getJSONArray("managerIds");
            // managerIds stays null when the array is empty; it is never an empty list.
            if (array != null && array.length() > 0) {

                managerIds = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    managerIds.add(array.getString(i));
                }

            }

        }
    }
}
