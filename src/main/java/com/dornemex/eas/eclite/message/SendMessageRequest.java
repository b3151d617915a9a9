/*
 * Sends a chat message. setMessage builds the parameter item and picks the plain or the public
 * send path from whether publicId is empty. getParams then sends the same fields for either case,
 * with toUserId on the plain path and publicId on the public one.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.melvenix.android.util.StringUtils2;

import java.util.UUID;

public class SendMessageRequest extends BaseRequest {
	private SendMessageItem sendParam;

	@Override
	public Header[] getParams() {

		boolean b;
		// b is true for the plain path and chooses which of the two builders below is used.
		if(StringUtils2.isEmpty(sendParam.publicId)){
			b = true;
			}
		else {
			b=false;
		}
		// Both branches reuse an existing msgId as clientMsgId and generate a random UUID, new on
		// each call, only when it is null.
		return b ? Header.withHeader("content", sendParam.content)
				.add("groupId", sendParam.groupId)
				.addInt("msgLen", sendParam.msgLen)
				.addInt("msgType", sendParam.msgType)
				.add("toUserId", sendParam.toUserId)
				.add("param", sendParam.param)
				.add("clientMsgId", sendParam.msgId == null ? UUID.randomUUID().toString() : sendParam.msgId)
				.addBoolean("useMS", true)
				.build() :

					Header.withHeader("content", sendParam.content)
							.add("groupId", sendParam.groupId)
							.addInt("msgLen", sendParam.msgLen)
							.addInt("msgType", sendParam.msgType)
							.add("publicId", sendParam.publicId)
							.add("param", sendParam.param)
							.add("clientMsgId", sendParam.msgId == null ? UUID.randomUUID().toString() : sendParam.msgId)
							.addBoolean("useMS", true)
							.build();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/send.action");
	}
	
	/**
	 * Must run before getParams, since sendParam stays null until then; the path check reads the
	 * message passed in, not the built item.
	 */
	public void setMessage(SendMessageItem message){
		sendParam = SendMessageItem.buildSendMessageItemParam(message);
		if (StringUtils2.isEmpty(message.publicId)){
			setActionPath("ecLite/convers/send.action");
		}
		else {
			setActionPath("ecLite/convers/public/send.action");
		}

	}
}
