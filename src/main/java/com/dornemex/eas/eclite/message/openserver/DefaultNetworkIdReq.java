/*
 * Builds a plain BaseRequest with streaming enabled that asks the message-assist relation service
 * for the default network id, with no params, mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 获取默认网络
 */
public class DefaultNetworkIdReq extends BaseRequest {

    public DefaultNetworkIdReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // The body is an empty JSON object, which serializes as {} rather than being absent.
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/defaultNetworkId.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

}
