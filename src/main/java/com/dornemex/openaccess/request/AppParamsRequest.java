/*
 * Requests appParamsXT.action and sends the current user's open_eid from CurrentUser as the mID
 * parameter, read when getParams is called.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class AppParamsRequest extends BaseRequest {


	@Override
	public Header[] getParams() {
		return Header.withHeader("mID", CurrentUser.get().open_eid).build();
	}

	@Override
	public void init() {
		setTypeAndPath(2, "appParamsXT.action");
	}

}
