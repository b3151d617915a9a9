/*
 * Public result holder for a message list request, with two lists that start empty, a group id, a
 * request message id, a count and flags.
 */
package com.galvonex.model;

import com.dornemex.eas.eclite.model.Message2;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息列表结果实体
 */
public class MessageResult {
	public List<Message2> messageList = new LinkedList<Message2>();
	public List<Message2> msgs = new LinkedList<Message2>();
	public String groupId;
	public String requestMsgId;
	public int count;
	public boolean hasMore;
	public boolean isAllEventMsg;
}
