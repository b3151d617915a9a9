/*
 * Adds a folder to a group, sending groupId and name both as params and as a JSON body, with the
 * openToken header read from AppPrefs on each getHeaders call.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class GroupFolderAddRequest extends BaseRequest {

	public String groupId;
	public String name;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).withHeader("name", name)
				.toArray();
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject bodyObj = new JSONObject();
		// put with a null value removes the key, so an unset groupId or name is absent from the
		// body.
		bodyObj.put("groupId", groupId);
		bodyObj.put("name", name);
		return bodyObj;
	}

	@Override
	public void init() {
		setMode(1);
		setTypeAndPath(6,
				"docrest/v1/group/folder/add");
	}

	@Override
	public Header[] getHeaders() {
		return Header.withHeader("openToken",
				AppPrefs.getInstance().getOpenToken()).toArray();
	}
}
