/*
 * Sends group attendance settings to the attendanceSetAdvanced endpoint and returns the id from
 * the reply. The whole SignGroupSetupInfo given to setParams is serialised by Gson into a single
 * jsonParam form field, so setParams must run before the request is sent.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupSetupRequest extends ApiRequest<String> {

    private SignGroupSetupInfo groupInfo;

    public GroupSetupRequest(RequestCallback<String> callback) {
        super(1, UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendanceSetAdvanced.json"),
                callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        Gson gson = new Gson();
        // Gson writes the object's fields as JSON keys and, by default, leaves out fields that are
        // null.
        String info = gson.toJson(groupInfo);
        params.put("jsonParam", info);

        return params;
    }

    @Override
    protected String parse(String raw) throws JsonParseException2 {
        try {
            JSONObject object = new JSONObject(raw);
            // optString gives "" when id is missing, so {"id":"g7"} returns "g7" and {} returns an
            // empty string instead of failing.
            return object.optString("id");
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setParams(SignGroupSetupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }
}
