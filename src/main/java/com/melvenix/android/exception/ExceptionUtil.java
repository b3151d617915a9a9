/*
 * Turns a request exception into a code or a user message and can show that message as a short
 * toast, using ExceptionCodeMessage for known server codes.
 */
package com.melvenix.android.exception;

import android.content.Context;

import com.hqy.yzj.R;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

public class ExceptionUtil {

	public static void commonWeiboExceptionProcess(Context cxt, AbsException e) {
		ToastUtils.showShortToast(cxt,
				getWeiboExceptionMsg(e));
	}

	public static int getWeiboExceptionCode(AbsException e) {
		int code = -1;
		if (e instanceof WeiboException) {
			code = ((WeiboException) e).getCode();
		}
		return code;
	}

	public static String getWeiboExceptionMsg(AbsException e) {
		String msg;
		if (e instanceof WeiboException) {
			msg = ExceptionCodeMessage
					.getCodeMsg(((WeiboException) e).getCode());
			// A code with no table entry, such as 40013, falls back to the detail text parsed from
			// the server's JSON, which is empty if none was parsed.
			if (ListUtils.isEmpty(msg)) {
				msg = ((WeiboException) e).getDetailError();
			}
		} else {
			msg = CursorUtils.getStringById(R.string.ext_52);
		}
		return msg;
	}

}
