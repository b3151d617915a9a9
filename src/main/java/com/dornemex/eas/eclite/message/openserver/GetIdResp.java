/*
 * Extracts an id from the "data" object of a reply.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetIdResp extends BaseResponse {

	public String id;

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		// A missing, JSON-null or empty-string "data" leaves id null, and so does a non-object
		// value.
		if(!res.isNull("data") && res.optString("data").length() != 0){
			JSONObject data = res.optJSONObject("data");
			if(data != null){
				id = data.optString("id");
			}
		}
	}
}
