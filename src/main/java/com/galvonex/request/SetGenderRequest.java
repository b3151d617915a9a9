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
 * Sets the current user's own gender (SetGenderRequest2 is the admin variant for another person).
 */
public class SetGenderRequest extends BaseRequest<Void> {
	private int gender;

	public SetGenderRequest(RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/newrest/changeGender"), callback);
	}

	public void setGender(int gender) {
		this.gender = gender;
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
		jsonObject.put("gender", String.valueOf(gender));
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}
}
