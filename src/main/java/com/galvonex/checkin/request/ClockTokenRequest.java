/*
 * Asks the sign API for a clock-in token without sending form fields, returns the response as a
 * JSONObject, and wraps JSON syntax errors in JsonParseException2.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取打卡token
 */

public class ClockTokenRequest extends ApiRequest<JSONObject> {

    public ClockTokenRequest( NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/clk/getClkToken"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }


    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
