/*
 * Decodes a logo reply by reading "logoURL" from the "data" object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class NetworkLogoResponse extends BaseResponse {
    public String logoURL;

    @Override
    protected void decodeBody(JSONObject response) throws Exception {
        // Guards against a null response. With no "data" object, logoURL stays null, while a
        // missing key inside "data" gives an empty string through optString.
        if (response == null) {
            return;
        }
        JSONObject jsonData = response.optJSONObject("data");
        if (jsonData != null) {
            logoURL = jsonData.optString("logoURL");
        }
    }
}
