/*
 * Deletes a trusted device. setDeviceId and setClientId fill the JSON body, and getHeaders adds
 * the fixed appkey and the EnvConfig signature. The reply is not turned into a value. BaseRequest
 * is used as a raw type here, so results and callbacks are untyped Objects.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除受信任设备
 */
public class DeleteTrustedDeviceRequest extends BaseRequest {

    private String deviceId;
    private String clientId;


    /**
     * The callback is raw as well; the only result parse hands it is null.
     */
    public DeleteTrustedDeviceRequest(RequestCallback callback) {
        super(UrlHelper.getUrl("/openaccess/tokenauth/delTrustedDevice"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Same header pair as the other signed requests in this package: the fixed appkey plus the
        // signature from EnvConfig.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject rootJson = new JSONObject();
        rootJson.put("deviceId", deviceId);
        rootJson.put("clientId", clientId);
        return rootJson.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return super.handleRawResultData();
    }

    @Override
    protected Object parse(String result) throws JsonParseException2 {
        return null;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
