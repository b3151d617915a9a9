package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks, for each user id, what changed since the given times (groups, apps, contacts, public
 * accounts, read states, to-dos). Everything goes in the JSON body; unset times are left out.
 */
public class UnreadCountRequest extends BaseRequest {

	private JSONArray userIds;
	private String updateTime;
	public String pubAcctUpdateTime;
	public String msgLastReadUpdateTime;

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("userIds", userIds);
		json.put("updateTime", updateTime);
		json.put("pubAcctUpdateTime", pubAcctUpdateTime);
		json.put("msgLastReadUpdateTime", msgLastReadUpdateTime);
		return json;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/needUpdate.action");
	}

	public void setUserIds(JSONArray userIds) {
		this.userIds = userIds;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
