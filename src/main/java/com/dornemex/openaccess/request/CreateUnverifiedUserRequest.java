/*
 * Builds a signed request that creates an unverified user from phone, name and registration
 * source, all sent in the JSON body.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class CreateUnverifiedUserRequest extends SignedRequest {

    public String phone;
    public String name;
    public String regSourceType;

    @Override
    public Header[] getParams() {
        // No URL parameters are sent; every field goes in the JSON body.
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // put removes the key when the value is null, so a field left unset is absent from the
        // body.
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("name", name);
        json.put("regSourceType", regSourceType);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/createunverifieduserext");
    }
}
