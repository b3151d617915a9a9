/*
 * Holds the action-undertaker lookup result: decodeBody turns the reply's "data" member back into
 * JSON text and maps it with Gson onto a GetActionUnderTakerParams, which getParams returns.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetActionUnderTakerResp extends BaseResponse {
    private GetActionUnderTakerParams params;

    public GetActionUnderTakerParams getParams() {
        return params;
    }

    @Override
    protected void decodeBody(JSONObject res) throws Exception {
        // optString gives "" when "data" is missing, and Gson maps empty input to null, so
        // getParams then returns null.
        params = new Gson().fromJson(res.optString("data"), GetActionUnderTakerParams.class);
    }
}
