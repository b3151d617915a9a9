/*
 * Reads extId from the "extid" key of the data object. extId stays null when data is missing,
 * empty or not an object.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class ExtIdResponse extends BaseResponse {
    public String extId;

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        if (jsonObject.isNull("data") || jsonObject.optString("data").length() == 0) {
            return;
        }
        JSONObject data = jsonObject.optJSONObject("data");
        if (null != data) {
            extId = data.optString("extid");
        }
    }
}
