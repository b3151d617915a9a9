/*
 * Reports a click on an app warning to the pubacc statistics endpoint; getParams reads the public
 * pubId and msgId fields when it is called, so set them before the request is built.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class AppWarnClickRequest extends BaseRequest {
	public String pubId;
	public String msgId;

	@Override
	public void init() {
		setTypeAndPath(5, "/pubacc/statistics/appWarnClick");
	}

	@Override
	public Header[] getParams() {
		return Header.withHeader("pubId", pubId)
				.withHeader("msgId", msgId)
				.build();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
