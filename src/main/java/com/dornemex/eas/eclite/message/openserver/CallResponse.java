/*
 * Decodes a call result, copying callId and createDate from the data object when it is present and
 * not JSON null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class CallResponse  extends BaseResponse {

    public String callId;
    public String createDate;

    @Override
    protected void decodeBody(JSONObject body) throws Exception {
        if (body.has("data") && !body.isNull("data")) {
            // Either field becomes an empty string when its key is missing.
            callId = body.getJSONObject("data").optString("callId");
            createDate = body.getJSONObject("data").optString("createDate");
        }
    }

}
