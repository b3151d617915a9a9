/*
 * Calls the admin login endpoint with an empty JSON object as the body and the signed headers, and
 * ignores the reply body. getHeaders adds the appkey and signature to the base headers,
 * getPureJSON always produces {}, and parse returns null, so the callback gets only success or
 * failure.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminLoginRequest extends BaseRequest<Void> {
	
	
	public AdminLoginRequest(NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.buildUrl("openaccess/newrest/adminLogin"), callback);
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
		JSONObject jsonObj = new JSONObject();
		return jsonObj.toString();
	}
	@Override
	protected Void parse(String json) throws JsonParseException2 {
		return null;
	}
}
