/*
 * Starts, ends, joins, quits and queries voice meeting channels through one request type. The
 * caller passes the URL as _host, adds parameters into a JSON object, and gets the reply mapped to
 * XVoiceGroup by Gson. The same reply type is used whichever path is passed. Failures while adding
 * parameters are printed and skipped; failures while parsing become JsonParseException2.
 */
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
 * 加入，退出，离开语音频道
 */
public class ChannelSessionRequest extends BaseRequest<XVoiceGroup> {

    /**
     * Eight endpoint paths are declared. Nothing in this class picks one; the constructor uses
     * whatever string it is given.
     */
    public static final String StartSessionUrl = "openapi/client/v1/meeting/api/mobile/v2/start.json";
    public static final String StopSessionUrl = "openapi/client/v1/meeting/api/mobile/v2/end.json";
    public static final String JoinSessionUrl = "openapi/client/v1/meeting/api/mobile/v2/join.json";
    public static final String QuitSessionUrl = "openapi/client/v1/meeting/api/mobile/v2/quit.json";
    public static final String ChannelInfoUrl = "openapi/client/v1/meeting/api/mobile/v2/channelInfo.json";
    public static final String ChannelInviteUrl = "openapi/client/v1/meeting/api/mobile/v2/invite.json";
    public static final String ChannelInviteesUrl = "openapi/client/v1/meeting/api/mobile/v2/invitees.json";
    public static final String HeartBeatUrl = "openapi/client/v1/meeting/api/mobile/v2/hearbeat.json";

    //json参数
    private JSONObject mParamJson;

    public ChannelSessionRequest(String _host, RequestCallback<XVoiceGroup> resp) {
        super(_host, resp);
        // Each instance starts with its own empty parameter object.
        mParamJson = new JSONObject();
    }

    public void addParam(String key, int value) {
        try {
            // int values are stored as JSON numbers and String values as JSON strings. A repeated
            // key keeps only the last value.
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, String value) {
        try {
            mParamJson.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arrays and objects become nested JSON inside the body.
     */
    public void addParam(String key, JSONArray jsonArray) {
        try {
            mParamJson.put(key, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONObject jsonObject) {
        try {
            mParamJson.put(key, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Parameters are serialized at call time, so everything added before this call appears in
        // the body.
        return mParamJson.toString();
    }

    @Override
    protected XVoiceGroup parse(String result) throws JsonParseException2 {
        XVoiceGroup t = null;
        try {
            Gson gson = new Gson();
            // Gson maps reply keys to fields by name and ignores unknown keys. An empty reply
            // yields null rather than an exception.
            t = gson.fromJson(result, XVoiceGroup.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
        return t;
    }
}
