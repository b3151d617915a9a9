/*
 * Signed request that sends the stored open token together with orgId to the
 * "openaccess/user/deleteOrg" path; orgId must be assigned before the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class DeleteOrgRequest extends SignedRequest {
    public String orgId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();

        object.put("token", AppPrefs.getInstance().getOpenToken());
        object.put("orgId", this.orgId);

        return object;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/user/deleteOrg");
    }
}
