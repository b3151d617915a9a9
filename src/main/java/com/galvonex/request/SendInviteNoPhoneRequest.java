/*
 * Sends invitations for the external contact ids in extids, with an invite type and a group id.
 * The setters fill fields read by getPureJSON, the appkey and signature headers are added, and
 * parse builds a SendInviteResult from the JSON object reply.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.model.SendInviteResult;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.request.BaseRequest;
import com.galvonex.networksdk.exception.JsonParseException2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInviteNoPhoneRequest extends BaseRequest<SendInviteResult> {

	public SendInviteNoPhoneRequest(NetworkResponse2.RequestCallback<SendInviteResult> callback) {
		super(UrlHelper.getOpenAccessUrl("openaccess/extcontact/sendInviteNoPhone"),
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
	protected SendInviteResult parse(String response) throws JsonParseException2 {
		try {
			// Any failure is caught and wrapped in JsonParseException2, whether the reply is not a
			// JSON object or the SendInviteResult constructor throws.
			JSONObject data = new JSONObject(response);
			return new SendInviteResult(data);
		} catch (Exception e) {
			throw new JsonParseException2(e);
		}
	}

	@Override
	public String getPureJSON() throws JSONException {
		JSONObject data = new JSONObject();
		// extids is a single string, not a JSON array. Any of these keys whose field is still null
		// is left out of the object by org.json.
		data.put("extids", extids);
		data.put("inviteFrom", "android");
		data.put("invitetype", invitetype);
		data.put("groupid", groupid);
		return data.toString();
	}

	private String extids;
	private String inviteFrom;
	private String invitetype;
	private String groupid;

	public void setExtids(String extids) {
		this.extids = extids;
	}

	public void setInviteFrom(String inviteFrom) {
		this.inviteFrom = inviteFrom;
	}

	public void setInvitetype(String invitetype) {
		this.invitetype = invitetype;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
}
