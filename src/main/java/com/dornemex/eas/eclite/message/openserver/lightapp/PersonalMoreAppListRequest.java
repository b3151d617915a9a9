/*
 * Signed request to openaccess/lightapp/queryPersonalMoreAppList that takes no parameters and
 * sends an empty JSON object as its body.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 拉取轻应用列表
 */
public class PersonalMoreAppListRequest extends SignedRequest {

    @Override
    public JSONObject getJsonBody() throws Exception {
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/queryPersonalMoreAppList");
    }
}
