/*
 * Builds a request for one public account's information, sending the id given to the constructor
 * as the single id parameter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 公共账号信息获取请求
 */
public class PublicAccountInfoRequest extends BaseRequest {

	private String id;

	public PublicAccountInfoRequest(String id) {
		this.id = id;
	}

	@Override
	public Header[] getParams() {
		return Header.withHeader("id", id).build();
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountInfo.action");
	}

}
