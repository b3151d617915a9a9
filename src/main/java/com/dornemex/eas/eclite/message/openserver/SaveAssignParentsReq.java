/*
 * Signed request that saves the assigned parents of a person. The body carries assignParentIds and
 * personId as given and is sent in mode 2 to saveAssignParents.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class SaveAssignParentsReq extends SignedRequest {
	public String assignParentIds;
	public String personId;

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("assignParentIds", assignParentIds);
		json.put("personId", personId);
		return json;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/saveAssignParents");
	}
}
