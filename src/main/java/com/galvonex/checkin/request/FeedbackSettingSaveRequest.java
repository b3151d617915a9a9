/*
 * Saves the attendance feedback setting for the current session's network, using whatever
 * key-value pairs callers have added. Callers make one setParams call per entry before the request
 * is sent; getParams then returns those entries, and parse turns the reply into a JSONObject.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSettingSaveRequest extends ApiRequest<JSONObject> {
    /**
     * getParams returns this same map instead of a copy, so entries added after getParams runs
     * still appear in it.
     */
    private Map<String, String> params = new HashMap<>();

    public FeedbackSettingSaveRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendance-feedback-setting.json"), listener);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String response) throws JsonParseException2 {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(String key, String value) {
        // Entries accumulate across calls; a repeated key replaces its earlier value instead of
        // adding a second entry.
        params.put(key, value);
    }

}
