/*
 * Builds a signed request that saves one named parameter value for an eid, adding the open token
 * read from AppPrefs each time the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class SaveMcloudParamReq extends SignedRequest {

    public String paramName;
    public String paramValue;
    public String eid;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", AppPrefs.getInstance().getOpenToken());
        json.put("paramName", paramName);
        json.put("paramValue", paramValue);
        json.put("eid", eid);
        return json;
    }

    @Override
    public void init() {
        // No setMode call is made here, so the base class mode applies.
        setTypeAndPath(3, "openaccess/mcloud/saveParam");
    }
}
