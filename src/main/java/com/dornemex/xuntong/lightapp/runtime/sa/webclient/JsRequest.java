/*
 * Splits one bridge message into its method, callback id and optional URL-encoded JSON parameters.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webclient;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class JsRequest {
	private String method;
	private String callbackId;
	private JSONObject params;
	
	public JSONObject getParams() {
		return params;
	}
	
	public String getCallbackId() {
		return callbackId;
	}

	public String getMethod() {
		return method;
	}

	// prefix:method:callbackId:parameters
	public void parse(String message) throws Exception {
		
		// A blank message leaves every field null without error.
		if (message == null || message.trim().length() == 0) {
			return ;
		}
		
		// The first segment is the prefix and is ignored. For example, "xuntong:getInfo:7:%7B%7D"
		// gives method getInfo, callbackId 7 and params {}.
		String[] paramgroup = message.split(":");
		
		if (paramgroup.length < 3) {
			throw new IllegalArgumentException(CursorUtils.getString(R.string.input_params_can_not_regnize));
		}
		
		this.method = paramgroup[1];
		this.callbackId = paramgroup[2];
		
		// Only the fourth segment is read, so a raw colon inside the parameters would cut them
		// short; URL encoding keeps them in one segment.
		if (paramgroup.length > 3) 
		{
			String parameters = paramgroup[3];
			
			if (parameters == null || parameters.trim().length() == 0) {
				return;
			}
			
			try {
				parameters = URLDecoder.decode(parameters, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(CursorUtils.getString(R.string.params_decode_error));
			}
			
			// The literal undefined leaves params null; any other text must be valid JSON, or
			// JSONObject throws.
			if ("undefined".equals(parameters)) 
			{
				return;
			}else {
				params = new JSONObject(parameters);
			}
		}
	}
}
