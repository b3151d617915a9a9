/*
 * Asks the sign API for the current clock list and hands the response body back as a JSONObject.
 * The path is fixed and does not depend on SessionConfig, and the class adds no parameters of its
 * own.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentClockListRequest extends ApiRequest<JSONObject> {

    public CurrentClockListRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("/attendance-signapi/clockdetail/sign/currentlist"), listener);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String response) throws JsonParseException2 {
        try {
            // A body that is not a JSON object is rethrown as JsonParseException2 wrapping the
            // JSONException, so callers handle a single parse error type.
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
