/*
 * Response to the admin open-app request; decodeBody ignores the JSON, so it adds no fields.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class ToAdminOpenAppResponse extends BaseResponse {
    @Override
    protected void decodeBody(JSONObject json) throws Exception {

    }
}
