/*
 * Builds the JSON body for creating a group: callers add member ids with addUserId and set the
 * flags, and getJsonBody turns them into userIds, groupName, an optional groupId and an optional
 * param object holding groupClass.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateGroupRequest extends BaseRequest {

	private String groupClass;
	public String groupId;
	private String groupName = "";
	private List<String> userIds = new LinkedList<String>();
	public boolean isCreateExtGroup = false;

	public CreateGroupRequest() {
		setMode(2);
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> bodyobj=new HashMap<String,Object>();
		// When isCreateExtGroup is set, only the first id is swapped for that person's ext id. The
		// swap is written into userIds itself, so later reads of the list see the ext id. An empty
		// or null lookup keeps the original id.
		if(isCreateExtGroup&&userIds!=null&&!userIds.isEmpty()) {
			String extId =Person.getPersonExtIdById(userIds.get(0));
			if(!TextUtils.isEmpty(extId)) {
				userIds.set(0,extId);
			}
		}
		bodyobj.put("userIds", new JSONArray(userIds));
		bodyobj.put("groupName", groupName);
		if (!TextUtils.isEmpty(groupId)) {
			bodyobj.put("groupId", groupId);
		}
		// groupClass is nested, e.g. "a" gives "param":{"groupClass":"a"}; when it is empty or
		// null, no param key is sent.
		if (!TextUtils.isEmpty(groupClass)) {
			JSONObject objParam = new JSONObject();
			objParam.put("groupClass", groupClass);
			bodyobj.put("param", objParam);
		}
		return new JSONObject(bodyobj);
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/v2/createGroup.action");
	}

	public void addUserId(String userId) {
		if (userIds == null)
			userIds = new LinkedList<String>();
		userIds.add(userId);
	}

}
