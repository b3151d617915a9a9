/*
 * Sends a phone number both as a header parameter and in the JSON body, together with voiceCode,
 * to "openaccess/user/phonegetcode".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class PhoneCodeRequest extends SignedRequest {

    private String phone;
    /**
     * A string, not a number; the default "0" is sent unless the caller replaces it.
     */
    public String voiceCode = "0";

    @Override
    public Header[] getParams() {
        return Header.withHeader("phone", phone)
                .toArray();
    }

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject object = new JSONObject();
        object.put("phone", this.phone);
        object.put("voiceCode", voiceCode);
        return object;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/user/phonegetcode");
    }

    /**
     * Must run before getParams and getJsonBody, as both read phone at call time.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
