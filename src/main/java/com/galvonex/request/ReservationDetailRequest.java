package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one live reservation: JSON body, reply read as an XVideoReservationWrap.
 */
public class ReservationDetailRequest extends BaseRequest<XVideoReservationWrap> {

    private JSONObject mParamJson;

    public ReservationDetailRequest(String url, RequestCallback<XVideoReservationWrap> resp) {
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
    protected XVideoReservationWrap parse(String result) throws JsonParseException2 {
        try {
            return new Gson().fromJson(result, XVideoReservationWrap.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
