/*
 * Response whose decodeBody is empty, so nothing from the reply's JSON is stored.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse2 extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }

}
