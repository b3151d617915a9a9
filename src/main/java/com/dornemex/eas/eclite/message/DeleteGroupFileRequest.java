/*
 * Deletes files from a group: groupId and the ids string go out as params and the body is null.
 * Each request carries the openToken header, read from AppPrefs whenever getHeaders runs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class DeleteGroupFileRequest extends BaseRequest {
	public String fileIds;
	public String groupId;

	@Override
	public Header[] getParams() {
		// fileIds goes out as one string under "ids" and is not split here.
		return Header.withHeader("groupId", groupId)
				.withHeader("ids", fileIds).toArray();
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		return null;
	}

	@Override
	public void init() {
		setMode(1);
		setTypeAndPath(6, "docrest/v1/group/file/del");
	}

	@Override
	public Header[] getHeaders() {
		return Header.withHeader("openToken",
				AppPrefs.getInstance().getOpenToken()).toArray();
	}
}
