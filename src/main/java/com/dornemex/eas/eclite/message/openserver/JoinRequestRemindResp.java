/*
 * Response for the join request reminder; decodeBody ignores the body, so the reply adds no fields
 * of its own.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 加入网络申请通知Resp
 */
public class JoinRequestRemindResp extends BaseResponse {

    public JoinRequestRemindResp() {
        super();
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }
}
