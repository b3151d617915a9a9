/*
 * Deletes a message by groupId and msgId through the notrace action, with a JSON body, no params
 * and streaming turned on.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class DeleteNoTraceMessageRequest extends BaseRequest {

	public String groupId = "";
	public String msgId = "";

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject bodyobj = new JSONObject();
		// putOpt skips a null value, so a field set to null is left out, while the default "" is
		// still sent.
		bodyobj.putOpt("groupId", groupId);
		bodyobj.putOpt("msgId",  msgId );
		return bodyobj;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/notrace/delMsg");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
