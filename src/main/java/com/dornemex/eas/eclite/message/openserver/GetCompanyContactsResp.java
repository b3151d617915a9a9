/*
 * Decodes the company contacts reply by passing the "data" array to
 * CompanyNetwork.getCompanyContacts and keeping the list it returns.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyNetwork;
import com.dornemex.eas.eclite.support.net.BaseResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCompanyContactsResp extends BaseResponse {

	public List<CompanyNetwork> companyContacts;

	@Override
	protected void decodeBody(JSONObject res) throws Exception {
		if(res == null) return;
		// optJSONArray gives null when "data" is absent or is not an array, and that null is
		// passed on as it is.
		JSONArray data = res.optJSONArray("data");
		companyContacts = CompanyNetwork.getCompanyContacts(data);
	}
}
