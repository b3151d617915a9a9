package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds users to a group; everything travels in the JSON body, as in DeleteGroupUserRequest. The
 * answer is read as a GroupParticipantsSync.
 */
public class AddGroupUserRequest extends BaseRequest {

	private String groupId = "";
	private List<String> userIds = new LinkedList<String>();

	public AddGroupUserRequest() {
		setMode(2);
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> bodyobj = new HashMap<String, Object>();
		bodyobj.put("userId", new JSONArray(userIds));
		if (!TextUtils.isEmpty(groupId)) {
			bodyobj.put("groupId", groupId);
		}
		return new JSONObject(bodyobj);
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/v2/addGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}
}
