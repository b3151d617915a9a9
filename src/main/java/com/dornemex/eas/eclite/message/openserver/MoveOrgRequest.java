/*
 * Sends token, personId and orgId from public fields to "openaccess/user/moveOrgByManage"; unlike
 * most requests here, the token is supplied by the caller instead of read from AppPrefs.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.SignedRequest;

public class MoveOrgRequest extends SignedRequest {
    public String token;
    public String personId;
    public String orgId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();

        object.put("token", token);
        object.put("personId", personId);
        object.put("orgId", orgId);

        return object;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/moveOrgByManage");
    }
}
