/*
 * Signed streaming request to openaccess/newrest/handOverNetwork that sends the network id and
 * handPersonId together in one JSON body. Call both setters before sending; an id left null is
 * dropped from the body by org.json.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

/**
 * 用户交接
 */

public class HandOverNetworkRequest extends SignedRequest {

    private String handPersonId;
    private String mNetworkId;

    @Override
    public Header[] getParams() {
        // No params are supplied here; both ids go only in the JSON body.
        return new Header[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {

        JSONObject json = new JSONObject();
        json.put("networkId", mNetworkId);
        json.put("handPersonId", handPersonId);
        return json;


    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/handOverNetwork");

    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    public void setHandPersonId(String handPersonId) {
        this.handPersonId = handPersonId;
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;
    }
}
