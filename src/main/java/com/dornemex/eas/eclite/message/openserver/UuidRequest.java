/*
 * Builds a signed request to openaccess/newrest/getUUID whose body holds only the uuid field,
 * while getParams returns null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class UuidRequest extends SignedRequest {

    public String uuid;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        // A null uuid drops the key, leaving an empty body.
        jo.put("uuid", uuid);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getUUID");
    }
}
