/*
 * Streaming request for the security center screen setting. It has no parameters and an empty JSON
 * body and is sent in mode 2 to getScreen.json.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class GetScreenReq extends BaseRequest {
	
	@Override
	public Header[] getParams() {
		// Returns an empty array rather than null to mean no parameters.
		return new Header[]{};
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		return new JSONObject();
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openapi/client/v1/securitycenter/user/getScreen.json");
	}
	@Override
	public boolean isStreaming() {
		return true;
	}
}
