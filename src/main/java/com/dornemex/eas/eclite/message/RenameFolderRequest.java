/*
 * Asks the server to rename a folder: the public groupId, newName and fileId fields are sent both
 * as parameters and as a JSON body, with an openToken header read from AppPrefs.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class RenameFolderRequest extends BaseRequest {
	public String groupId;

	public String newName;

	public String fileId;
	
	@Override
	public Header[] getParams() {

		return Header.withHeader("groupId",groupId)
					 .add("newName", newName)
					 .add("fileId", fileId)
					 .build();
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("groupId",groupId);
		json.put("newName",newName);
		json.put("fileId",fileId);
		return json;
	}
	
	@Override
	public void init() {
		setMode(1);
		setTypeAndPath(6, "docrest/v1/group/folder/rename");
	}
	
	@Override
	public Header[] getHeaders() {
		// The token is read each time headers are built, so a token updated after this request was
		// created is still used.
		return Header.withHeader("openToken", AppPrefs.getInstance().getOpenToken()).build();
	}

}
