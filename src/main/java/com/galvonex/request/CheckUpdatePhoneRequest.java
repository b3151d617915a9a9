/*
 * Posts an account open id and a phone number as JSON to the checkUpdatePhone service endpoint,
 * with a fixed appkey header and a signature from EnvConfig. The caller assigns the two public
 * fields directly before sending. parse discards the reply and hands null to the callback.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class CheckUpdatePhoneRequest extends BaseRequest<Void> {

    // 账号
    public String openId;
    // 手机
    public String phone;

    public CheckUpdatePhoneRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/newrest/checkUpdatePhone"), callback);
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
        JSONObject jsonObject = new JSONObject();
        // A field left null is omitted from the body, because org.json's put removes the key for a
        // null value; with neither set, the body is {}.
        jsonObject.put("openId", openId);
        jsonObject.put("phone", phone);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String s) throws JsonParseException2 {
        return null;
    }
}
