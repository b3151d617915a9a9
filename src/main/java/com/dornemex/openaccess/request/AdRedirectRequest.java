/*
 * Builds a signed request for the ad redirect path that sends the ad key both as a parameter and
 * as a field of the JSON body.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class AdRedirectRequest extends SignedRequest {

    /**
     * 广告key
     */
    public String key;

    @Override
    public Header[] getParams() {
        return Header.withHeader("key", key).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", key);
        return json;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "adware/ad/redirect/inner");
    }

    /**
     * This is the only isStreaming override in this package that returns false; every other
     * override returns true.
     */
    @Override
    public boolean isStreaming() {
        return false;
    }
}
