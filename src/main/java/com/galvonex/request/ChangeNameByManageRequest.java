/*
 * Sends a name change for the person given by personId, carrying a token in the JSON body next to
 * the new name, with appkey and signature headers added. All three values come from the
 * constructor, and the reply is not read, so the callback receives null.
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

public class ChangeNameByManageRequest extends BaseRequest<Void> {
	/**
	 * Public and mutable, so a caller can still change them after construction; getPureJSON reads
	 * whatever values they hold when the body is built.
	 */
	public String token,personId,name;

	public ChangeNameByManageRequest(String token, String personId, String name, RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/user/changeNameByManage"), callback);
		this.token = token;
		this.personId = personId;
		this.name = name;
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
		jsonObject.put("personId", personId);
		jsonObject.put("name", name);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}
}
