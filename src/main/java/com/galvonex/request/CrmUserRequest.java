/*
 * Asks whether the user identified by eid and oid is a CRM user, sending both in a JSON body
 * without the appkey and signature headers that the other requests add.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询是否为 CRM 用户
 */

public class CrmUserRequest extends BaseRequest<Boolean> {

	private String mEid, mOid;

	public CrmUserRequest(String eid, String oid, RequestCallback<Boolean> callback) {
		super(UrlHelper.getUrl("/openapi/third/v1/crmcommon/index/crmUser"), callback);
		mEid = eid;
		mOid = oid;
	}

	@Override
	public String getPureJSON() throws JSONException {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("eid", mEid);
		jsonObject.put("oid", mOid);

		return jsonObject.toString();
	}

	@Override
	protected Boolean parse(String response) throws JsonParseException2 {
		try {
			// The whole reply must be a bare JSON boolean such as true; an object or other text
			// throws and is rethrown as JsonParseException2.
			return new Gson().fromJson(response, boolean.class);
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}
}
