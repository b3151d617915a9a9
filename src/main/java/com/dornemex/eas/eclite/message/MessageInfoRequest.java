/*
 * Builds a streaming request for one message's content, identified by group and message id in a
 * JSON body with no parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

/**
 * 无痕消息的内容获取
 * 
 */
public class MessageInfoRequest extends BaseRequest {
	public String groupId;
	public String msgId;

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject jo = new JSONObject();
		// putOpt skips a null value, so an unset id is left out instead of throwing.
		jo.putOpt("groupId", groupId);
		jo.putOpt("msgId",msgId);
		return jo;
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/notrace/msgInfo");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
