/*
 * The reply to a message delete is ignored, since decodeBody reads nothing from the body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class DeleteMessageResponse extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
	}
}
