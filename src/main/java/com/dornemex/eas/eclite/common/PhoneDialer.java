/*
 * Starts a call to a number. On Samsung devices it opens the dialer with the number filled in. On
 * other devices it places the call directly and falls back to the dialer if that throws.
 */
package com.dornemex.eas.eclite.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hqy.yzj.R;
import com.melvenix.android.util.OsInfo;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.utils.Logger;

public class PhoneDialer {
    public static void dial(Context context, String mobile) {
		if (OsInfo.isSamsung()) {
			openDialer(context, mobile);
		} else {
			callDirect(context, mobile);
		}
	}
	
	public static void openDialer(Context context, String mobile) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + mobile));
			context.startActivity(intent);
		} catch (Exception e) {
		    // If starting the dialer throws, a toast shows the ext_457 message formatted with the
		    // app name.
		    CursorUtils.showToast(String.format(context.getString(R.string.ext_457), context.getResources().getString(R.string.app_name)));
		}
	}
	
	@SuppressLint("MissingPermission")  
    private static void callDirect(Context context, String mobile) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mobile));
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.error(e.getMessage());
			// A failed direct call, such as a SecurityException without CALL_PHONE permission,
			// falls back to the dialer so the user can still call.
			openDialer(context, mobile);
		}
	}
}
