/*
 * Builds a signed body that posts personList into orgId: getJsonBody combines the open token
 * stored in AppPrefs and the current user's open_eid with those two fields, and init registers the
 * "openaccess/newrest/addPerson" path.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class AddPersonRequest extends SignedRequest {

    public JSONArray personList;
    public String eid = "";
    public String orgId = "";

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();

        // The token is read when the body is built, not when the request is created, so a token
        // stored in between is the one sent.
        body.put("token", AppPrefs.getInstance().getOpenToken());
        body.put("eid", CurrentUser.get().open_eid);
        body.put("orgId", this.orgId);
        body.put("personList", this.personList);

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/newrest/addPerson");
    }
}
