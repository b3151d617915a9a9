/*
 * Sends three values, singinId, content and mbShare, to the attendance updateClockIn endpoint and
 * returns the reply as a JSONObject. setParams stores all three, and getParams sends them under
 * the same key names; any value not set is put as null. A body that is not a JSON object raises
 * JsonParseException2.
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

/**
 * 编辑签到，上传数据
 */

public class UpdateClockInRequest extends ApiRequest<JSONObject> {

    private String singinId;
    private String content;
    private String mbShare;

    public UpdateClockInRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        // The URL is fixed at construction from the session network.
        super(1, UrlHelper.getFullUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/updateClockIn.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("singinId", singinId);
        params.put("content", content);
        params.put("mbShare", mbShare);
        return params;
    }

    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }

    /**
     * Call this before sending. All three values are replaced together, so passing null for one
     * clears it.
     */
    public void setParams(String singinId, String content,String mbShare) {
        this.singinId = singinId;
        this.content = content;
        this.mbShare = mbShare;
    }
}
