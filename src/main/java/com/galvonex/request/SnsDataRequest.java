/*
 * Fetches social data for a user by posting {"userId": ...} with appkey and signature headers,
 * then parses the reply into SnsData. setUserId must run before sending; if it never does, the key
 * is omitted.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.model.SnsData;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsDataRequest extends BaseRequest<SnsData> {
    private String userId;

    public SnsDataRequest(NetworkResponse2.RequestCallback<SnsData> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/mineInfo/getSnsData"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    protected boolean handleRawResultData() {
        // This override delegates unchanged, so raw-result handling is whatever the base class
        // decides.
        return super.handleRawResultData();
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("userId", this.userId);
        return jSONObject.toString();
    }

    @Override
    protected SnsData parse(String rawData) throws JsonParseException2 {
        try {
            // Any failure to build the JSON object or the SnsData is reported as
            // JsonParseException2.
            return new SnsData(new JSONObject(rawData));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
