/*
 * Subscribes to or unsubscribes from a public account: id names the account, and the int data is
 * sent with it as headers to the subscribe path.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 关注/取消关注公众号
 * 
 * 
 */
public class SubscribePublicAccountRequest extends BaseRequest {

	private String id;

	/**
	 * Sent as-is through addInt; it stays 0 if setData is never called.
	 */
	private int data;

	@Override
	public Header[] getParams() {
		return Header.withHeader("id", this.id).addInt("data", this.data).toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/pubacct/subscribePublicAccount.action");
	}

	public void setData(int data) {
		this.data = data;
	}

	public void setId(String id) {
		this.id = id;
	}

}
