/*
 * Fetches the networks the current user belongs to, sending that user's id under userid with the
 * signed headers. CompanyNetwork.getCompanyContacts turns the reply array into the result list.
 */
package com.galvonex.contact.request;

import com.melvenix.android.domain.CompanyNetwork;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyNetworksRequest extends BaseRequest<List<CompanyNetwork>> {

	public GetMyNetworksRequest(NetworkResponse2.RequestCallback<List<CompanyNetwork>> callback) {
		super(UrlHelper.buildUrl("openaccess/newrest/getmynetworks"), callback);
	}
	
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Read from CurrentUser when getPureJSON runs, so the body carries whichever user is
		// current at that moment.
		jsonObject.put("userid", CurrentUser.get().getUserId());
		return jsonObject.toString();
	}
	/**
	 * The reply must be a top-level JSON array. Converting it to CompanyNetwork entries is left
	 * entirely to CompanyNetwork.getCompanyContacts, and any exception from that call is also
	 * wrapped in JsonParseException2.
	 */
	@Override
	protected List<CompanyNetwork> parse(String json) throws JsonParseException2 {
		List<CompanyNetwork> list = null;
		try {
			final JSONArray array = new JSONArray(json);
			if (array != null) {
				list = CompanyNetwork.getCompanyContacts(array);
			}
			
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
		return list;
	}

}
