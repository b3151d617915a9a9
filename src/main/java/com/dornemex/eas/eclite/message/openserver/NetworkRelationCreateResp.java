/*
 * Response for creating a collected network group; decodeBody ignores the body and adds no fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 *创建我收集的网络群
 */
public class NetworkRelationCreateResp extends BaseResponse {

    public NetworkRelationCreateResp() {
        super();
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }
}
