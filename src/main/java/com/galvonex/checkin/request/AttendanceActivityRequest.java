/*
 * Requests attendance activity data from an endpoint under the attendancelight path, sends no form
 * fields, and hands the response back as a JSONObject.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivityRequest extends ApiRequest<JSONObject> {

    public AttendanceActivityRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("/attendancelight/rest/activity/attendanceActivity?lappName=attendancelight"), callback);
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            // Malformed JSON surfaces as JsonParseException2 wrapping the JSONException.
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
