/*
 * Requests a share link for an external contact by posting its id under the lowercase key "extid"
 * with appkey and signature headers, then builds a WeixinShareLink from the JSON reply. setExtId
 * must be called first, and a null id is omitted from the body.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.model.WeixinShareLink;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWeixinLinkRequest extends BaseRequest<WeixinShareLink> {
    private String extId;

    public ShareWeixinLinkRequest(NetworkResponse2.RequestCallback<WeixinShareLink> requestCallback) {
        super(UrlHelper.buildUrl("openaccess/extcontact/getShareWeixinLink"), requestCallback);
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
        jSONObject.put("extid", this.extId);
        return jSONObject.toString();
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    @Override
    protected WeixinShareLink parse(String rawData) throws JsonParseException2 {
        try {
            // Any exception, including one raised inside the WeixinShareLink constructor, is
            // wrapped as JsonParseException2.
            return new WeixinShareLink(new JSONObject(rawData));
        } catch (Exception e) {
            throw new JsonParseException2(e);
        }
    }
}
