package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.meeting.video.bean.XVideoReservation;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live reservation call (create, cancel, sign up): JSON body, reply read as an XVideoReservation.
 */
public class ReservationRequest extends BaseRequest<XVideoReservation> {

    private JSONObject mParamJson;

    public ReservationRequest(String url, RequestCallback<XVideoReservation> resp) {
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
    protected XVideoReservation parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, XVideoReservation.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
