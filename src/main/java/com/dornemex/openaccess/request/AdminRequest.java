/*
 * Builds a request that posts the eid field as a JSON body to openaccess/newrest/getAdminByEid,
 * sending an appkey header, a signature from EnvConfig and the openToken stored in AppPrefs.
 */
package com.dornemex.openaccess.request;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.config.EnvConfig;

import org.json.JSONObject;

/**
 * 根据企业id获取管理员
 */
public class AdminRequest extends BaseRequest {

	/**
	 * 企业id
	 */
	public String eid;

	@Override
	public Header[] getParams() {
		// Null means no query parameters, so eid travels only in the JSON body.
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject params = new JSONObject();
		params.put("eid", eid);
		return params;
	}

	@Override
	public void init() {
		setTypeAndPath(3,"openaccess/newrest/getAdminByEid");
	}

	@Override
	public Header[] getHeaders() {
		return Header.withHeader("appkey", "eHVudG9uZw")
				.withHeader("signature", EnvConfig.getSignature())
				.withHeader("openToken", AppPrefs.getInstance().getOpenToken())
				.build();
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
