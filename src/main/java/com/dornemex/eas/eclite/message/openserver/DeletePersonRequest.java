/*
 * Signed request that posts a caller-supplied token and personId to deletePersonByManage, with
 * mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class DeletePersonRequest extends SignedRequest {
    public String personId;
    /**
     * Unlike the external-contact delete, this token comes from the caller rather than AppPrefs.
     */
    public String token;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("token", token);
        object.put("personId", personId);
        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/deletePersonByManage");
    }

}
