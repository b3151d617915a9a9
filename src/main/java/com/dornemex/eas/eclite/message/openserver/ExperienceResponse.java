package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * The demo company the user was added to; eid starts as "" so it is not null when "data" is
 * absent.
 */
public class ExperienceResponse extends BaseResponse {

    public String eid = "";

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            eid = data.optString("eid");
        }
    }
}
