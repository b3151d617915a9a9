package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

/**
 * The server reply is ignored; success is judged only by the callback.
 */
public class RefuseExtUserRequest extends BaseRequest<Void> {

    private String userId;

    public RefuseExtUserRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/extcontact/refuseExtUser"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Same fixed appkey and signature headers as the other openaccess calls.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Call setUserId before sending; a null id drops the key.
        jsonObject.put("userId", userId);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String s) throws JsonParseException2 {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
