/*
 * Response whose decodeBody ignores the body, so it adds no fields to BaseResponse.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse2 extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
	}

}
