/*
 * Builds a request naming one group by its groupId, sent as the single groupId parameter. groupId
 * starts as an empty string, so an unset id goes out as empty rather than null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class ConversationStateUpdateRequest extends BaseRequest {
	private String groupId = "";

	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).build();
	}

	public void init() {
		setTypeAndPath(1, "ecLite/convers/updateState.action");
	}

	/**
	 * 
	 * @param groupId
	 *            需要更新状态的Groups GroupId
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
