/*
 * Builds a plain BaseRequest with streaming enabled for network messages, with no params and an
 * empty JSON body, targeting the message-assist relation networkMsgs path with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 批量获取网络列表
 */
public class NetworkMsgsReq extends BaseRequest {

    public NetworkMsgsReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/networkMsgs.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
