/*
 * Decodes the group list reply by handing data.groups to Gson as a JSON string and mapping it to a
 * list of GroupConversation.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.GroupConversation;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网络群列表Resp
 */
public class GroupListResp extends BaseResponse {

    /**
     * Starts as an empty list and is replaced as a whole by a successful decode.
     */
    public List<GroupConversation> groups = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject and getJSONArray both throw when their key is missing, so a reply without
        // data.groups fails decoding instead of giving an empty list.
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            JSONArray array = data.getJSONArray("groups");
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic element type, which Gson needs to build
            // GroupConversation items rather than maps.
            groups = gson.fromJson(array.toString(), new TypeToken<List<GroupConversation>>() {
            }.getType());
        }
    }
}
