/*
 * Response type whose decodeBody reads nothing from the JSON, so it adds no decoded fields of its
 * own.
 */
package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

import com.dornemex.eas.eclite.support.net.BaseResponse;

public class EmptyResponse2 extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject json)
            throws Exception {
        // 不解析
    }
}
