/*
 * Builds a signed request to openaccess/lightapp/noteAppExpiredNoticed whose JSON body holds only
 * appId; if setAppId is never called, org.json drops the null value and the key is absent.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class NoteAppExpiredRequest extends SignedRequest {

    private String appId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/noteAppExpiredNoticed");
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
