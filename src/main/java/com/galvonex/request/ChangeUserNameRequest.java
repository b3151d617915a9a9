/*
 * Changes the user name by sending it as a JSON body together with a token, token secret, client
 * id and eid, plus appkey and signature headers. setParams fills all five fields at once and has
 * to come before the body is built; the reply is not read, so the callback receives null.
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
 * 修改用户名
 */
public class ChangeUserNameRequest extends BaseRequest<Void> {
	public String token, tokenSecret, appClientId, userName, eid;

	public ChangeUserNameRequest(RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/user/changeUserName"), callback);
	}

	public void setParams(String token, String tokenSecret, String appClientId, String userName, String eid) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.appClientId = appClientId;
		this.userName = userName;
		this.eid = eid;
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
		jsonObject.put("token", token);
		// JSON keys do not all match the field names: tokenSecret goes out as token_secret and
		// appClientId as appclientId, so renaming a field must not change these keys.
		jsonObject.put("token_secret", tokenSecret);
		jsonObject.put("appclientId", appClientId);
		jsonObject.put("userName", userName);
		jsonObject.put("eid", eid);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

}
