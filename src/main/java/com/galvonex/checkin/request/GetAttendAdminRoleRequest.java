/*
 * Requests the attendance admin role for the current session's network and returns the raw reply
 * as a JSONObject. It adds no parameters of its own.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAttendAdminRoleRequest extends ApiRequest<JSONObject> {

    public GetAttendAdminRoleRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        // The URL is built once from SessionConfig when the request is constructed.
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/getAttendAdminRole.json"), listener);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String response) throws JsonParseException2 {
        try {
            // Invalid JSON is wrapped in JsonParseException2 instead of escaping as a
            // JSONException.
            return new JSONObject(response);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

}
