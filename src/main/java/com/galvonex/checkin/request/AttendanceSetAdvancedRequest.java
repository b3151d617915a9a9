/*
 * Loads the advanced attendance settings without sending any form fields, and parse hands back the
 * response text as a JSONObject, turning JSON syntax errors into JsonParseException2.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSetAdvancedRequest extends ApiRequest<JSONObject> {

    public AttendanceSetAdvancedRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendanceSetAdvanced.json"), callback);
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
