/*
 * Decodes a company network reply by handing the whole "data" object to the CompanyNetwork
 * constructor.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyNetwork;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import org.json.JSONObject;

public class CompanyNetworkResponse extends BaseResponse {
	
	public CompanyNetwork networkInfo;
	
	@Override
	protected void decodeBody(JSONObject response) throws Exception {
		JSONObject jsonData = response.optJSONObject("data");
		// With no "data" object, networkInfo stays null, so readers must check it.
		if (jsonData != null) {
			networkInfo = new CompanyNetwork(jsonData);
		}
	}
}
