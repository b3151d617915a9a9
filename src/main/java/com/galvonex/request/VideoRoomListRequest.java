package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.meeting.video.bean.XVideoGroup;

import java.util.ArrayList;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the video rooms related to the user: JSON body, reply read as a list.
 */
public class VideoRoomListRequest extends BaseRequest<ArrayList<XVideoGroup>> {

    private JSONObject mParamJson;

    public VideoRoomListRequest(String url, RequestCallback<ArrayList<XVideoGroup>> resp) {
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
    protected ArrayList<XVideoGroup> parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, new TypeToken<ArrayList<XVideoGroup>>() {}.getType());
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
