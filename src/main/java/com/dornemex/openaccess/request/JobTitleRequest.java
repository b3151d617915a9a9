/*
 * Asks openaccess/user/getJobTitle for the job title tied to a token; the token set through
 * setToken is the only JSON body field, and getParams returns null because nothing travels as a
 * parameter.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class JobTitleRequest extends BaseRequest {

	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject params = new JSONObject();
		params.put("token", token);
		return params;
	}

	@Override
	public void init() {
		setTypeAndPath(3, "openaccess/user/getJobTitle");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
