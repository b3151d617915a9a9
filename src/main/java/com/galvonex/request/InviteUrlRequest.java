package com.galvonex.request;

import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the url that the personal QR card should carry, sending the default one. The
 * reply's "url" (or the plain text data) is handed on; empty means keep the default.
 */
public class InviteUrlRequest extends BaseRequest<String> {
    private String defaultUrl;

    public InviteUrlRequest(NetworkResponse2.RequestCallback<String> callback) {
        super(UrlHelper.getNormalUrl("openapi/client/v1/invite/c/profileQrcode/url"), callback);
    }

    public void setUrl(String url) {
        this.defaultUrl = url;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("url", defaultUrl);
        return o.toString();
    }

    @Override
    protected String parse(String data) throws JsonParseException2 {
        if (data == null || !data.trim().startsWith("{")) {
            return data;
        }
        try {
            return new JSONObject(data).optString("url");
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
