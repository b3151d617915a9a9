/*
 * Sends a new identity number as a one-field JSON body, adding the fixed appkey header and a
 * signature header to the base headers; nothing is parsed from the reply, so the callback receives
 * null.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改身份证号
 */
public class ChangeIdentityIdRequest extends BaseRequest<Void> {
	private String identityId;

	public ChangeIdentityIdRequest(RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("openaccess/newrest/changeIdentityId"), callback);
	}

	/**
	 * Must be called before the body is built, because getPureJSON reads the field at that moment
	 * rather than at construction.
	 */
	public void setIdentityId(String identityId) {
		this.identityId = identityId;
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
		// If the setter was never called, org.json leaves the key out entirely.
		jsonObject.put("identityId", identityId);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

}
