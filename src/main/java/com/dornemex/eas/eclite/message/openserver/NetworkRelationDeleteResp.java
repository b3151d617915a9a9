/*
 * Response for deleting a collected network group; decodeBody ignores the body and adds no fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 *删除收集网络群
 */
public class NetworkRelationDeleteResp extends BaseResponse {

    public NetworkRelationDeleteResp() {
        super();
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }
}
