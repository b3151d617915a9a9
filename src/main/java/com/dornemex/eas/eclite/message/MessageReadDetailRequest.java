/*
 * Builds a request for the read details of one message. It sends groupId and the message id, under
 * the key messageId, in a JSON body with no parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class MessageReadDetailRequest extends com.dornemex.eas.eclite.support.net.BaseRequest {

	private String groupId;
	
	private String msgId;
	
	public MessageReadDetailRequest() {
	}

	@Override
	public Header[] getParams() {
		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		// put with a null value removes the key rather than throwing, so ids left unset by the
		// setters are simply absent from the body.
		JSONObject jo = new JSONObject();
		jo.put("groupId", groupId);
		jo.put("messageId", msgId);
		return jo;
	}
	
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/messageReadDetail.action");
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
