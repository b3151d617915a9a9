/*
 * Builds a plain BaseRequest with streaming enabled that creates a collected network-group
 * relation for one networkId, sent to the relation create path with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 *
 *建立我收集的网络群
 */
public class NetworkRelationCreateReq extends BaseRequest {

    public String networkId;

    public NetworkRelationCreateReq() {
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
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/create.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

}
