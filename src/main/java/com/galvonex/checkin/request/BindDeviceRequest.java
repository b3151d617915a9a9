/*
 * Calls the mobile device-binding endpoint with no request fields and returns the server's reply
 * as a JSONObject, leaving the caller to read whichever result keys it needs.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceRequest extends ApiRequest<JSONObject> {

    public BindDeviceRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/mobile/bindingDevice.json"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        // Only JSONException is caught here, and it is wrapped in JsonParseException2 for the base
        // class.
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
