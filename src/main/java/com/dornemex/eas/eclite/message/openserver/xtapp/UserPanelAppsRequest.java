/*
 * Signed request to openaccess/lightapp/V8/userPanelApps that sends the current user's id and
 * open_eid as personId and mID.
 */
package com.dornemex.eas.eclite.message.openserver.xtapp;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class UserPanelAppsRequest extends SignedRequest {

    public UserPanelAppsRequest() {

    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // CurrentUser is read when the body is built, so the values belong to whoever is current
        // at send time, not at construction.
        json.put("personId", CurrentUser.get().id);
        json.put("mID", CurrentUser.get().open_eid);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/V8/userPanelApps");
    }
}
