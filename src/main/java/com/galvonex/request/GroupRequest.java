package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video-room call (prepare, destroy, members, invitations, reservations): the parameters go as
 * one JSON body and the reply is read as an XVideoGroup.
 */
public class GroupRequest extends BaseRequest<XVideoGroup> {

    private JSONObject mParamJson;

    public GroupRequest(String url, RequestCallback<XVideoGroup> resp) {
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
    protected XVideoGroup parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, XVideoGroup.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
