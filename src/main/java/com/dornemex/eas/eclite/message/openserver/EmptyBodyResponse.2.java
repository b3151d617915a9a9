package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * Used where only BaseResponse's own success and error state matter. The body is ignored.
 */
public class EmptyBodyResponse extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject response) throws Exception {
	}
}
