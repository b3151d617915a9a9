/*
 * Keeps the response's data array as raw JSON for the caller to read through getData; it is null
 * when data is missing or not an array.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayResponse extends BaseResponse {

	private JSONArray data;

	public JSONArray getData() {
		return data;
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		this.data = body.optJSONArray("data");
	}
}
