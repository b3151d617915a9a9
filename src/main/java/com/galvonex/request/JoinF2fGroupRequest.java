/*
 * Joins an existing face-to-face group by posting the session id, code and the caller's
 * coordinates, then decodes the reply's "group" object into a ChatGroup. setParam must supply all
 * four values before the body is built. Gson is configured with the ChatGroup and Message2
 * deserializers, so the group and any messages inside it go through those custom readers rather
 * than through plain field mapping.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.json.ChatGroupDeserializer;
import com.dornemex.eas.eclite.model.json.MessageDeserializer;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinF2fGroupRequest extends BaseRequest<JoinF2fGroupRequest.JoinF2fGroupResult> {
    private String sessionId;
    private String code;
    private double longitude;
    private double latitude;

    public JoinF2fGroupRequest(NetworkResponse2.RequestCallback<JoinF2fGroupResult> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/groupassist/f2fgroup/join"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sessionId", this.sessionId);
        object.put("code", this.code);
        // The coordinates are primitive doubles, so they default to 0.0 when never set; NaN or
        // infinity makes put throw JSONException.
        object.put("longitude", this.longitude);
        object.put("latitude", this.latitude);
        return object.toString();
    }

    @Override
    protected JoinF2fGroupResult parse(String se) throws JsonParseException2 {
        JoinF2fGroupResult result = new JoinF2fGroupResult();
        try {
            JSONObject object = new JSONObject(se);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatGroup.class, new ChatGroupDeserializer());
            gsonBuilder.registerTypeAdapter(Message2.class, new MessageDeserializer());
            Gson gson = gsonBuilder.create();
            // A reply without a "group" object makes optJSONObject return null and toString throw.
            // The catch swallows that like any other error, so the result reaches the caller with
            // a null group rather than as an error.
            result.group = gson.fromJson(object.optJSONObject("group").toString(), ChatGroup.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setParam(String sessionId, String code, double longitude, double latitude) {
        this.sessionId = sessionId;
        this.code = code;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public class JoinF2fGroupResult {
        public ChatGroup group;
    }
}
