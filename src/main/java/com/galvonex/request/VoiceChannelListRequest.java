/*
 * Loads the list of voice channels from a URL given by the caller. Parameters are gathered into a
 * JSON object, and the JSON array reply is mapped to XVoiceGroup objects with Gson.
 * VoiceCheckRoomUrl holds the channel-list path. Only string parameters can be added here.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道列表
 */
public class VoiceChannelListRequest extends BaseRequest<ArrayList<XVoiceGroup>> {

    public static final String VoiceCheckRoomUrl = "openapi/client/v1/meeting/api/mobile/v2/channelList.json";

    //json参数
    private JSONObject mParamJson;

    public VoiceChannelListRequest(String _host, RequestCallback<ArrayList<XVoiceGroup>> resp) {
        super(_host, resp);
        mParamJson = new JSONObject();
    }

    public void addParam(String key, String value) {
        try {
            // A repeated key replaces the earlier value, and a failed put is only printed.
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        return mParamJson.toString();
    }


    @Override
    protected ArrayList<XVoiceGroup> parse(String result) throws JsonParseException2 {
        ArrayList<XVoiceGroup> t = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type that erasure drops. With
            // ArrayList.class alone, Gson would fill the list with generic maps instead of
            // XVoiceGroup objects.
            Type type = new TypeToken<ArrayList<XVoiceGroup>>() {}.getType();
            // "[]" yields an empty list and an empty reply yields null. A JSON object in place of
            // an array throws and is rewrapped below.
            t = gson.fromJson(result, type);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return t;
    }
}
