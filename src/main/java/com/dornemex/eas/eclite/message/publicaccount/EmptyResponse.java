/*
 * Response for calls whose body the client does not read; decodeBody does nothing with whatever
 * body arrives.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class EmptyResponse extends BaseResponse {
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		// 响应体无需解析
	}
}
