package com.galvonex.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvonex.meeting.video.bean.XVideoReservation;

import java.util.ArrayList;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the live reservations created by me: JSON body, reply read as a list.
 */
public class ReservationListRequest extends BaseRequest<ArrayList<XVideoReservation>> {

    private JSONObject mParamJson;

    public ReservationListRequest(String url, RequestCallback<ArrayList<XVideoReservation>> resp) {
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
    protected ArrayList<XVideoReservation> parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, new TypeToken<ArrayList<XVideoReservation>>() {}.getType());
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
