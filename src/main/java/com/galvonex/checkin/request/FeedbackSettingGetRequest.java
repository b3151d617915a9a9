/*
 * Fetches the attendance feedback setting for the current session's network and returns the reply
 * as a JSONObject. It sends no parameters of its own; FeedbackSettingSaveRequest uses the same
 * path but passes 1 instead of 0 as the first constructor argument and carries key-value
 * parameters.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSettingGetRequest extends ApiRequest<JSONObject> {

    public FeedbackSettingGetRequest(NetworkResponse2.RequestCallback<JSONObject> listener) {
        // SessionConfig is read once at construction, so a request built before the network
        // changes keeps the old path.
        super(0, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendance-feedback-setting.json"), listener);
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

}
