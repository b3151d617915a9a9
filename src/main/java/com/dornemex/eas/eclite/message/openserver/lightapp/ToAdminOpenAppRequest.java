/*
 * Signed request to openaccess/lightapp/toAdminOpenApp whose JSON body carries the app id.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class ToAdminOpenAppRequest extends SignedRequest {

    private String mAppId;
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // The key is lowercase appid; a null id leaves the key out of the body.
        json.put("appid", mAppId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/toAdminOpenApp");
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
