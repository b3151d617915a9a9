/*
 * Sends a code and a pair of coordinates to prepare a face-to-face group. setParam fills the
 * fields that getPureJSON serializes, so it must run before sending. parse reads the session id,
 * the user entries and the creation time. It also reads the optional group id and creator, leaving
 * each as Java null when the reply has it as null or leaves it out.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F2FGroupPrepareRequest extends BaseRequest<F2FGroupPrepareRequest.F2FGroupPrepareResult> {

    private String code;
    /**
     * Both coordinates default to 0.0 when setParam is not called, and that value is sent as it
     * is.
     */
    private double longitude;
    private double latitude;

    public F2FGroupPrepareRequest(NetworkResponse2.RequestCallback<F2FGroupPrepareResult> requestCallback) {
        super(UrlHelper.getUrl("openapi/client/v1/groupassist/f2fgroup/prepare"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("code", code);
        jo.put("longitude", longitude);
        jo.put("latitude", latitude);
        return jo.toString();
    }

    @Override
    protected F2FGroupPrepareResult parse(String result) throws JsonParseException2 {
        F2FGroupPrepareResult f2FGroupPrepareResult = new F2FGroupPrepareResult();
        try {
            JSONObject jo = new JSONObject(result);
            f2FGroupPrepareResult.sessionId = jo.optString("sessionId");

            // users is always a non-null list; it stays empty when the reply has no "users" array.
            f2FGroupPrepareResult.users = new ArrayList<>();
            JSONArray ja = jo.optJSONArray("users");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    // Each element is converted with toString, so a number becomes its text; for
                    // example, 42 becomes "42".
                    f2FGroupPrepareResult.users.add(ja.get(i).toString());
                }
            }
            f2FGroupPrepareResult.createTime = jo.optLong("createTime");
            // isNull is true for an absent key and for an explicit JSON null; either case leaves
            // the field as Java null instead of a value from optString.
            if (jo.isNull("groupCreator")) {
                f2FGroupPrepareResult.groupCreator = null;
            } else {
                f2FGroupPrepareResult.groupCreator = jo.optString("groupCreator");
            }

            if (jo.isNull("groupId")) {
                f2FGroupPrepareResult.groupId = null;
            } else {
                f2FGroupPrepareResult.groupId = jo.optString("groupId");
            }
        } catch (JSONException e) {
            // Only JSONException is handled here: it is printed, then rethrown wrapped in
            // JsonParseException2.
            e.printStackTrace();
            throw new JsonParseException2(e);
        }
        return f2FGroupPrepareResult;
    }

    public void setParam(String code, double longitude, double latitude) {
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class F2FGroupPrepareResult {
        public String sessionId;
        public List<String> users;
        public long createTime;

        public String groupId;
        public String groupCreator;
    }
}
