/*
 * Submits attendance feedback as form fields. setParams fills four fields, getParams copies them
 * into the map when the request is built, and parse returns the response as a JSONObject. The
 * fields keep their values between sends, so reusing one instance without calling setParams again
 * resends the previous feedback.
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

public class AttendanceFeedbackRequest extends ApiRequest<JSONObject> {
    private String feedbackType;
    private String feedbackContent;
    private String signId;
    private String photoId;

    public AttendanceFeedbackRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attendance-feedback-form.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("feedbackType", feedbackType);
        params.put("feedbackContent", feedbackContent);
        params.put("signId", signId);
        // photoId is optional and is left out entirely when null, while the other three keys are
        // put even when their values are null.
        if (photoId != null) {
            params.put("photoId", photoId);
        }
        return params;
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


    /**
     * Call before sending; pass null for photoId when no photo goes with the feedback.
     */
    public void setParams(String feedbackType, String feedbackContent, String signId, String photoId) {
        this.feedbackType = feedbackType;
        this.feedbackContent = feedbackContent;
        this.signId = signId;
        this.photoId = photoId;
    }
}
