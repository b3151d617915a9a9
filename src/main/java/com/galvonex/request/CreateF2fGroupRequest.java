/*
 * Creates a face-to-face group by posting a session id, a code and the caller's coordinates, then
 * turns the reply's "group" object into a ChatGroup. setParam fills all four body fields at once
 * and must be called before sending. Parsing builds a Gson instance with custom deserializers
 * registered for ChatGroup and Message2, so those types are read by the registered readers rather
 * than by plain field mapping.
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

public class CreateF2fGroupRequest extends BaseRequest<CreateF2fGroupRequest.CreateF2fGroupResult> {
    private String sessionId;
    private String code;
    private double longitude;
    private double latitude;

    public CreateF2fGroupRequest(NetworkResponse2.RequestCallback<CreateF2fGroupResult> requestCallback) {
        super(UrlHelper.buildUrl("openapi/client/v1/groupassist/f2fgroup/create"), requestCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sessionId", this.sessionId);
        object.put("code", this.code);
        // The coordinates are primitive doubles, so a request whose setParam was never called
        // sends 0.0 rather than omitting them; put throws JSONException for NaN or infinite
        // values.
        object.put("longitude", this.longitude);
        object.put("latitude", this.latitude);
        return object.toString();
    }

    @Override
    protected CreateF2fGroupResult parse(String se) throws JsonParseException2 {
        CreateF2fGroupResult result = new CreateF2fGroupResult();
        try {
            JSONObject object = new JSONObject(se);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(ChatGroup.class, new ChatGroupDeserializer());
            gsonBuilder.registerTypeAdapter(Message2.class, new MessageDeserializer());
            Gson gson = gsonBuilder.create();
            // If the reply has no "group" object, optJSONObject returns null and toString throws.
            // The catch below swallows that and any other parse error, so the callback receives a
            // result whose group is null instead of an error.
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


    public class CreateF2fGroupResult {
        public ChatGroup group;
    }
}
