/*
 * Lists a group's files with a GET request. It sends groupId, sort, fileId, offset and limit as
 * params and the openToken from AppPrefs as a header, with streaming on.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class GroupFileListRequest extends BaseRequest {

	public String sort;
	public String fileId;
	public String groupId;
	/**
	 * offset and limit go out as ints through addInt and default to 0 and 20 when the caller sets
	 * neither.
	 */
	public int offset = 0;
	public int limit = 20;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).withHeader("sort", sort)
				.withHeader("fileId", fileId)
				.addInt("offset", offset)
				.addInt("limit", limit).toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(6, "docrest/v1/group/file/list/folder");
		setMethod("GET");
	}

	@Override
	public Header[] getHeaders() {
		return Header.withHeader("openToken",
				AppPrefs.getInstance().getOpenToken()).toArray();
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
