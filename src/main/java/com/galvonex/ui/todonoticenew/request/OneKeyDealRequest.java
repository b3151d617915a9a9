package com.galvonex.ui.todonoticenew.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 一键处理待办请求
 */
public class OneKeyDealRequest extends BaseRequest {

    /**
     * Not written to the JSON body; the request always posts an empty object.
     */
    public int dealType = -1;

    @Override
    public Header[] getParams() {
        // Header.EMPTY rather than null, so no query parameters are added.
        return Header.EMPTY;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        return new JSONObject();
    }

    @Override
    public void init() {
        setMode(2);
        setTypeAndPath(5, "openapi/client/v1/newtodo/mobile/onekeydeal.json");
    }

    @Override
    public boolean isStreaming() {
        return true;
    }
}
