/*
 * Plain data holder for one network's conversation summary and unread count.
 */
package com.melvenix.android.domain;

public class NetworkConversation {
	
	public String networkId;
	
	public String networkName;
	
	public String networkphotourl;
	
	public int unreadCount;
	
	public String msgSendTime;
	
}
