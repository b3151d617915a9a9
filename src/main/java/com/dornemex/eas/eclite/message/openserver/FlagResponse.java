/*
 * Decodes a reply whose "data" object carries a single "flag" string.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class FlagResponse extends BaseResponse {
	public String flag;
	
	@Override
	protected void decodeBody(JSONObject response) throws Exception {
		// Null or empty "data" ends decoding early, leaving flag null.
		if (response.isNull("data")
				|| response.optString("data").length() == 0) {
			return;
		}

		JSONObject jsonData = response.optJSONObject("data");
		// A "data" value that is not an object, such as a plain string, also leaves flag null.
		if (jsonData != null) {
			flag = jsonData.optString("flag");
		}
	}
}
