package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class MessageMarkCreateRequest extends BaseRequest {
    public String messageId;
    public String todoId;
    public String appId;

    /**
     * The value -1 means "not set" and keeps markType out of the body.
     */
    public int markType = -1;
    public String groupId;

    @Override
    public Header[] getParams() {
        return null;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        // putOpt skips null values, so any id left unset is simply absent from "params".
        params.putOpt("messageId", messageId);
        params.putOpt("groupId", groupId);
        params.putOpt("todoId", todoId);
        params.putOpt("appId", appId);
        jsonObject.putOpt("params", params);
        if (markType != -1)
            jsonObject.putOpt("markType", markType);

        return jsonObject;
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/msgassist/message/mark/create.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
