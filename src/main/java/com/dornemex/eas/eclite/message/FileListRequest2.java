/*
 * Builds a GET request for a group's file list, where the constructor's type picks the path suffix
 * and the public fields supply group, sort and paging values. All four values go out as parameters
 * from getParams, while the JSON body carries only groupId plus the values that differ from their
 * defaults. The open token read from AppPrefs is attached as the only header.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.melvenix.android.util.StringUtils2;

import org.json.JSONObject;

public class FileListRequest2 extends BaseRequest {

	public int type;

	public FileListRequest2(int type) {
		this.type = type;
		resolveFileListUrl();
	}

	public String sortOrder;
	public String groupId;
	public int offset = 0;
	public int limit = 20;

	/**
	 * Maps type to a path: 0 adds doc, 1 img, 4 other and 5 allfolder, while any other value, such
	 * as 2, leaves the bare list path.
	 */
	private void resolveFileListUrl() {
		String url = "docrest/v1/group/file/list/";
		if (type == 0) {
			url = "docrest/v1/group/file/list/" + "doc";
		}
		if (type == 1) {
			url += "img";
		}
		if (type == 4) {
			url += "other";
		}
		if (type == 5) {
			url += "allfolder";
		}

		setTypeAndPath(6, url);
	}

	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).withHeader("sort", sortOrder).addInt("offset", offset)
				.addInt("limit", limit).build();
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject contentJo = new JSONObject();
		contentJo.put("groupId", groupId);
		if (!StringUtils2.isBlank(sortOrder)) {
			contentJo.put("sort", sortOrder);
		}
		// Offset 0 and limit 20 match the field defaults, so they are left out of the body; a
		// limit of 50 would be sent.
		if (offset != 0) {
			contentJo.put("offset", offset);
		}
		if (limit != 20) {
			contentJo.put("limit", limit);
		}
		return contentJo;
	}

	public void init() {
		setMethod("GET");
	}

	@Override
	public Header[] getHeaders() {
		String openToken = AppPrefs.getInstance().getOpenToken();
		return Header.withHeader("openToken", openToken).build();
	}

}
