/*
 * Its decodeBody reads nothing, so this response exposes no body fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject body) throws Exception {

    }

}
