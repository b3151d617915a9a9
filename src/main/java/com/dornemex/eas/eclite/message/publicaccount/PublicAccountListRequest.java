/*
 * Asks for the public account list with no headers; it does not call setMode and uses type 1 with
 * the list path.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

/**
 * 获取公众号列表
 * 
 * 
 */
public class PublicAccountListRequest extends BaseRequest {

	@Override
	public Header[] getParams() {
		return Header.EMPTY;
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/pubacct/publicAccountList.action");
	}

}
