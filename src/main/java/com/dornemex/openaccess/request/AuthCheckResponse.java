/*
 * Decodes an authentication-check result from the data object: the isAuth and isAdmin flags, a
 * status code, a suggestion text and three optional string lists. Missing scalar keys fall back to
 * the opt defaults false, 0 and the empty string.
 */
package com.dornemex.openaccess.request;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthCheckResponse extends BaseResponse{

	public boolean isAuth;
	public boolean isAdmin;
	public int status;
	public String suggest;
	/**
	 * features, failItems and failSteps stay null unless the server sends a non-empty array, so
	 * callers must check for null, not for an empty list.
	 */
	public List<String> features;
	public List<String> failItems;
	public List<String> failSteps;

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		if (!body.isNull("data")) {
			JSONObject data = body.optJSONObject("data");
			if (data != null) {
				isAuth = data.optBoolean("isAuth");
				isAdmin = data.optBoolean("isAdmin");
				status = data.optInt("status");
				suggest = data.optString("suggest");
				JSONArray features = data.optJSONArray("features");
				if (features != null && features.length() > 0) {
					this.features = new ArrayList<String>();
					for (int i = 0; i < features.length(); i++) {
						// toString turns any element into text, not only strings; a number 3
						// becomes "3".
						this.features.add(features.get(i).toString());
					}
				}
				JSONArray failItems = data.optJSONArray("failItems");
				if (failItems != null && failItems.length() > 0) {
					this.failItems = new ArrayList<String>();
					for (int i = 0; i < failItems.length(); i++) {
						this.failItems.add(failItems.get(i).toString());
					}
				}
				JSONArray failSteps = data.optJSONArray("failSteps");
				if (failSteps != null && failSteps.length() > 0) {
					this.failSteps = new ArrayList<String>();
					for (int i = 0; i < failSteps.length(); i++) {
						this.failSteps.add(failSteps.get(i).toString());
					}
				}
			}
		}
	}
}
