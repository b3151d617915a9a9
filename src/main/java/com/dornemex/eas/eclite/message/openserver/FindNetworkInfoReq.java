/*
 * Signed request for a network's details by enterprise id. The body carries the stored open token
 * and eid and is sent to findNetworkInfoByEid.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class FindNetworkInfoReq extends SignedRequest {

	public String eid;
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("token", AppPrefs.getInstance().getOpenToken());
		// org.json's put removes the key when eid is null, so the body then holds only the token.
		json.put("eid", eid);
		return json;
	}

	@Override
	public void init() {
		setTypeAndPath(3, "openaccess/newrest/findNetworkInfoByEid");
	}
}
