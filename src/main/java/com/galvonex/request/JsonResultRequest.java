package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the parameters as one JSON body and hands the whole reply (success, data, error) to the
 * callback as a JSONObject.
 */
public class JsonResultRequest extends BaseRequest<JSONObject> {

    private JSONObject mParamJson;

    public JsonResultRequest(String url, RequestCallback<JSONObject> resp) {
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
    protected boolean handleRawResultData() {
        return true;
    }

    @Override
    protected JSONObject parse(String result) throws JsonParseException2 {
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
