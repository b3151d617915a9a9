/*
 * Builds a signed request to openaccess/newrest/getParents for one person, sending personId as the
 * only body key; a null id leaves the body empty.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class ParentsRequest extends SignedRequest {
    public String personId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("personId", personId);
        return jo;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getParents");
    }
}
