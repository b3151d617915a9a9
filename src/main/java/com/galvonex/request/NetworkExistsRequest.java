/*
 * Checks whether a network with a given name exists by posting {"name": ...} with the appkey and
 * signature headers, then reads a boolean from the reply. setName must be called before sending,
 * because getPureJSON reads the field at that point.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkExistsRequest extends BaseRequest<Boolean> {
    private String name;

    public NetworkExistsRequest(NetworkResponse2.RequestCallback<Boolean> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/newrest/hasNetworkByNetworkName"), requestCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("name", this.name);
        return jSONObject.toString();
    }

    @Override
    protected Boolean parse(String rawData) throws JsonParseException2 {
        try {
            // A reply without hasNetwork counts as false, so {} gives false and
            // {"hasNetwork":true} gives true. Text that is not a JSON object throws and is wrapped
            // as JsonParseException2.
            return Boolean.valueOf(new JSONObject(rawData).optBoolean("hasNetwork", false));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }

    public void setName(String name) {
        this.name = name;
    }
}
