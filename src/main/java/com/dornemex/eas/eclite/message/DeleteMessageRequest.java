/*
 * Deletes one or more messages: the body carries a single msgId or the msgIds array, plus groupId
 * and publicId when they are set. setPublicId picks between the plain delete action and the public
 * one.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;
import com.melvenix.android.util.StringUtils2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteMessageRequest extends BaseRequest {

	private String groupId = "";
	private String msgId = "";
	private String publicId = "";
	public List<String> msgIds = new LinkedList<String>();

	public DeleteMessageRequest() {
		setMode(2);
	}

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> bodyobj=new HashMap<String,Object>();
		// A non-empty msgId wins and msgIds is then ignored; e.g. msgId "" with msgIds [a,b] sends
		// "msgId":["a","b"].
		if (!TextUtils.isEmpty(msgId)) {
			bodyobj.put("msgId", msgId);
		} else {
			bodyobj.put("msgId", new JSONArray(msgIds));
		}
		if (!TextUtils.isEmpty(groupId)) {
			bodyobj.put("groupId", groupId);
		}
		if (!TextUtils.isEmpty(publicId)) {
			bodyobj.put("publicId", publicId);
		}
		return new JSONObject(bodyobj);
	}

	@Override
	public void init() {
		setTypeAndPath(1, "ecLite/convers/delMessage.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * An empty or null publicId restores the plain path. init also sets the plain path, so the
	 * public path chosen here holds only if this runs after init.
	 */
	public void setPublicId(String publicId) {
		this.publicId = publicId;
		if (StringUtils2.isEmpty(publicId)) {
			setActionPath("ecLite/convers/delMessage.action");
		} else {
			setActionPath("ecLite/convers/public/delMessage.action");
		}
	}
}
