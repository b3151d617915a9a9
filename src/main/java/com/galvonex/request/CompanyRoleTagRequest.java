package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the current company has role tags to pick persons by; the answer is "true" or
 * "false".
 */
public class CompanyRoleTagRequest extends BaseRequest<Boolean> {

    public CompanyRoleTagRequest(NetworkResponse2.RequestCallback<Boolean> callback) {
        super(UrlHelper.buildUrl("openaccess/roletag/hasCompanyRoleTag"), callback);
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
        return new JSONObject().toString();
    }

    @Override
    protected Boolean parse(String response) throws JsonParseException2 {
        return Boolean.parseBoolean(response);
    }
}
