/*
 * Builds a signed request to openaccess/user/hidePhoneByManage carrying the token, the target
 * personId and the flag string from the public fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class HidePhoneRequest extends SignedRequest {

    public String token;
    public String personId;
    public String flag;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        // A null field is left out of the body.
        jo.put("token", token);
        jo.put("personId", personId);
        jo.put("flag", flag);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/hidePhoneByManage");
    }
}
