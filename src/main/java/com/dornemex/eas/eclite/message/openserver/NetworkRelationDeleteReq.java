/*
 * Builds a plain BaseRequest with streaming enabled that deletes a collected network-group
 * relation for one networkId, sent to the relation delete path with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 删除收集网络群
 */
public class NetworkRelationDeleteReq extends BaseRequest {

    public String networkId;

    public NetworkRelationDeleteReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // putOpt skips a null networkId, so an unset id gives an empty body rather than a JSON
        // null.
        json.putOpt("networkId", networkId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/delete.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
