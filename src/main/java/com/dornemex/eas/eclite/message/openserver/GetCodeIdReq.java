/*
 * Signed request for a code id. It sends no named parameters, and its JSON body carries only this
 * device's id under "uuid", sent in mode 2 to getCodeID.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.eas.eclite.support.net.SignedRequest;
import com.galvonex.utils.DeviceInfo2;

import org.json.JSONObject;

public class GetCodeIdReq extends SignedRequest {

	@Override
	public Header[] getParams() {
		// Null here means no named parameters; the body alone carries the data.
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		object.put("uuid", DeviceInfo2.getInstance().getDeviceId());
		return object;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/newrest/getCodeID");
	}
}
