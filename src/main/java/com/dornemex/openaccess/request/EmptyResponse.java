/*
 * Response type whose decodeBody reads nothing from the body, for calls where no body fields are
 * needed.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse extends BaseResponse {
    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {

    }
}
