/*
 * Pages through the schedule groups. getParams sends the query operation code from
 * SignGroupSetRequest together with start and limit, and parse reads the reply via Gson as a JSON
 * array of SignGroupInfo.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排班列表
 */
public class SignGroupListRequest extends ApiRequest<List<SignGroupInfo>> {
    /**
     * Without a call to setParams, the request sends start 0 and limit 10.
     */
    private int start = 0;
    private int limit = 10;

    public SignGroupListRequest(NetworkResponse2.RequestCallback<List<SignGroupInfo>> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attSetGroup.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // TYPE_QRY is 3, the same query code SignGroupSetRequest sends to this endpoint.
        params.put("operateType", String.valueOf(SignGroupSetRequest.TYPE_QRY));
        params.put("start",String.valueOf(start));
        params.put("limit",String.valueOf(limit));
        return params;
    }

    @Override
    protected List<SignGroupInfo> parse(String raw) throws JsonParseException2 {
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<SignGroupInfo> type at run
            // time, so Gson builds SignGroupInfo elements instead of plain maps.
            List<SignGroupInfo> list = gson.fromJson(raw, new TypeToken<List<SignGroupInfo>>() {
            }.getType());
            return list;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * Values are stored unchecked, so zero or negative numbers are sent as they are.
     */
    public void setParams(int start,int limit) {
        this.start=start;
        this.limit=limit;
    }
}
