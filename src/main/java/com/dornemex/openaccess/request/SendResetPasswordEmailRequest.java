/*
 * Asks the server to send a password reset email to the given address. The address goes both as a
 * parameter and in the JSON body, with a fixed appkey header and EnvConfig's signature.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

public class SendResetPasswordEmailRequest extends BaseRequest {

    public String email;

    @Override
    public Header[] getParams() {
        return Header.withHeader("email", email).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("email", email);
        return json;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/sendEmailToResetPassword");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public Header[] getHeaders() {
        // Uses the same two headers as the activation-email and token-by-app-key requests. The
        // signature is fetched from EnvConfig each time this method runs.
        return Header.withHeader("appkey", "eHVudG9uZw")
                .withHeader("signature",EnvConfig.getSignature()).toArray();
    }
}
