/*
 * Builds a signed request that removes a light app. The JSON body carries appId together with the
 * open token from AppPrefs.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.dornemex.store.prefs.AppPrefs;

import org.json.JSONObject;

public class RemoveAppRequest extends SignedRequest {

    public String appId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        // The token is read each time the body is built, so a token change made after the request
        // is created is picked up.
        json.put("token", AppPrefs.getInstance().getOpenToken());
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/removeApp");
    }
}
