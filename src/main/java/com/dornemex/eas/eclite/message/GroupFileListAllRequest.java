/*
 * Builds a GET request that lists a group's folders and files together. Folders and files carry
 * separate offsets, matching the folderOffset and fileOffset values that GroupFileListResponse
 * decodes, so a caller can copy them into the next request.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class GroupFileListAllRequest extends BaseRequest {
	public String groupId;
	
	public int folderOffset = 0;
	public int fileOffset = 0;
	/**
	 * With no changes, both offsets start at 0 and 20 entries are asked for.
	 */
	public int limit = 20;
	public String sort;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId)
					 .addInt("folderOffset", folderOffset)
					 .addInt("fileOffset", fileOffset)
					 .addInt("limit", limit)
					 .withHeader("sort", sort)
					 .toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(6, "docrest/v1/group/file/list/all");
		setMethod("GET");
	}

	@Override
	public Header[] getHeaders() {
		// The open token is read from app preferences on every call.
		return Header.withHeader("openToken", AppPrefs.getInstance().getOpenToken()).toArray();
	}

}
