/*
 * Unsigned streaming request that posts userId, networkId and logoId to changeLogo. It supplies an
 * empty header array as params and sets only type and path in init.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 修改Logo
 * 
 */

public class NetworkLogoChangeRequest extends BaseRequest {

	public String userId;
	public String networkId;
	public String logoId;
	
	@Override
	public Header[] getParams() {
		// An empty array rather than null, so this request gives zero parameter headers.
		return new Header[]{};
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject object = new JSONObject();
		object.put("userId", this.userId);
		object.put("networkId", this.networkId);
		object.put("logoId", this.logoId);
		return object;
	}

	@Override
	public void init() {
		setTypeAndPath(3, "openaccess/network/changeLogo");
	}
	@Override
	public boolean isStreaming(){
		return true;
	}

}
