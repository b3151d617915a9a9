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
 * Logs one desktop device out (the device id from HasDesktopLoginRequest). Success is true
 * whatever the reply's data holds.
 */
public class KickOutDeskTopRequest extends BaseRequest<Boolean> {

    private final String deviceId;

    public KickOutDeskTopRequest(String deviceId, NetworkResponse2.RequestCallback<Boolean> callback) {
        super(UrlHelper.buildServiceUrl("openaccess/newrest/kickOutDesktop"), callback);
        this.deviceId = deviceId;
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
        jsonObject.put("deviceId", deviceId);
        return jsonObject.toString();
    }

    @Override
    protected Boolean parse(String s) throws JsonParseException2 {
        return true;
    }
}
