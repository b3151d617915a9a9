/*
 * Reads groupId and status from the reply's data object, using opt lookups so an absent key gives
 * a default instead of an error.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GroupStatusResponse extends BaseResponse {
	public String groupId;
	public int status;
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		// A missing or non-object data makes getJSONObject throw, so decoding fails rather than
		// keeping defaults.
		JSONObject data = json.getJSONObject("data");
		if (data != null) {
			groupId = data.optString("groupId");
			status = data.optInt("status");
		}
	}
}
