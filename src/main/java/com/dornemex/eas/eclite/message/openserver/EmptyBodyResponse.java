package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

/**
 * 响应包体为空
 * Used where only BaseResponse's own success and error state matter. The body is ignored.
 */
public class EmptyBodyResponse extends BaseResponse{
    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // no-op
    }
}
