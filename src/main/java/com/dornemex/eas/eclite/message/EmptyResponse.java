/*
 * Response type whose decodeBody is empty, so no field of the returned JSON is read.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject jo) throws Exception {

	}

}
