/*
 * Looks up people by the single ids string, sent with the stored open token to
 * "openaccess/contacts/getPersonInfoById".
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

public class PersonInfoRequest extends SignedRequest {

    public String ids;

    @Override
    public JSONObject getJsonBody()
            throws Exception {
        JSONObject body = new JSONObject();

        // ids is sent as given, with no splitting or checking here.
        body.put("ids", this.ids);
        body.put("token", AppPrefs.getInstance().getOpenToken());

        return body;
    }

    @Override
    public void init() {
        setTypeAndPath(3, "openaccess/contacts/getPersonInfoById");
    }
}
