/*
 * Builds a request for the message read list changed since lastUpdateTime and always sends useMS
 * as true. The boolean constructor picks the extended path.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class MessageReadListRequest extends com.dornemex.eas.eclite.support.net.BaseRequest {

	private String lastUpdateTime;

	public MessageReadListRequest() {
	}

	private boolean extended = false;
	public MessageReadListRequest(boolean extended) {
		// init runs here after extended is assigned so the path reflects it; the no-argument
		// constructor does not call init itself.
		this.extended = extended;
		init();
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jo = new JSONObject();
		// A null lastUpdateTime removes the key, so the body then holds only useMS.
		jo.put("lastUpdateTime", lastUpdateTime);
		jo.put("useMS", true);
		return jo;
	}

	public void init() {
		setMode(2);

		if (extended) {
			setTypeAndPath(1, "ecLite/convers/extMessageReadList.action");
		}
		else {
			setTypeAndPath(1, "ecLite/convers/messageReadList.action");
		}
	}

	/**
	 * @param lastUpdateTime the lastUpdateTime to set
	 */
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

}
