/*
 * Reads the isAppAuth boolean from the data object into appAuth, which stays false when data is
 * null, blank or not an object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class AppAuthStatusResponse extends BaseResponse {

    public boolean appAuth;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if(body.isNull("data")){
            return;
        }
        JSONObject data = null;
        // A missing or empty value gives an empty string here, so blank data returns before any
        // object read.
        if(body.optString("data").length() != 0) {
            data = body.optJSONObject("data");
        } else {
            return;
        }
        if (data != null) {
            appAuth = data.optBoolean("isAppAuth");
        }
    }
}
