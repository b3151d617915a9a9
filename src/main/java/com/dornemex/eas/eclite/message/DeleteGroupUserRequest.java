/*
 * Removes members from a group: getParams gives nothing, and getJsonBody sends the userIds list as
 * a JSON array under the key "userId", adding groupId only when it is non-empty.
 */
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

public class DeleteGroupUserRequest extends BaseRequest {

	private String groupId = "";
	public List<String> userIds = new LinkedList<String>();

	public DeleteGroupUserRequest() {
		setMode(2);
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
        Map<String, Object> bodyobj=new HashMap<String,Object>();
		// The array is sent even when the list is empty, e.g. no ids gives "userId":[].
		bodyobj.put("userId", new JSONArray(userIds));
		// The default "" leaves groupId out of the body until setGroupId gives it a value.
		if (!TextUtils.isEmpty(groupId)) {
			bodyobj.put("groupId", groupId);
		}
		return new JSONObject(bodyobj);
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/v2/delGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
