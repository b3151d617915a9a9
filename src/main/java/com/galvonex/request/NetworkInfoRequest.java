/*
 * Looks up a company network's display info by enterprise id. Callers must set the public eid
 * field before sending. The body also carries the stored open token, and the appkey and signature
 * headers are added to the base headers. parse builds a CompanyNetwork from the reply object.
 */
package com.galvonex.request;

import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoRequest extends BaseRequest<CompanyNetwork> {
    /**
     * Assigned directly by callers. A null eid makes org.json's put drop the key from the body.
     */
    public String eid;

    public NetworkInfoRequest(NetworkResponse2.RequestCallback<CompanyNetwork> requestCallback) {
        super(UrlHelper.getUrl("openaccess/newrest/findNetworkInfoByEid"), requestCallback);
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
        JSONObject jo = new JSONObject();
        jo.put("token", AppPrefs.getInstance().getOpenToken());
        jo.put("eid", eid);
        return jo.toString();
    }

    @Override
    protected CompanyNetwork parse(String result) throws JsonParseException2 {
        try {
            JSONObject jsonObject = new JSONObject(result);
            CompanyNetwork company = null;
            if (jsonObject != null) {
                company = new CompanyNetwork();
                // getString throws when networkPhotoUrl, networkName or userCount is missing,
                // which fails the whole parse as JsonParseException2.
                company.networkPhotoUrl = jsonObject.getString("networkPhotoUrl");
                company.networkName = jsonObject.getString("networkName");
                company.usercount = jsonObject.getString("userCount");
                // Unlike the three fields above, allowMemberCount is optional and defaults to true
                // when the reply leaves it out.
                company.allowMemberCount = jsonObject.optBoolean("allowMemberCount", true);
            }
            return company;
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
