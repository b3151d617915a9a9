/*
 * Builds the JSON body for sending a ChatMessage to a user or group through the send endpoint, and
 * returns the response body unchanged as a String. setParams must run before getPureJSON, which
 * reads the stored group id, receiver id and message.
 */
package com.galvonex.imsdk.message;

import android.text.TextUtils;

import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.networksdk.exception.ResponseParseException;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageRequest extends BaseRequest<String> implements
		Serializable {

	private String groupId;
	private String userId;
	private ChatMessage msg;
	
	public UserMessageRequest(String imBaseUrl,
			RequestCallback<String> callback) {
		// The path has no leading slash, so imBaseUrl must end with one for the URL to be well
		// formed.
		super(imBaseUrl
				+ "xuntong/ecLite/convers/send.action", callback);

	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject object = new JSONObject();
		if (!TextUtils.isEmpty(groupId)) {
			object.put("groupId", groupId);
		}
		
		if (!TextUtils.isEmpty(userId)) {
			object.put("toUserId", userId);
		}
		// msg is read without a null check, so setParams must have supplied a message first.
		object.put("content", msg.content);
		object.put("msgLen", msg.msgLen);
		object.put("msgType", msg.msgType);
		object.put("param", msg.param);
		String msgId = msg.msgId;
		// An empty msgId gets a random UUID as clientMsgId that is not written back to msg, so
		// repeated calls send different ids.
		if (TextUtils.isEmpty(msgId)) {
			msgId = UUID.randomUUID().toString();
		}
		object.put("clientMsgId", msgId);
		object.put("useMS", true);
		return object.toString();
	}

	@Override
	protected String parse(String value) throws ResponseParseException {
		return value;
	}

	/**
	 * 
	 * @param groupId
	 *            会话的groupId，为空时不上传
	 * @param userId
	 *            接收方的userId，为空时不上传
	 * @param msg
	 *            要发送的消息
	 */
	public void setParams(String groupId, String userId,
			ChatMessage msg) {

		this.groupId = groupId;
		this.userId = userId;
		this.msg = msg;
	}
}
