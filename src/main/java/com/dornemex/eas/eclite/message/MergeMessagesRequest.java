/*
 * Builds a streaming request that creates a merge from the message ids in msgIds within one group.
 * It sends mergeMsgIds as a JSON array together with groupId in the body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeMessagesRequest extends
		com.dornemex.eas.eclite.support.net.BaseRequest {
	/**
	 * Starts as an empty list, so an unfilled request sends an empty mergeMsgIds array; insertion
	 * order is kept in the array.
	 */
	public List<String> msgIds = new LinkedList<String>();
	public String groupId;
	public MergeMessagesRequest() {
	}

	@Override
	public Header[] getParams() {
		return null;
	}
	@Override
	public JSONObject getJsonBody() throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mergeMsgIds", new JSONArray(msgIds));
		params.put("groupId", groupId);
		return new JSONObject(params);
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openapi/client/v1/msgassist/message/merge/create.json");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
