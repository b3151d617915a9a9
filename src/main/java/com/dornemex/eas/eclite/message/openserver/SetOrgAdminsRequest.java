/*
 * Sends orgId, orgName, adminUserId and eid with the stored open token to
 * "openaccess/newrest/setOrgAdmins".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class SetOrgAdminsRequest extends SignedRequest {

    public String orgId;
    public String adminUserId;
    public String orgName;
    public String eid;


    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();

        body.put("token", AppPrefs.getInstance().getOpenToken());
        body.put("orgId", this.orgId);
        body.put("orgName", this.orgName);
        body.put("adminUserId", this.adminUserId);
        // eid is taken from the public field, not from CurrentUser, so it must be assigned before
        // the body is built; a null eid is left out of the body.
        body.put("eid", this.eid);

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/setOrgAdmins");
    }
}
