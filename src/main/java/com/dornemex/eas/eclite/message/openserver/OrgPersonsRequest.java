/*
 * Requests the people of orgId from "openaccess/contacts/getClientOrgCasvirPersons", sending the
 * current user's open_eid and the stored token with it.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class OrgPersonsRequest extends SignedRequest {

    public String orgId;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();
        body.put("eid", CurrentUser.get().open_eid);
        body.put("token", AppPrefs.getInstance().getOpenToken());
        body.put("orgId", this.orgId);
        // begin and count are fixed at 0 for every call; no field lets a caller change them.
        body.put("begin", 0);
        body.put("count", 0);
        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/contacts/getClientOrgCasvirPersons");
    }
}
