/*
 * Fetches one attendance set for editing. setParams stores the id, getParams sends it as the
 * single form field, and parse turns the response text into a CheckPointInfo. setParams has to run
 * before the request is sent; otherwise the map carries a null value for attendSetId.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendSetEditRequest extends ApiRequest<CheckPointInfo> {
    private String attendSetId;

    public AttendSetEditRequest(NetworkResponse2.RequestCallback<CheckPointInfo> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/findAttendSet4Edit.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("attendSetId", attendSetId);
        return params;
    }

    @Override
    protected CheckPointInfo parse(String raw) throws JsonParseException2 {
        try {
            // Any failure is rethrown as JsonParseException2, whether the text is not JSON or the
            // CheckPointInfo constructor rejects the object, so callers see one parse error type.
            JSONObject object = new JSONObject(raw);
            return new CheckPointInfo(object);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }


    public void setParams(String attendSetId) {
        this.attendSetId = attendSetId;
    }
}
