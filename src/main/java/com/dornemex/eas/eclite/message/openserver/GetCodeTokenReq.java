/*
 * Signed request for a code token. The body sends the phone and key update time as given and the
 * device uuid only as its MD5 digest; there are no named parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.ui.util.Md5Util;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;

import org.json.JSONObject;

public class GetCodeTokenReq extends SignedRequest {
	public String phone;
	public String uuid;
	public String keyUpdateTime;

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		object.put("phone", phone);
		// Only the digest goes into the body under "uuidKey"; the raw uuid field is never put
		// there.
		object.put("uuidKey", Md5Util.md5(uuid));
		object.put("keyUpdateTime", keyUpdateTime);
		return object;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/getCodeToken");
	}

}
