/*
 * Lists trusted devices by posting the stored open token and a client id with appkey and signature
 * headers. The returned JSON array is converted through TrustedDevice.getTrustDevices.
 */
package com.galvonex.request;

import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustedDeviceRequest extends BaseRequest<List<TrustedDevice>> {
    /**
     * The field is public and mutable, so a change made after construction is picked up when the
     * body is built.
     */
    public String clientId;

    public TrustedDeviceRequest(String clientId, NetworkResponse2.RequestCallback<List<TrustedDevice>> requestCallback) {
        super(UrlHelper.buildUrl("/openaccess/tokenauth/getTrustedDevice"), requestCallback);
        this.clientId = clientId;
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
        JSONObject jSONObject = new JSONObject();
        // The token is read from AppPrefs when the body is built, not at construction, so it
        // reflects the token stored at send time.
        jSONObject.put("token", AppPrefs.getInstance().getOpenToken());
        jSONObject.put("clientId", this.clientId);
        return jSONObject.toString();
    }

    @Override
    protected List<TrustedDevice> parse(String rawData) throws JsonParseException2 {
        try {
            // The reply must be a top-level JSON array; anything else raises JSONException, which
            // is wrapped as JsonParseException2.
            return TrustedDevice.getTrustDevices(new JSONArray(rawData));
        } catch (JSONException e) {
            throw new JsonParseException2(e);
        }
    }
}
