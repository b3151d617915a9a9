/*
 * Sets the user's pushImportantMsg status. setParam stores the value, and getParams sends it with
 * the fixed name pushImportantMsg to the setStatus URL from initUrl. parse reads the same key back
 * from the reply.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPushImportantMsgRequest extends ApiRequest<SetPushImportantMsgRequest.PushMsgStatus> {

	public SetPushImportantMsgRequest(NetworkResponse2.RequestCallback<PushMsgStatus> callback) {
		super(1, callback);
	}

	public class PushMsgStatus {
		public String value;
	}

	@Override
	protected PushMsgStatus parse(String response) throws JsonParseException2 {
		PushMsgStatus result = new PushMsgStatus();

		// An empty or null reply skips parsing and yields a PushMsgStatus whose value stays null.
		// A non-empty reply without the key gives "". A reply that is not a JSON object raises
		// JsonParseException2.
		if (!TextUtils.isEmpty(response)) {
			JSONObject data = null;
			try {
				data = new JSONObject(response);
				result.value = data.optString("pushImportantMsg");
			} catch (Exception e) {
				throw new JsonParseException2(e);
			}
		}

		return result;
	}


	@Override
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("value", mValue);
		params.put("name", "pushImportantMsg");
		return params;
	}

	@Override
	protected String initUrl() {
		return UrlHelper.getBaseUrl("xuntong/ecLite/convers/user/setStatus.action");
	}

	private String mValue;

	public void setParam(String pushValue) {
		mValue = pushValue;
	}
}
