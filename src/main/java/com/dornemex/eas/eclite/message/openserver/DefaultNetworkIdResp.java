/*
 * Reads defNetworkId from the reply's data object and keeps the empty-string default when data is
 * missing.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 获取默认网络返回
 */
public class DefaultNetworkIdResp extends BaseResponse {

    public String defNetworkId = "";

    public DefaultNetworkIdResp() {
        super();
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // optJSONObject yields null when data is absent or not an object, so nothing throws here,
        // and optString then gives an empty string for a missing key.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            defNetworkId = data.optString("defNetworkId");
        }
    }
}
