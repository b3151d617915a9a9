/*
 * Carries a server error code and message taken from a JSON body by the two-argument constructor;
 * other constructors leave code at -1 unless an explicit ecode is given.
 */
package com.melvenix.android.exception;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.network.exception.AbsException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboException extends AbsException {
	private static final long serialVersionUID = -2623309261327598087L;
	public int code = -1;
	public String detail_error = "";

	public WeiboException(String jsonStr) {
		super(jsonStr);
	}

	/**
	 * The int passed to super stays separate from the code field; a body without "code" makes
	 * getInt throw, keeping -1 and "", while one with "code" but no "message" sets the code and
	 * leaves detail_error empty.
	 */
	public WeiboException(String jsonStr, int code) {
		super(jsonStr, code);
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null && StringUtils2.isNotEmpty(jsonStr)) {
				this.code = json.getInt("code");
				this.detail_error = json.getString("message");
			}
		} catch (JSONException je) {
			// Does nothing here if response is not JSON formatted.
		}
	}

	public WeiboException(String msg, Exception cause) {
		super(msg, cause);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public WeiboException(String jsonStr, int code, int ecode) {
		super(jsonStr, code);
		this.code = ecode;
	}

	public WeiboException(String msg, Exception cause, int code) {
		super(msg, cause, code);
	}

	public int getCode() {
		return code;
	}

	public String getDetailError() {
		return detail_error;
	}
}
