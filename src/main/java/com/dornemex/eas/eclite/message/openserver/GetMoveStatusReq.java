/*
 * Signed request for a person's move status. The body holds only personId and is sent in mode 2 to
 * getMoveStatus.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class GetMoveStatusReq extends SignedRequest {
    public String personId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("personId", personId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getMoveStatus");
    }
}
