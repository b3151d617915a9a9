/*
 * Builds a signed request for an app's authorization details at
 * openaccess/lightapp/getOpenAppAuth, sending the id from setAppId as appId.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import lombok.EqualsAndHashCode;

import org.json.JSONObject;

/**
 * 获取应用授权明细
 */
@EqualsAndHashCode
public class OpenAppAuthRequest extends SignedRequest {

    private String mAppId;

    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject jsonObject = new JSONObject();
        // If setAppId was never called, mAppId is null and the key is dropped.
        jsonObject.put("appId", mAppId);

        return jsonObject;

    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/getOpenAppAuth");
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

}
