package com.galvonex.ui.todonoticenew.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class SelectTodoInfoRequest extends BaseRequest {
    @Override
    public Header[] getParams() {
        return Header.EMPTY;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/newtodo/mobile/selecttodoinfo.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
