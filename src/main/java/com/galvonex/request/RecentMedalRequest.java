/*
 * Fetches a user's recent medals, adding appkey and signature headers, and returns a list padded
 * to the reported total. setUserId supplies the only body key. parse reads the "medals" array into
 * Medal objects, then appends empty medals until the list reaches "totalCount".
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.model.Medal;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * 获取最近勋章
 */
public class RecentMedalRequest extends BaseRequest<List<Medal>> {
    private String userId;

    public RecentMedalRequest(RequestCallback<List<Medal>> callback) {
        super(UrlHelper.getUrl("openaccess/mineInfo/getRecentMedal"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userId", userId);
        return object.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return super.handleRawResultData();
    }

    @Override
    protected List<Medal> parse(String result) throws JsonParseException2 {
        try {
            JSONObject o = new JSONObject(result);
            // optInt makes a missing totalCount 0, and then no padding happens.
            final int totalCount = o.optInt("totalCount");

            JSONArray arr = o.optJSONArray("medals");
            List<Medal> medals = new ArrayList<Medal>();
            for (int i = 0; i < arr.length(); i++) {
                // getJSONObject throws on a non-object entry, which fails the whole parse through
                // the catch below.
                medals.add(new Medal(arr.getJSONObject(i)));
            }

            // 不足总数的部分用空勋章补齐
            for (int i = arr.length(); i < totalCount; i++) {
                // For example, with 2 medals and totalCount 5, three Medal objects built from
                // empty JSON objects are appended, giving 5. When totalCount is not greater than
                // the array length, nothing is added.
                medals.add(new Medal(new JSONObject()));
            }

            return medals;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
