/*
 * Looks up a phone number and turns the reply into a ContactPerson or null. The phone goes in a
 * one-field JSON body with appkey and signature headers; parse reads the reply's type field and
 * either keeps only a personId or builds a full contact from the first entry of extperson. Any
 * other type, or missing data, leaves the callback with null.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.ContactPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查手机号与我的关系接口
 * 
 */

public class CheckRelationshipByPhoneRequest extends BaseRequest<ContactPerson> {

	private String phone;

	/**
	 * These must stay final with constant initializers so they count as constant expressions,
	 * which the switch in parse needs for its case labels.
	 */
	final int ColleagueType = 1;
	final int ExtFriendType = 2;

	public CheckRelationshipByPhoneRequest(RequestCallback<ContactPerson> callback) {
		super(UrlHelper.getUrl("openaccess/extcontact/checkRelationshipByPhone"), callback);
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
		return jsonObject.toString();
	}

	@Override
	protected ContactPerson parse(String response) throws JsonParseException2 {
		try {
			ContactPerson contactPerson = null;
			JSONObject json = new JSONObject(response);
			if (json != null) {
				// optInt yields 0 when type is absent or not numeric, which falls to the default
				// branch and returns null.
				int type = json.optInt("type");
				switch (type) {
				case ColleagueType:// 1: 同事，只取 personId
					String id = json.optString("personId");
					// An empty or missing personId gives null rather than a contact with a blank
					// id.
					if (!TextUtils.isEmpty(id)) {
						contactPerson = new ContactPerson();
						contactPerson.id = id;
					}
					break;
				case ExtFriendType:// 2: 外部联系人，解析 extperson 中的第一个
					contactPerson = parsePersonInfo(json);
					break;
				default:
					break;
				}
			}
			return contactPerson;
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}

	private ContactPerson parsePersonInfo(JSONObject json) {
		ContactPerson person = null;
		JSONArray jarry = json.optJSONArray("extperson");
		if (jarry != null) {
			List<ContactPerson> extperson = new ArrayList<>();
			// Entries that are not JSON objects are skipped; for [5, {A}, {B}] the list holds A
			// and B and A is returned.
			for (int i = 0; i < jarry.length(); i++) {
				final JSONObject perOjson = jarry.optJSONObject(i);
				if (perOjson != null) {
					ContactPerson contactPerson = new ContactPerson(perOjson);
					extperson.add(contactPerson);
				}
			}
			if (!extperson.isEmpty()) {
				person = extperson.isEmpty() ? null : extperson.get(0);
			}
		}
		return person;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
