/*
 * Decodes a reply whose data is a JSON array of strings into items through Gson.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取String List Response
 */
public class StringListResp extends BaseResponse {

    public List<String> items = new ArrayList<String>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // Missing or null data, or an empty string, returns early and keeps the empty list; an
        // empty array prints as "[]" with length 2, so decoding goes on and yields an empty list.
        if (json.isNull("data") || json.optString("data").length() == 0) {
            return;
        }
        // Any non-empty data that is not an array makes getJSONArray throw.
        JSONArray networks = json.getJSONArray("data");
        Gson gson = new Gson();
        items = gson.fromJson(networks.toString(), new TypeToken<List<String>>() {
        }.getType());
    }
}
