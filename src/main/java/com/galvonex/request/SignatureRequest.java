package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a light app page's JS-API config signature (appId, nonce, timestamp, signature, page url).
 * On success the server answers with a ticket, handed on as text.
 */
public class SignatureRequest extends BaseRequest<String> {
    private String appid;
    private String noncestr;
    private String signature;
    private String timestamp;
    private String url;

    public SignatureRequest(RequestCallback<String> callback) {
        super(UrlHelper.buildUrl("openapi/client/v1/jsapi/config/checkSignature"), callback);
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("appId", appid);
        object.put("nonceStr", noncestr);
        object.put("signature", signature);
        object.put("timeStamp", timestamp);
        object.put("url", url);
        return object.toString();
    }

    @Override
    protected String parse(String rawData) throws JsonParseException2 {
        return rawData;
    }
}
