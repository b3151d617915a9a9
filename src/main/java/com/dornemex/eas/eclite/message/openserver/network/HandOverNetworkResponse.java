/*
 * Response to the hand-over request; decodeBody ignores the JSON, so it adds no fields.
 */
package com.dornemex.eas.eclite.message.openserver.network;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class HandOverNetworkResponse extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
    }

}
