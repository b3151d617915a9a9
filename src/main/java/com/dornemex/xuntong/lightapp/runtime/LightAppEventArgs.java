/*
 * Collects the outcome of a light-app JS event (success flag, error text and code, optional JSON
 * payload and a pending flag) and turns them into one JSON string.
 */
package com.dornemex.xuntong.lightapp.runtime;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import org.json.JSONObject;

/**
 *轻应用JS事件 参数
 */
public class LightAppEventArgs {
	private boolean cancelled = false;
	private boolean success = true;
	private String error;
	private int errorCode = 0;
	private JSONObject data;
	private boolean pending = false;

	public void setData(JSONObject data)
	{
		this.data = data;
	}
	
	/**
	 * 成员变量转化为JSON字符串
	 */
	public String toJson()
	{
		JSONObject json=new JSONObject();
		try {
			// success goes out as the string "true" or "false", while errorCode stays a number.
			json.put("success", String.valueOf(success));
			json.put("error", error);
			json.put("errorCode", this.errorCode);
			json.put("data", this.data);
		} catch (Exception e) {
			this.fail(CursorUtils.getResString(R.string.return_result_encode_error));
		}
		return json.toString();
	}

	public boolean isPending()
	{
		return pending;
	}
	public void setPending(boolean value)
	{
		pending = value;
	}
	
	
	public void fail(String message)
	{
		this.success = false;
		// fail always sets errorCode 1; call setErrorCode afterwards to report a different code.
		this.errorCode = 1;
		this.error = message;
		
	}
	
	public void setError(String err){
		error=err;
	}
	public void setErrorCode(int err){
		errorCode=err;
	}
	public void setSuccess(boolean err){
		success=err;
	}
}
