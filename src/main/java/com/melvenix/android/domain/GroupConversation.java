/*
 * Plain data holder for one group chat entry: id, type, name, unread count, last message details
 * and header image URL.
 */
package com.melvenix.android.domain;

public class GroupConversation {

    public String groupId;

    public int groupType;

    public String groupName;

    public int unreadCount;

    public String lastMsgId;

    public String lastMsgSendTime;

    public String msgContent;

    public String headerUrl;
}
