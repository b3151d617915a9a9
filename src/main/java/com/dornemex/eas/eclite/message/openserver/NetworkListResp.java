/*
 * Decodes the network list reply by handing data.networks to Gson as a JSON string and mapping it
 * to a list of NetworkConversation.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.NetworkConversation;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取网络列表Resp
 */
public class NetworkListResp extends BaseResponse {

    /**
     * Starts as an empty list and is replaced as a whole by a successful decode.
     */
    public List<NetworkConversation> networks = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject and getJSONArray both throw when their key is missing, so a reply without
        // data.networks fails decoding instead of giving an empty list.
        JSONObject data = json.getJSONObject("data");
        if (data != null) {
            JSONArray array = data.getJSONArray("networks");
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic element type so Gson builds
            // NetworkConversation items rather than maps.
            networks = gson.fromJson(array.toString(), new TypeToken<List<NetworkConversation>>() {
            }.getType());
        }
    }
}
