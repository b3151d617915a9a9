/*
 * Sends a new hire date as a one-field JSON body with the same fixed appkey header and signature
 * header as the other change requests; the reply body is ignored and the callback gets null.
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
 * 修改入职日期
 */
public class ChangeHireDateRequest extends BaseRequest<Void> {
	/**
	 * Stays null until setHireDate is called, which has to happen before the body is built.
	 */
	private String hireDate;

	public ChangeHireDateRequest(RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("openaccess/newrest/changeHireDate"), callback);
	}

	public void setHireDate(String hireDate) {
		this.hireDate = hireDate;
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
		// A null hireDate is dropped by org.json, leaving the body as {}.
		jsonObject.put("hireDate", hireDate);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

}
