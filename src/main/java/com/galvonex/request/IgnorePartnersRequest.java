/*
 * Asks the server to ignore a recommended partner by sending userId and phone as JSON with the
 * extra appkey and signature headers. Both fields come from setters that must be called before the
 * body is built. Parse ignores the reply, so the callback receives null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnorePartnersRequest extends BaseRequest<Void> {
    private String phone;
    private String userId;

    public IgnorePartnersRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("inforecommend/info/ignorepartners"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        // The signature is read from EnvConfig each time headers are built and is never stored in
        // the request.
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public String getPhone() {
        return this.phone;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // A field left null is dropped from the body by JSONObject.put, so only {"userId":"u1"} is
        // sent when just the user id is set.
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("userId", this.userId);
        jSONObject.put("phone", this.phone);
        return jSONObject.toString();
    }

    public String getUserId() {
        return this.userId;
    }

    @Override
    protected Void parse(String rawData) throws JsonParseException2 {
        return null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
