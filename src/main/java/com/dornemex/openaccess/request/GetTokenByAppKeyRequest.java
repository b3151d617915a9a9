/*
 * Requests a token by app key. It sends token, secret, appKey, networkid and clientType both as
 * parameters and as a JSON body, with a fixed appkey header and an environment signature header.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

public class GetTokenByAppKeyRequest extends BaseRequest {

    public String token;
    public String secret;
    public String appKey;
    public String networkid;
    public String clientType;

    @Override
    public Header[] getParams() {
        return Header.withHeader("token", token).withHeader("secret", secret)
                .withHeader("appkey", appKey).withHeader("networkid", networkid)
                .withHeader("clienttype", clientType).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("secret", secret);
        json.put("appkey", appKey);
        json.put("networkid", networkid);
        // The body sends clientType under "appclientid", while getParams sends it under
        // "clienttype", so the two forms do not use the same key.
        json.put("appclientid", clientType);
        return json;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/gettokenbyappkey");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Header[] getHeaders() {
        // The header values are the fixed appkey and whatever signature EnvConfig returns when
        // this method runs.
        return Header.withHeader("appkey", "eHVudG9uZw")
                .withHeader("signature", EnvConfig.getSignature()).toArray();
    }
}
