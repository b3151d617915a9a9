/*
 * Signed request that sends one appId in a JSON body to the getAppsUnderlineDomain path, set up in
 * init with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 获取公众号分享跳转域名
 */

public class AppsUnderlineDomainBaseRequest extends SignedRequest {

    public String appId;

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        // With org.json, putting a null value removes the key, so an unset appId leaves the body
        // empty.
        object.put("appId", appId);
        return object;
    }

    @Override
    public void init() {
        this.setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/getAppsUnderlineDomain");
    }
}
