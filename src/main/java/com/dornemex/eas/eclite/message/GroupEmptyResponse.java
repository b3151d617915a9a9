/*
 * Holds a reply whose body is ignored, since decodeBody reads nothing from it.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GroupEmptyResponse extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
	}
}
