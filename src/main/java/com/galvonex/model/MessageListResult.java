package com.galvonex.model;

import com.dornemex.eas.eclite.model.Message2;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a group's messages. messageList holds every message of the page in order; msgs holds
 * the same page without the event messages (type 9).
 */
public class MessageListResult {
    public String groupId;
    public int count;
    public boolean hasMore;
    public String requestMsgId;
    public boolean isAllEventMsg;
    public List<Message2> msgs = new ArrayList<>();
    public List<Message2> messageList = new ArrayList<>();
}
