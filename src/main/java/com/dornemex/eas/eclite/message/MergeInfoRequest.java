/*
 * Builds a streaming request for one merged message set by mergeId. Because getParams returns
 * null, the id travels only in the JSON body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询消息聚合中间页加载
 */
public class MergeInfoRequest extends BaseRequest {
	public String mergeId;
	public MergeInfoRequest() {
	}

	@Override
	public Header[] getParams() {
		return null;
	}
	@Override
	public JSONObject getJsonBody() throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mergeId", mergeId);
		return new JSONObject(params);
	}

	@Override
	public void init() {
		// Like the other JSON-body requests here, mode 2 is set before the type and path.
		setMode(2);
		setTypeAndPath(3, "openapi/client/v1/msgassist/message/merge/get.json");
	}

	@Override
	public boolean isStreaming() {
		return true;
	}
}
