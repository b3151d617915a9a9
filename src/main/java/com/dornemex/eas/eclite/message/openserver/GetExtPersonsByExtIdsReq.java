/*
 * Signed request for external persons. The body carries the extids string and the getCrm flag,
 * which is false unless set, and is sent to getextpersonsbyextids.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class GetExtPersonsByExtIdsReq extends SignedRequest{

	public String extids;
	public boolean getCrm = false;
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("extids", extids);
		// getCrm is a primitive and is always written, so the server sees false explicitly rather
		// than a missing key.
		json.put("getCrm", getCrm);
		return json;
	}

	@Override
	public void init() {
		setTypeAndPath(3, "openaccess/extcontact/getextpersonsbyextids");
	}
}
