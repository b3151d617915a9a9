/*
 * Builds a streaming request for openaccess/user/phonebind/fetchcode that sends openId, phone and
 * voiceCode twice, once as parameters and once as JSON body keys.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class FetchCodeRequest extends SignedRequest {

    public String openId;
    public String phone;
    /**
     * Defaults to "0" and is sent exactly as held, so callers set any other value before the
     * request is built.
     */
    public String voiceCode = "0";

    @Override
    public Header[] getParams() {
        // The values are read when getParams is called, so the fields must be set before then.
        return Header.withHeader("openId", openId)
                .withHeader("phone", phone)
                .withHeader("voiceCode", voiceCode)
                .build();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("openId", openId);
        jo.put("phone", phone);
        jo.put("voiceCode", voiceCode);
        return jo;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/user/phonebind/fetchcode");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
