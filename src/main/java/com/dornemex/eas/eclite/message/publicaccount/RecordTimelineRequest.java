/*
 * Pages back through one group's history. The caller sets publicId, groupId and the lastUpdateTime
 * cutoff. getParams sends them as headers, with useMS always true, in a type 1 request to the
 * timeline path.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 记录时间轴请求
 * 
 * 说明：用于翻页查询历史
 * 
 */
public class RecordTimelineRequest extends BaseRequest {

	private String publicId;
	
	private String groupId; // IM群ID

	private String lastUpdateTime; // 上次请求的更新截至时间

	@Override
	public Header[] getParams() {
		return Header.withHeader("groupId", this.groupId)
					 .withHeader("publicId", this.publicId)
					 .withHeader("lastUpdateTime", this.lastUpdateTime)
					 .addBoolean("useMS", true)
					 .toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/public/recordTimeline.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

}
