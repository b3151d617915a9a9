/*
 * Reports a click on a public-account menu to the pubacc statistics endpoint; getParams reads
 * pubId and menuId from the public fields when it builds the parameters.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class MenuClickRequest extends BaseRequest {
	public String pubId;
	public String menuId;

	@Override
	public void init() {
		setTypeAndPath(5, "/pubacc/statistics/menusClick");
	}

	@Override
	public Header[] getParams() {
		return Header.withHeader("pubId", pubId)
				.withHeader("menuId", menuId)
				.build();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
