/*
 * Reaches the schedule-group endpoint, with the operateType field set from one of the four TYPE_
 * constants to select the operation. Each setParams overload fills either the paging values or a
 * group, and getParams sends them as form fields with the group serialized to a JSON string. parse
 * reads the reply as one SignGroupInfo, and getHeaders declares the body as form-urlencoded.
 */
package com.galvonex.checkin.request;

import com.google.gson.Gson;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

/**
 * 排班 增加 修改 删除 查看
 */
public class SignGroupSetRequest extends ApiRequest<SignGroupInfo> {
    /**
     * The values 0 to 3 are sent as the operateType field; SignGroupListRequest reuses TYPE_QRY.
     */
    public final static int TYPE_ADD = 0;
    public final static int TYPE_EDIT = 1;
    public final static int TYPE_DEL = 2;
    public final static int TYPE_QRY = 3;

    private int mOpeType;
    private int mStart;
    private int mLimit;
    private SignGroupInfo mSignGroupInfo;

    public SignGroupSetRequest(NetworkResponse2.RequestCallback<SignGroupInfo> callback) {
        super(1, callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The Content-Type entry is put into the map returned by super.getHeaders, so this relies
        // on that map accepting put.
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("operateType", String.valueOf(mOpeType));
        params.put("limit", String.valueOf(mLimit));
        params.put("start",String.valueOf(mStart));

        // jsonParam is present only when a group was set; paging-only calls send just the three
        // numeric fields.
        if (mSignGroupInfo != null) {
            Gson gson = new Gson();
            String jsonParam = gson.toJson(mSignGroupInfo);
            params.put("jsonParam", jsonParam);
        }
        return params;
    }

    @Override
    protected String initUrl() {
        return UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/attSetGroup.json");
    }

    @Override
    protected SignGroupInfo parse(String raw) throws JsonParseException2 {
        try {
            Gson gson = new Gson();
            return gson.fromJson(raw, SignGroupInfo.class);
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * This overload does not clear mSignGroupInfo, so a group set earlier on the same instance is
     * still sent.
     */
    public void setParams(int operType, int start, int limit) {
        this.mOpeType = operType;
        this.mStart = start;
        this.mLimit = limit;
    }

    /**
     * Paging resets to start 0 and limit 10 whenever a group is passed.
     */
    public void setParams(int operType, SignGroupInfo group) {
        this.mOpeType = operType;
        this.mSignGroupInfo = group;
        this.mStart = 0;
        this.mLimit = 10;
    }
}
