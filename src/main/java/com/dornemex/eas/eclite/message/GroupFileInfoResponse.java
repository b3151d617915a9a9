/*
 * Reads fileId and createTime from the reply's data object and keeps the fileName given to the
 * constructor.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GroupFileInfoResponse extends BaseResponse {

	public String createTime;
	public String fileId;
	public String fileName;

	public GroupFileInfoResponse(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONObject data = body.optJSONObject("data");

		if (data != null) {
			data.optJSONArray("data");

			// optString yields "" for a missing key; if data itself is absent, both fields stay
			// null.
			fileId = data.optString("fileId");
			createTime = data.optString("createTime");

		}
	}

}
