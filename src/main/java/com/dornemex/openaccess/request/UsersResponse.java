/*
 * Turns the response's data array into NetworkUser objects through NetworkUser.getUsers; users
 * stays null when decodeBody receives a null body.
 */
package com.dornemex.openaccess.request;

import java.util.List;

import com.melvenix.android.domain.NetworkUser;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class UsersResponse extends BaseResponse {

	public List<NetworkUser> users = null;

	@Override
	protected void decodeBody(JSONObject data) throws Exception {
		if (data != null) {
			this.users = NetworkUser.getUsers(data.optJSONArray("data"));
		}
	}

}
