/*
 * Sends a list of user ids to the external-contact add endpoint and expects no body back. The
 * caller fills the id array with setUserIds before sending, getPureJSON wraps it as the single
 * field userIds, and parse returns null for any reply, so the callback learns only whether the
 * call succeeded.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddExtUsersRequest extends BaseRequest<Void> {

	public AddExtUsersRequest(NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.buildUrl("openaccess/extcontact/addExtUsers"), callback);
	}

	
	/**
	 * Keeps the base headers and adds a fixed appkey plus a signature read from EnvConfig each
	 * time the headers are built.
	 */
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}


	private JSONArray userIds;

	public JSONArray getUserIds() {
		return userIds;
	}

	public void setUserIds(JSONArray userIds) {
		this.userIds = userIds;
	}
	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// If setUserIds was never called the field is null, org.json's put removes the key, and
		// the body sent is an empty object.
		jsonObject.put("userIds", userIds);
		return jsonObject.toString();
	}
	@Override
	protected Void parse(String json) throws JsonParseException2 {
			return null;
	}
}
