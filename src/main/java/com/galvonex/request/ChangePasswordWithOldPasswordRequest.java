/*
 * Changes the password of an account by sending its current and new passwords in a JSON body,
 * along with the appkey and signature headers that the other change requests also add. The values
 * are fixed at construction, and since parse ignores the reply, the callback receives null.
 */
package com.galvonex.request;

import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.transport.NetworkResponse2.RequestCallback;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;
import com.melvenix.android.util.UrlHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordWithOldPasswordRequest extends BaseRequest<Void> {
	private String account;
	private String oldPassword;
	private String newPassword;

	public ChangePasswordWithOldPasswordRequest(String account, String oldPassword,
												String newPassword, RequestCallback<Void> callback) {
		super(UrlHelper.getUrl("/openaccess/newrest/changePasswordWithOldPassword"), callback);
		this.account = account;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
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
		jsonObject.put("account", account);
		jsonObject.put("oldPassword", oldPassword);
		// Any of the three left null is omitted from the body by org.json rather than sent as a
		// JSON null.
		jsonObject.put("newPassword", newPassword);
		return jsonObject.toString();
	}

	@Override
	protected Void parse(String response) throws JsonParseException2 {
		return null;
	}
}
