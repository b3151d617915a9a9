/*
 * Signed request for the current user's networks. The body holds the user id read from CurrentUser
 * at the moment the body is built, and is sent in mode 2 to getmynetworks.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class GetMyNetworksReq extends SignedRequest {

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("userid", CurrentUser.get().getUserId());
		return json;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/getmynetworks");
	}
}
