/*
 * Builds a GET request for one user's files inside a group. All fields travel as query parameters
 * through getParams, and the open token from app preferences is sent as a header. offset with
 * limit, or the lastCount and lastFlag cursor, page through the list; isStreaming returns true.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class FileListRequest extends BaseRequest {
	
	public String groupId;
	
	public String userId;
	
	public String sort;
	
	/**
	 * With no changes the request asks for 20 entries starting at offset 0.
	 */
	public int offset = 0;
	public int limit = 20;

	/**
	 * Paging cursor of the recent-files list, as the previous page's reply gave it; both 0 ask for
	 * the first page.
	 */
	public int lastCount = 0;
	public int lastFlag = 0;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId)
				.withHeader("sort", sort)
				.withHeader("userId", userId)
				.addInt("offset", offset)
				.addInt("limit", limit)
				.addInt("lastCount", lastCount)
				.addInt("lastFlag", lastFlag)
				.toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(6, "docrest/v1/group/file/list/user");
		setMethod("GET");
	}

	@Override
	public Header[] getHeaders() {
		
		// The token is read from preferences on each call, so a token stored after the request was
		// built is still used.
		return Header.withHeader("openToken", AppPrefs.getInstance().getOpenToken()).toArray();
	}
	
	@Override
	public boolean isStreaming() {
		return true;
	}
	
	
}
