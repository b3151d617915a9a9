/*
 * Registers a batch of contact users in one call and returns the people the server sends back.
 * Callers fill regSource, regSourceType and the userStr array through the setters before sending.
 * getPureJSON copies all three into one object, leaving out any that are still null, and parse
 * turns the reply array into ContactPerson objects. The signed headers are the same appkey and
 * EnvConfig signature pair used by the other requests here.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBatchContactUserRequest extends
		BaseRequest<List<ContactPerson>> {
	
	public CreateBatchContactUserRequest(
			RequestCallback<List<ContactPerson>> callback) {
		super(UrlHelper.buildUrl("openaccess/extcontact/createbatchcontactuser"),
				callback);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}
	
	private String regSource;
	private String regSourceType;
	/**
	 * Sent unchanged under the key userStr; the request never inspects its entries.
	 */
	private JSONArray userStr;

	public String getRegSource() {
		return regSource;
	}

	public void setRegSource(String regSource) {
		this.regSource = regSource;
	}

	public String getRegSourceType() {
		return regSourceType;
	}

	public void setRegSourceType(String regSourceType) {
		this.regSourceType = regSourceType;
	}

	public JSONArray getUserStr() {
		return userStr;
	}

	public void setUserStr(JSONArray userStr) {
		this.userStr = userStr;
	}

	@Override
	public String getPureJSON() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("regSource", regSource);
		jsonObject.put("regSourceType", regSourceType);
		jsonObject.put("userStr", userStr);

		return jsonObject.toString();
	}

	/**
	 * Expects a top-level JSON array. Elements that are not objects are skipped, so a reply of
	 * [{...}, 5, {...}] gives two people. An empty array gives an empty list, never null. A body
	 * that is not an array, or a failure inside the ContactPerson constructor, is wrapped in
	 * JsonParseException2.
	 */
	@Override
	protected List<ContactPerson> parse(String body) throws JsonParseException2 {
		try {
			final JSONArray array = new JSONArray(body);
			final List<ContactPerson> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				final JSONObject obj = array.optJSONObject(i);
				if(obj != null){
					list.add(new ContactPerson(obj));
				}
			}
			return list;
			
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}

}
