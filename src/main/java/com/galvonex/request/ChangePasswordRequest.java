/*
 * Sends a phone number, a check code and a new password as a JSON body to change the password,
 * with the fixed appkey header and a signature header; the callback gets null because the reply is
 * not parsed.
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
 * 修改密码
 */
public class ChangePasswordRequest extends BaseRequest<Void> {
	private String phone;
	private String checkCode;
	private String password;

	/**
	 * The constructor takes the password before the check code, while the fields and JSON keys
	 * list checkCode first, so callers must pass arguments in this parameter order.
	 */
	public ChangePasswordRequest(String phone, String password, String checkCode, RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/newrest/changePassword"), callback);
		this.phone = phone;
		this.password = password;
		this.checkCode = checkCode;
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
		jsonObject.put("phone", phone);
		jsonObject.put("checkCode", checkCode);
		jsonObject.put("password", password);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

}
