/*
 * Updates two external-profile flags, canAdd and needVerify. Each is held in a field with a getter
 * and setter, and getPureJSON writes both as JSON booleans. The appkey and signature headers are
 * added, and the reply is discarded with parse returning null.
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

public class SetUserExtProfileRequest extends BaseRequest<Void> {

	public SetUserExtProfileRequest(
			NetworkResponse2.RequestCallback<Void> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/newrest/setUserExtProfile"),
				callback);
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
		JSONObject obj = new JSONObject();
		// Both flags are primitives, so both keys are always present in the JSON. They default to
		// false when never set.
		obj.put("canAdd", canAdd);
		obj.put("needVerify", needVerify);
		return obj.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}

	private boolean canAdd;

	private boolean needVerify;

	public boolean isCanAdd() {
		return canAdd;
	}

	public void setCanAdd(boolean canAdd) {
		this.canAdd = canAdd;
	}

	public boolean isNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(boolean needVerify) {
		this.needVerify = needVerify;
	}
}
