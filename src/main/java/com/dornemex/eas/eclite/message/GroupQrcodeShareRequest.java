/*
 * Requests a group's QR-code share info, sending groupId, extId and the current user's id as
 * params.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

public class GroupQrcodeShareRequest extends BaseRequest {

	public String extId;
	public String groupId;

	@Override
	public Header[] getParams() {
		// personId is read from CurrentUser each time getParams runs.
		return Header.withHeader("groupId", groupId).withHeader("extId", extId)
				.withHeader("personId", CurrentUser.get().id).toArray();
	}

	@Override
	public void init() {
		setTypeAndPath(3, "invite/c/groupQrcode/shareInfo");
	}
}
