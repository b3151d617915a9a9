package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * Fetches one group (its info and participants) by id; the answer is read as a
 * GroupInfoResponse.
 */
public class GroupInfoRequest extends BaseRequest {

	private String groupId;

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", groupId).toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/groupInfo.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
