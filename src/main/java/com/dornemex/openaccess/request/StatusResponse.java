/*
 * Decodes a numeric code and a message from the data object.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class StatusResponse extends BaseResponse {

    private int mCode;
    private String mMsg;

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        // code is 0 when the key is absent. msg is "" when data exists without it, but stays null
        // when data itself is missing or not an object.
        mCode = data.optInt("code", 0);
        mMsg = data.optString("msg");
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

}
