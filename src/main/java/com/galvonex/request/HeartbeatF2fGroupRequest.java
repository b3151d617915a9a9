/*
 * Sends a heartbeat for a face-to-face group session, carrying the session id, code and location,
 * and reads back the session's state. setParam fills the body fields before sending. parse copies
 * the session id, the user ids, the creation time, the creator and the group id; the last two stay
 * null when the server omits them or sends JSON null. A reply that is not JSON becomes
 * JsonParseException2.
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

public class HeartbeatF2fGroupRequest extends BaseRequest<HeartbeatF2fGroupRequest.HeartbeatF2fGroupResult> {
    private String sessionId;
    private String code;
    private double longitude;
    private double latitude;

    public HeartbeatF2fGroupRequest(NetworkResponse2.RequestCallback<HeartbeatF2fGroupResult> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/groupassist/f2fgroup/heartbeat"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sessionId", this.sessionId);
        object.put("code", this.code);
        object.put("longitude", this.longitude);
        // Unset coordinates go out as 0.0, and NaN or infinite values make put throw
        // JSONException.
        object.put("latitude", this.latitude);
        return object.toString();
    }

    @Override
    protected HeartbeatF2fGroupResult parse(String se) throws JsonParseException2 {
        HeartbeatF2fGroupResult result = new HeartbeatF2fGroupResult();
        try {
            JSONObject object = new JSONObject(se);
            result.sessionId = object.optString("sessionId");
            // userIds is never null: it is an empty list when "users" is missing or not an array.
            // Each element is stored through toString, so a numeric id 42 becomes "42" and a
            // nested object becomes its JSON text.
            result.userIds = new ArrayList<String>();
            JSONArray array = object.optJSONArray("users");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.userIds.add(array.get(i).toString());
                }
            }

            // optLong gives 0 when createTime is missing or not numeric.
            result.createTime = object.optLong("createTime");
            // isNull is true both for a missing key and for an explicit JSON null. Without this
            // check, optString would hand back a string instead of null.
            if (object.isNull("groupCreator")) {
                result.groupCreator = null;
            } else {
                result.groupCreator = object.optString("groupCreator");
            }
            if (object.isNull("groupId")) {
                result.groupId = null;
            } else {
                result.groupId = object.optString("groupId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JsonParseException2(e);
        }
        return result;
    }

    public void setParam(String sessionId, String code, double longitude, double latitude) {
        this.sessionId = sessionId;
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class HeartbeatF2fGroupResult {
        public String sessionId;
        public List<String> userIds;
        public long createTime;
        public String groupCreator;
        public String groupId;
    }
}
