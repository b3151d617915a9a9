/*
 * Deletes a group by sending groupId as its only param to the delGroup action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class DeleteGroupRequest extends BaseRequest {

	/**
	 * Starts as "", so the param is sent empty unless setGroupId is called first.
	 */
	private String groupId = "";

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/delGroup.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
