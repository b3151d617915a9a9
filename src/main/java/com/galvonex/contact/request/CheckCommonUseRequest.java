/*
 * Sends the current user's id from CurrentUser and this device's id from DeviceInfo2 to a check
 * endpoint, and turns the plain-text reply into a Boolean. Unlike the other requests in this
 * package it does not override getHeaders, so it sends only the base headers with no appkey or
 * signature.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.utils.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCommonUseRequest extends BaseRequest<Boolean> {
	public CheckCommonUseRequest(NetworkResponse2.RequestCallback<Boolean> callback) {
		super(UrlHelper.buildUrl("openaccess/user/checkCommonUse"), callback);
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userId", CurrentUser.get().getUserId());
		jsonObject.put("deviceId", DeviceInfo2.getInstance().getDeviceId());
		return jsonObject.toString();
	}

	/**
	 * Only the exact text false gives false; an empty body and any other text, such as False, true
	 * or a JSON object, give true, so the answer defaults to true.
	 */
	@Override
	protected Boolean parse(String json) throws JsonParseException2 {
		try{
			if(StringUtils2.isEmpty(json)){
				return true;
			}else if(json.equals("false")){
				return false;
			}else {
				return true;
			}
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}
}
