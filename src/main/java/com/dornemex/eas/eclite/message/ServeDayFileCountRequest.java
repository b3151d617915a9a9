/*
 * Request whose data travels only in a JSON body of networkId, threadId and desc, so getParams
 * returns null. The openToken header is read from AppPrefs when headers are built, and isStreaming
 * returns true.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class ServeDayFileCountRequest extends BaseRequest {
	
	public String networkId;
	public String threadId;
	public boolean desc;

	
	@Override
	public Header[] getParams() {

		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("networkId",networkId);
		json.put("threadId",threadId);
		// desc is written as a JSON boolean and defaults to false.
		json.put("desc",desc);
		return json;
	}
	
	@Override
	public void init() {
		setTypeAndPath(6, "/docrest/doc/user/servendayfilecount");
	}
	
	@Override
	public Header[] getHeaders() {
		return Header.withHeader("openToken", AppPrefs.getInstance().getOpenToken()).build();
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
