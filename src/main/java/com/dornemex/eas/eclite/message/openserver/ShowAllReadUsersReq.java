/*
 * Streaming request to the docrest showallreadusers path. The network, thread, file and message
 * ids plus paging and sort fields go in the JSON body, and the stored open token travels as an
 * openToken header rather than as a parameter.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import org.json.JSONObject;

public class ShowAllReadUsersReq extends BaseRequest {

	public String networkId;
	public String threadId;
	public String fileId;
	public int pageIndex;
	public int pageSize;
	public boolean desc;
	public String messageId;

	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject json = new JSONObject();
		json.put("networkId", networkId);
		json.put("threadId", threadId);
		json.put("fileId", fileId);
		// pageIndex, pageSize and desc are always sent, as 0 and false when not set. Null string
		// fields are removed by put instead.
		json.put("pageIndex", pageIndex);
		json.put("pageSize", pageSize);
		json.put("desc", desc);
		json.put("messageId", messageId);
		return json;
	}

	@Override
	public void init() {
		setTypeAndPath(6, "docrest/doc/user/showallreadusers");
	}
	
	
	@Override
    public Header[] getHeaders() {
		// The token is read from AppPrefs on each call, so a refreshed token is used without
		// rebuilding the request.
		return Header.withHeader("openToken", AppPrefs.getInstance().getOpenToken()).build();
    }
	@Override
	public boolean isStreaming() {
		return true;
	}
}
