/*
 * Builds a CompanyNetwork from the reply's "data" object, with the photo URL, name, user count and
 * member-count flag.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyNetwork;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class GetNetworkInfoResp extends BaseResponse {

	public CompanyNetwork networkInfo;

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		if (!res.has("data") || res.isNull("data")) {
			return ;
		}
		JSONObject data = res.getJSONObject("data");
		// networkInfo is assigned before the fields are read. If getString throws on a missing
		// key, a partly filled object is already in place.
		networkInfo = new CompanyNetwork();
		networkInfo.networkPhotoUrl = data.getString("networkPhotoUrl");
		networkInfo.networkName = data.getString("networkName");
		networkInfo.usercount = data.getString("userCount");
		// allowMemberCount defaults to true when absent, unlike the three strings above, which
		// must be present.
		networkInfo.allowMemberCount = data.optBoolean("allowMemberCount", true);
	}
	
}
