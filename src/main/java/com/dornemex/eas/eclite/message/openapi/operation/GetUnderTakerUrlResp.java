/*
 * Decodes the undertaker-URL reply: decodeBody copies url and extras from the "data" object into
 * fields that getUrl and getExtras expose.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetUnderTakerUrlResp extends BaseResponse {
    private String mUrl;
    private String extras;

    @Override
    protected void decodeBody(JSONObject res) throws Exception {
        // getJSONObject throws when "data" is missing or is not an object. Inside it, absent keys
        // become empty strings through optString.
        JSONObject data = res.getJSONObject("data");
        mUrl = data.optString("url");
        extras = data.optString("extras");
    }

    public String getUrl() {
        return mUrl;
    }

    public String getExtras() {
        return extras;
    }
}
