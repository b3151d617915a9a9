package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the account opened by a third-party login (openId/unionId). The code is
 * sent DES-encoded by the caller. The reply is ignored.
 */
public class BindPhoneApiRequest extends BaseRequest<Void> {
    private String openId;
    private String phone;
    private String checkCode;
    private String unionId;

    public BindPhoneApiRequest(NetworkResponse2.RequestCallback<Void> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/bindPhone"), callback);
    }

    public void setParams(String openId, String phone, String checkCode, String unionId) {
        this.openId = openId;
        this.phone = phone;
        this.checkCode = checkCode;
        this.unionId = unionId;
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
        JSONObject o = new JSONObject();
        o.put("openId", openId);
        o.put("phone", phone);
        o.put("checkCode", checkCode);
        o.put("unionId", unionId);
        return o.toString();
    }

    @Override
    protected Void parse(String response) throws JsonParseException2 {
        return null;
    }
}
