/*
 * Builds a request that notifies the unread users of one message, sending groupId, messageId and
 * notifyType in a JSON body with no parameters. Values come only from the three setters, and any
 * left null is dropped from the body by JSONObject.put.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class NotifyUnreadUsersRequest extends BaseRequest {

	private String groupId;
	
	private String msgId;
	
	private String notifyType;
	
	@Override
	public Header[] getParams() {
		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("groupId", groupId);
		jo.put("messageId", msgId);
		jo.put("notifyType", notifyType);
		return jo;
	}
	
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/notifyUnreadUsers.action");
	}
	
	/**
	 * @param notifyType the notifyType to set
	 */
	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
	
	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @param msgId the msgId to set
	 */
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	
	
}
