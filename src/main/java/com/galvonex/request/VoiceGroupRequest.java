package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A voice-meeting channel call (info, start, join, quit, end, invitees): the parameters go as one JSON body and the reply is read as an XVoiceGroup.
 */
public class VoiceGroupRequest extends BaseRequest<XVoiceGroup> {

    private JSONObject mParamJson;

    public VoiceGroupRequest(String url, RequestCallback<XVoiceGroup> resp) {
        super(url, resp);
        mParamJson = new JSONObject();
    }

    public void addParam(String key, String value) {
        try {
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONArray jsonArray) {
        try {
            mParamJson.put(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mParamJson.toString();
    }

    @Override
    protected XVoiceGroup parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, XVoiceGroup.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
