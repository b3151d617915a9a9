/*
 * Decodes the reply to a sent message: the group id, server msgId, send time, client msgId and
 * unread count come from data. A positive unread count is also written to MsgUnreadCacheItem,
 * keyed by group and message id. The message field is never decoded; callers attach the sent item
 * with setMessage.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class SendMessageResponse extends BaseResponse {

	private SendMessageItem message;
	
	private String groupId;
	private String msgId;
	private String sendTime;
	private String clientMsgId;
	private int unreadUserCount;


	public int getUnreadUserCount() {
		return unreadUserCount;
	}

	public SendMessageItem getMessage() {
		return message;
	}


	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		JSONObject data = json.getJSONObject("data");
		groupId = getString(data, "groupId");
		msgId = getString(data, "msgId");
		sendTime = getString(data, "sendTime");
		clientMsgId = getString(data, "clientMsgId");
		unreadUserCount = getInt(data, "unreadUserCount");
		// An unread count of 0 skips the cache write and leaves any existing cache entry
		// untouched.
		if(unreadUserCount > 0){
			MsgUnreadCacheItem.insertOrUpdate(groupId, msgId, unreadUserCount);
		}
	}


	public void setMessage(SendMessageItem message) {
		this.message = message;
	}


	public String getGroupId() {
		return groupId;
	}

	public String getMsgId()
	{
		return msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setUnreadUserCount(int unreadUserCount) {
		this.unreadUserCount = unreadUserCount;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setClientMsgId(String clientMsgId) {
		this.clientMsgId = clientMsgId;
	}



	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
