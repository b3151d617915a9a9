package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * Polls the ids of the groups the user left (or was removed from) since lastUpdateTime; the
 * extended form asks for external groups.
 */
public class ExitGroupsRequest extends com.dornemex.eas.eclite.support.net.BaseRequest {

	public String lastUpdateTime;

	private boolean extended = false;

	public ExitGroupsRequest() {
	}

	public ExitGroupsRequest(boolean extended) {
		this.extended = extended;
		// init is called again after the flag is set, because the path depends on extended.
		init();
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("lastUpdateTime", lastUpdateTime);
		return jo;
	}

	public void init() {
		setMode(2);
		if (extended) {
			setTypeAndPath(1, "ecLite/convers/extExitGroups.action");
		} else {
			setTypeAndPath(1, "ecLite/convers/exitGroups.action");
		}
	}
}
