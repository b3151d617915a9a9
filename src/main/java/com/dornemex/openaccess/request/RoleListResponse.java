package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The job titles (roles) offered for the company, in server order, from the "data" array; blank
 * entries are skipped. roles stays null when the body has no data array.
 */
public class RoleListResponse extends BaseResponse {

	private List<String> roles;

	public List<String> getRoles() {
		return roles;
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception {
		JSONArray data = body.optJSONArray("data");
		if (data == null) {
			return;
		}
		roles = new ArrayList<String>(data.length());
		for (int i = 0; i < data.length(); i++) {
			String role = data.optString(i);
			if (role != null && role.trim().length() > 0) {
				roles.add(role);
			}
		}
	}
}
