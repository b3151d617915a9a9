/*
 * Requests /custCase.action with an empty parameter set and no fields of its own.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class CustCaseRequest extends BaseRequest {

	@Override
	public Header[] getParams() {
		return Header.EMPTY;
	}

	@Override
	public void init() {
		setTypeAndPath(2, "/custCase.action");
	}

}
