package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks whether a scanned bar code is a parcel tracking number (GET). The data is the list of
 * carriers that know the number; an empty list means it is not one.
 */
public class ExpressQueryRequest extends ApiRequest<JSONArray> {
    private final String number;

    public ExpressQueryRequest(String number, NetworkResponse2.RequestCallback<JSONArray> callback) {
        super(0, UrlHelper.buildUrl("openapi/client/v1/express/autoNumber"), callback);
        this.number = number;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("num", number);
        return params;
    }

    @Override
    protected JSONArray parse(String data) throws JsonParseException2 {
        if (data == null || data.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(data);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
