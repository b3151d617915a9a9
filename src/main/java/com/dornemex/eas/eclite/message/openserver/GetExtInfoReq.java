/*
 * Request for a person's extended info. The same personId is sent both as a named parameter and in
 * the JSON body, in mode 2, to getExtInfo.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class GetExtInfoReq extends BaseRequest{

	public String personId;
	@Override
	public Header[] getParams() {
		return Header.withHeader("personId", personId).build();
	}
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jso = new JSONObject();
		jso.put("personId", personId);
		return jso;
	}
	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(3, "openaccess/extcontact/getExtInfo");
	}

}
