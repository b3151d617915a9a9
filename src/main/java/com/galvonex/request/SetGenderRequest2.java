/*
 * Sets a person's gender through the manage endpoint. setToken, setPersonId and setGender fill the
 * fields that getPureJSON writes, the appkey and signature headers are added, and parse discards
 * the reply and returns null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGenderRequest2 extends BaseRequest<Void> {
	public SetGenderRequest2(NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/newrest/setGenderByManage"), callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject data = new JSONObject();
		// The token and person id are sent as given. A field that is still null is omitted by
		// org.json.
		data.put("token", mToken);
		data.put("personId", mPersonId);
		// The gender int is sent as its decimal string, e.g. 1 becomes "1". Left unset, it is "0".
		data.put("gender", String.valueOf(mGender));
		return data.toString();
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public void setPersonId(String personid) {
		this.mPersonId = personid;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	private String mToken;
	private String mPersonId;
	private int mGender;
}
