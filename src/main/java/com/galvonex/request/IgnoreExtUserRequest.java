/*
 * Tells the server to ignore an external user by posting extId and invitedExtId as JSON with
 * appkey and signature headers. The setters must run before sending, because getPureJSON reads the
 * fields at that point. The reply body is discarded.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreExtUserRequest extends BaseRequest<Void> {
    private String extId;
    private String invitedExtId;

    public IgnoreExtUserRequest(NetworkResponse2.RequestCallback<Void> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/ignoreExtUser"), requestCallback);
    }

    public String getExtId() {
        return this.extId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public String getInvitedExtId() {
        return this.invitedExtId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // With org.json, putting a null value removes the key, so an id that was never set is left
        // out of the body rather than sent as null.
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("invitedExtId", this.invitedExtId);
        jSONObject.put("extId", this.extId);
        return jSONObject.toString();
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setInvitedExtId(String invitedExtId) {
        this.invitedExtId = invitedExtId;
    }

    @Override
    protected Void parse(String rawData) throws com.galvonex.networksdk.exception.JsonParseException2 {
        // The reply is never read; Void allows only null, so the callback's result carries no
        // data.
        return null;
    }
}
