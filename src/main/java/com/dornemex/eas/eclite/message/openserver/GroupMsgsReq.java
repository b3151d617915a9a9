/*
 * Builds a plain BaseRequest with streaming enabled for the group messages of one network, sending
 * networkId to the message-assist relation groupMsgs path with mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 批量获取群组列表
 */
public class GroupMsgsReq extends BaseRequest {

    public String networkId;

    public GroupMsgsReq() {
        super();
    }

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // putOpt skips a null networkId, so an unset id gives {} instead of an error.
        json.putOpt("networkId", networkId);
        return json;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/groupMsgs.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
