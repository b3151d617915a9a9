/*
 * Asks whether mobile numbers are visible for a set of person ids and reads back a Boolean. The
 * caller sets the ids string, getPureJSON sends it under checkedPersonIds, and parse then uses the
 * same string as the key to look up in the reply object. The fixed appkey and EnvConfig signature
 * are added on top of the base headers.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileVisibleRangeRequest extends BaseRequest<Boolean> {
	
	public CheckMobileVisibleRangeRequest(NetworkResponse2.RequestCallback<Boolean> callback) {
		super(UrlHelper.buildUrl("openaccess/newrest/checkMobileVisibleRangeByToken"), callback);
	}
	
	
	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("appkey", "eHVudG9uZw");
		headers.put("signature", EnvConfig.getSignature());
		return headers;
	}
	
	/**
	 * Used twice: it is sent as the request body and later serves as the key that parse reads from
	 * the reply.
	 */
	private String checkedPersonIds;
	
	public void setCheckedPersonIds(String checkedPersonIds) {
		this.checkedPersonIds = checkedPersonIds;
	}
	
	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("checkedPersonIds", checkedPersonIds);
		return jsonObject.toString();
	}
	/**
	 * With checkedPersonIds set to a1, a reply of {"a1":false} gives false, and {} gives true
	 * because a missing key falls back to the default. A body that is not a JSON object throws and
	 * is rethrown as JsonParseException2.
	 */
	@Override
	protected Boolean parse(String json) throws JsonParseException2 {
		try{
			final JSONObject obj = new JSONObject(json);
			return obj != null ? obj.optBoolean(checkedPersonIds, true) : true;
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}
}
