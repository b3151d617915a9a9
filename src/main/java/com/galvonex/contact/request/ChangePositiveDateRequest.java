/*
 * Sends one date string to the change-positive-date endpoint and discards the reply. The caller
 * sets the value with setPositiveDate, getPureJSON places it under positiveDate, and getHeaders
 * adds the appkey and EnvConfig signature to the base headers.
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

public class ChangePositiveDateRequest extends BaseRequest<Void> {

	public ChangePositiveDateRequest(NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.buildUrl("openaccess/newrest/changePositiveDate"), callback);
	}
	
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}
	
	private String positiveDate;
	
	public void setPositiveDate(String positiveDate) {
		this.positiveDate = positiveDate;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The string goes out exactly as given, with no format check; a null value removes the
		// key, so the body is {}.
		jsonObject.put("positiveDate", positiveDate);
		return jsonObject.toString();
	}
	@Override
	protected Void parse(String json) throws JsonParseException2 {
		// Returning null leaves the Void result empty, so only the success or error path tells the
		// caller anything.
		return null;
	}
}
