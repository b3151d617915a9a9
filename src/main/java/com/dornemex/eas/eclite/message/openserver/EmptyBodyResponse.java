package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

/**
 * 响应包体为空
 */
public class EmptyBodyResponse extends BaseResponse{
    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // no-op
    }
}
