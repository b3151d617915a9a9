/*
 * Sends the do-not-disturb setting as a JSON body: the on/off state plus the from and to strings
 * set by the caller. init sets mode 2 and the endpoint path, getParams adds no query parameters
 * and isStreaming returns true.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateDoNotDisturbRequest extends BaseRequest {
	/**
	 * Defaults to 0, so a request sent without setEnable turns the setting off.
	 */
	private int enable;//1开启，0关闭
	private String from;
	private String to;


	@Override
	public Header[] getParams() {
		return null;
	}

	@Override
	public JSONObject getJsonBody() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// All three keys are always put into the map, whether or not from and to were set.
		map.put("enable", enable);
		map.put("from", from);
		map.put("to", to);
		return new JSONObject(map);
	}

	@Override
	public void init() {
		setMode(2);
		setTypeAndPath(1, "ecLite/convers/v2/updateDoNotDisturb");
	}
	

	@Override
	public boolean isStreaming() {
		return true;
	}

	/**
	 * Turns the boolean into the 1 or 0 that getJsonBody sends.
	 */
	public void setEnable(boolean enable) {
		if (enable)
			this.enable = 1;
		else
			this.enable = 0;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
