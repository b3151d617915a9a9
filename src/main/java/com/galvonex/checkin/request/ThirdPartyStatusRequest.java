/*
 * Queries the third-party status endpoint with an empty parameter map and returns the reply as a
 * JSONObject.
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

public class ThirdPartyStatusRequest extends ApiRequest<JSONObject> {

    public ThirdPartyStatusRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(0, callback);
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh empty map is built on each call, so nothing added by one caller carries over to
        // the next.
        return new HashMap<>();
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    /**
     * The URL is built here rather than in the constructor, so the SessionConfig network is read
     * each time this method runs.
     */
    @Override
    protected String initUrl() {
        return UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/thirdPartyStatus.json");
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * Does nothing, because the request has no inputs; calling it or skipping it gives the same
     * request.
     */
    public void setParams() {
    }
}
