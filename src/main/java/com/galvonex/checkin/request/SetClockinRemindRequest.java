/*
 * Writes clock-in reminder settings to the set endpoint, which pairs with the get endpoint read by
 * ClockinNewRemindRequest. setParams stores the values, getParams sends them as form fields, and
 * the reply is returned as a JSONObject.
 */
package com.galvonex.checkin.request;

import android.support.annotation.Nullable;

import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置考勤提醒
 */

public class SetClockinRemindRequest extends ApiRequest<JSONObject> {
    private String remindTime;
    private boolean isRemind;
    /**
     * id may be null; getParams sends it only when it is non-empty, so a null or empty id yields a
     * request with no id field.
     */
    @Nullable
    private String id;
    private int operateType;
    private int remindWeekDate;

    public SetClockinRemindRequest(NetworkResponse2.RequestCallback<JSONObject> callback) {
        super(1, UrlHelper.buildUrl("snsapi/" + SessionConfig.getNetwork() + "/attendance/set/clockin_new_remind.json"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (!StringUtils2.isEmpty(id))
            params.put("id", id);
        // The ints and the boolean go through String.valueOf, so isRemind true and remindWeekDate
        // 5 give "true" and "5", and unset ints read "0".
        params.put("operateType", String.valueOf(operateType));
        // remindTime is sent as given, including null.
        params.put("remindTime", remindTime);
        params.put("isRemind", String.valueOf(isRemind));
        params.put("remindWeekDate", String.valueOf(remindWeekDate));
        return params;
    }

    @Override
    protected boolean handleRawResultData() {
        return true;
    }


    @Override
    protected JSONObject parse(String raw) throws JsonParseException2 {
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }

    /**
     * operate is sent as the operateType field, and no value is range-checked here.
     */
    public void setParams(@Nullable String id, int operate, String remindTime, boolean isRemind, int remindWeekDate) {
        this.id = id;
        this.operateType = operate;
        this.remindTime = remindTime;
        this.isRemind = isRemind;
        this.remindWeekDate = remindWeekDate;
    }
}
