/*
 * Gates all log output on one flag; when set, each message goes to logcat and to FileLogger with
 * the tag prefixed and a \n\r ending.
 */
package com.hpplay.util;

import android.util.Log;

/**
 * 日志类
 */
public class Logger {
	private static boolean enabled = false;

	public synchronized static void error(String tag, String message) {
		if (enabled) {
			Log.e("com-hpplay-HpLink" + tag, message);
			FileLogger.writeLog("com-hpplay-HpLink" + tag + ":" + message + "\n\r");
		}
	}

	public synchronized static void info(String tag, String message) {
		if (enabled) {
			Log.i("com-hpplay-HpLink" + tag, message);
			FileLogger.writeLog("com-hpplay-HpLink" + tag + ":" + message + "\n\r");
		}
	}

	public synchronized static void debug(String tag, String message) {
		if (enabled) {
			// debug and warn log at error level, the same as error.
			Log.e("com-hpplay-HpLink" + tag, message);
			FileLogger.writeLog("com-hpplay-HpLink" + tag + ":" + message + "\n\r");
		}
	}

	public synchronized static void warn(String tag, String message) {
		if (enabled) {
			Log.e("com-hpplay-HpLink" + tag, message);
			FileLogger.writeLog("com-hpplay-HpLink" + tag + ":" + message + "\n\r");
		}
	}

	public synchronized static void setEnabled(boolean flag) {
		enabled = flag;
	}

	/**
	 * AppManager.getApkList also reads this to choose its endpoint.
	 */
	public synchronized static boolean isEnabled() {
		return enabled;
	}

}
