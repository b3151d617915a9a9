/*
 * Request for a group's conversation timeline: the caller sets the group, user and last-update
 * time, and getParams sends them with useMS fixed to true to the path that init registers.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class ConversTimelineRequest extends BaseRequest {

	private String groupId;
	private String lastUpdateTime;
	private String userId;


	@Override
	public Header[] getParams() {
		// A field that was never set is passed to the builder as null.
		return Header.withHeader("groupId", groupId)
				.add("userId", userId)
				.add("lastUpdateTime", lastUpdateTime)
				.addBoolean("useMS", true)
				.build();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/recordTimeline.action");
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}
}
