/*
 * Posts a user name to the activation endpoint, reusing the login request base so the reply has
 * the same LoginResponse type as login calls. The headers from the base are extended with a fixed
 * app key and a signature read from EnvConfig each time getHeaders runs.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUserRequest extends BaseLoginRequest {
    private String userName;

    public ActiveUserRequest(String userName, NetworkResponse2.RequestCallback<LoginResponse> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/newrest/activeUser"), requestCallback);
        this.userName = userName;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // This adds to the map returned by super.getHeaders, so it relies on that map accepting
        // put.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null userName is dropped from the body rather than sent as JSON null.
        object.put("userName", this.userName);
        return object.toString();
    }
}
