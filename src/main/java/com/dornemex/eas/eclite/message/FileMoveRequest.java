/*
 * Builds a request that moves the documents in fileIds into the target folder within a group. It
 * sends groupId, ids and toFileId as parameters and the stored open token as a header.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class FileMoveRequest extends BaseRequest{
	
	//目标目录id
	public String targetFileId;
	//文档id
	public String fileIds;
	//群组Id
	public String groupId;
	
	
	public Header[] getParams() {
		return Header.withHeader("groupId",groupId).withHeader("ids",fileIds)
				     .withHeader("toFileId",targetFileId).build();
	}

	public void init() {
		setTypeAndPath(6, "docrest/v1/group/file/move");
		setMode(1);
	}
	
	@Override
	public Header[] getHeaders() {
		String openToken = AppPrefs.getInstance().getOpenToken();
		return Header.withHeader("openToken", openToken).build();
	}
}
