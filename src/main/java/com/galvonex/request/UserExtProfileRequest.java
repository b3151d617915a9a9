/*
 * Fetches the external-profile flags canAdd and needVerify by posting an empty JSON object with
 * appkey and signature headers, then maps the reply onto an AddPermission.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.AddPermission;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExtProfileRequest extends BaseRequest<AddPermission> {
    public UserExtProfileRequest(NetworkResponse2.RequestCallback<AddPermission> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/newrest/getUserExtProfile"), requestCallback);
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
    protected AddPermission parse(String rawData) throws JsonParseException2 {
        try {
            JSONObject jSONObject = new JSONObject(rawData);
            AddPermission addPermission = null;
            if (jSONObject != null) {
                addPermission = new AddPermission();
                // Missing flags read as false, so {} gives an AddPermission with both flags false,
                // and {"canAdd":true} sets only canAdd.
                addPermission.setCanAdd(jSONObject.optBoolean("canAdd"));
                addPermission.setNeedVerify(jSONObject.optBoolean("needVerify"));
            }
            return addPermission;
        } catch (Exception e) {
            // Text that is not a JSON object throws and comes back wrapped as JsonParseException2.
            throw new JsonParseException2(e);
        }
    }
}
