/*
 * Sends parentId, orgName and adminUserId with the stored token to
 * "openaccess/newrest/setChildOrgAdmins".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class SetChildOrgAdminsRequest extends SignedRequest {

    public String parentId;
    public String orgName;
    public String adminUserId;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();
        // eid always comes from CurrentUser.get().open_eid; there is no field to override it,
        // unlike SetOrgAdminsRequest.
        body.put("eid", CurrentUser.get().open_eid);
        body.put("token", AppPrefs.getInstance().getOpenToken());
        body.put("parentId", this.parentId);
        body.put("orgName", this.orgName);
        // Null fields are omitted from the body because org.json's put removes null values.
        body.put("adminUserId", this.adminUserId);

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/setChildOrgAdmins");
    }
}
