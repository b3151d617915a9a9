/*
 * Asks the server to place a call to a phone number for a user, sending only non-empty values, and
 * returns an empty SmartCallResult on success. setParam must be called first. parse never reads
 * the reply.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.model.SmartCallResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨打电话
 * param  userId 用户ID
 * param  phone 联系人电话号码
 */
public class SmartCallRequest extends BaseRequest<SmartCallResult> {
    /** 用户id*/
    private String userId;
    /** 电话号*/
    private String phone;

    public SmartCallRequest(RequestCallback<SmartCallResult> resp) {
        super(UrlUtils.getServerUrl("openapi/client/v1/smartcall/app/call"), resp);
    }

    /**
     * Argument order is phone first, then userId, the reverse of the field order.
     */
    public void setParam(String phone, String userId) {
        this.phone = phone;
        this.userId = userId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject params = new JSONObject();
        // Null or empty values are left out, so with neither value set the body is "{}".
        if(!TextUtils.isEmpty(userId))
            params.put("userId" , userId);
        if(!TextUtils.isEmpty(phone))
            params.put("phone",phone);
        return params.toString();
    }

    @Override
    protected SmartCallResult parse(String result) throws JsonParseException2 {
        // The reply text is ignored, and every parse returns a new SmartCallResult with nothing
        // filled in.
        return new SmartCallResult();
    }
}
