/*
 * Unsigned BaseRequest form of the appId lookup against getAppsUnderlineDomain. It supplies no
 * parameter headers and marks itself as streaming.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 获取公众号分享跳转域名
 */

public class AppsUnderlineDomainRequest extends BaseRequest {

    public String appId;

    @Override
    public Header[] getParams() {
        // Null in place of parameter headers, so the JSON body carries the only input.
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("appId", appId);
        return object;
    }

    @Override
    public void init() {
        this.setMode(2);
        setTypeAndPath(3, "openaccess/lightapp/getAppsUnderlineDomain");
    }

    @Override
    public boolean isStreaming() {
        // Returns true, marking this request as streaming for the request machinery.
        return true;
    }
}
