/*
 * Sends a new birthday to the server as a one-field JSON body, with an appkey and a signature
 * header added, and hands the callback a null result because the reply body is not read.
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
 * 修改生日请求
 */
public class ChangeBirthdayRequest extends BaseRequest<Void> {
	public String birthday;

	public ChangeBirthdayRequest(String birthday, RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/newrest/changeBirthday"), callback);
		this.birthday = birthday;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		// The signature is fetched from the config on each call, not stored with the request.
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// org.json drops a key whose value is null, so a null birthday yields the body {}.
		jsonObject.put("birthday", birthday);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

}
