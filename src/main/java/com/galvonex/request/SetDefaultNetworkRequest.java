/*
 * Sets the user's default network, identified by the eid passed to setParams. The eid is the only
 * field in the JSON, and the appkey and signature headers are added. The class extends the raw
 * BaseRequest type, so parse returns Object, and it returns null for any reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDefaultNetworkRequest extends BaseRequest {
    public SetDefaultNetworkRequest(NetworkResponse2.RequestCallback callback) {
        super(UrlHelper.getOpenAccessUrl("openaccess/network/setDefaultNetwork"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    @Override
    protected Object parse(String response) throws JsonParseException2 {
        return null;
    }

    private String eid;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject data = new JSONObject();
        // setParams must run before the JSON is built. While eid is null, org.json leaves the key
        // out and the result is "{}".
        data.put("eid", eid);
        return data.toString();
    }

    public void setParams(String eid) {
        this.eid = eid;
    }
}
