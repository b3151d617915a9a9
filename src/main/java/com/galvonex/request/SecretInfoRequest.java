/*
 * Requests the secret info for an eid and orgId and builds a SecretInfo from the reply object. The
 * setters fill the two fields that getPureJSON sends and that the getters read back. getHeaders
 * adds appkey and a signature from EnvConfig to the base headers.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.model.SecretInfo;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

public class SecretInfoRequest extends BaseRequest<SecretInfo> {
    private String eid;
    private String orgId;

    public SecretInfoRequest(
            RequestCallback<SecretInfo> callback) {
        super(UrlHelper.getUrl("openaccess/newrest/getSecretInfo"), callback);
    }

    public String getEid() {
        return eid;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The base map is modified in place, and the signature is fetched from EnvConfig on every
        // call.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.getSignature());
        return headers;
    }

    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("eid", eid);
        o.put("orgId", orgId);
        return o.toString();
    }

    @Override
    protected boolean handleRawResultData() {
        return super.handleRawResultData();
    }

    @Override
    protected SecretInfo parse(String result) throws JsonParseException2 {
        try {
            JSONObject json = new JSONObject(result);
            return new SecretInfo(json);
        } catch (JSONException e) {
            // Only JSONException is caught and wrapped; other exceptions thrown by the SecretInfo
            // constructor leave parse unchanged.
            throw new JsonParseException2(e);
        }
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

}
