/*
 * Response type for calls whose reply body holds nothing to read; decodeBody ignores the JSON it
 * receives.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyBodyResponse extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        // 无结构响应
    }

}
