/*
 * Removes group managers by posting managerIds as a JSON array under "managerId", together with
 * the group's id; no params are sent.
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

public class DeleteManagerRequest extends BaseRequest {

	public String groupId;
	public List<String> managerIds = new LinkedList<String>();
	
	public DeleteManagerRequest() {
		setMode(2);
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
        Map<String, Object> bodyobj=new HashMap<String,Object>();
		bodyobj.put("managerId", new JSONArray(managerIds));
		// groupId starts null, and TextUtils.isEmpty treats null like "", so an unset id leaves
		// the key out. For example, managerIds [a] alone gives {"managerId":["a"]}.
		if (!TextUtils.isEmpty(groupId)) {
			bodyobj.put("groupId", groupId);
		}
		return new JSONObject(bodyobj);
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/deleteManager");
	}
}
