/*
 * Response type whose decodeBody is empty, so no field of the returned JSON is read.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

/**
 * 不关心服务器返回的内容
 */
public class PlainResponse extends BaseResponse {
	protected void decodeBody(JSONObject jo) throws Exception {
	}
}
