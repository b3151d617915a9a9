/*
 * Base for requests that send a fixed appkey and the EnvConfig signature as headers. It always
 * reports streaming, whatever the mode, and sends no parameters.
 */
package com.dornemex.eas.eclite.support.net;

import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

public abstract class SignedRequest extends BaseRequest {

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return super.getJsonBody();
    }

    @Override
    public Header[] getHeaders() {
        return Header.withHeader("appkey", "YOUR_APP_KEY").add("signature", EnvConfig.getSignature()).build();
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
