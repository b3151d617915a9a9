/*
 * Describes a GET request to the configured WebSocket URL with the query useMS=true. parse ignores
 * any body and returns null.
 */
package com.galvonex.networksdk.websocket;

import com.galvonex.networksdk.SdkConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.request.ApiRequest;

public class ServerRequest extends ApiRequest<Void> {


    public ServerRequest() {
        // 0 = GET
        super(0, SdkConfig.getInstance().getWebSocketUrl() + "?useMS=true", null);
    }

    @Override
    protected Void parse(String json) throws JsonParseException2 {
        return null;
    }
}
