/*
 * Response to the expired-app notice; decodeBody ignores the JSON, so it adds no fields.
 */
package com.dornemex.eas.eclite.message.openserver.lightapp;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class NoteAppExpiredResponse extends BaseResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
    }
}
