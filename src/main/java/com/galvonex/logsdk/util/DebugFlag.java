/*
 * Caches once whether the app is flagged debuggable; isDebuggable returns false until
 * initDebuggable runs, and later init calls change nothing.
 */
package com.galvonex.logsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugFlag {
	
	private static Boolean debuggable = null;
	
	public static boolean isDebuggable() {
		return debuggable == null ? false : debuggable.booleanValue();
	}
	
	public static void initDebuggable(Context context) {
		if (debuggable == null) {
			debuggable = (0 != (context.getApplicationInfo() == null ? 0 : (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));
		}
	}
}
