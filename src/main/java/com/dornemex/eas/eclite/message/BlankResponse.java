/*
 * Response whose body decoder reads nothing, so any decoding left is the inherited BaseResponse
 * logic.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 仅仅需要检查resultCode的一些操作
 */
public class BlankResponse extends BaseResponse {

	@Override
	protected void decodeBody(JSONObject json) throws Exception {

	}

}
