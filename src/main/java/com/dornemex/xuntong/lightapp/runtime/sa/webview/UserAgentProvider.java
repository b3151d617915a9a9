/*
 * Supplies the WebView user-agent string. OS release, brand, model and device id are joined once
 * into a static string when the class loads, and getUserAgent appends the current language on each
 * call, so a language change shows up without rebuilding the rest.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.webview;

import android.os.Build;

import com.galvonex.language.LanguageManager;
import com.galvonex.utils.DeviceInfo2;

public class UserAgentProvider {

	private static String s = "Qing/0.9.76;Android "
			+ Build.VERSION.RELEASE
			+ ";"
			+ Build.BRAND
			+ ";"
			+ Build.MODEL
			+ ";deviceId:"
			+ DeviceInfo2.getInstance().getDeviceId()
			+ ";deviceName:"
			+ Build.BRAND + " " + Build.MODEL + ";clientId:10201;;os:Android "
			+ Build.VERSION.RELEASE + ";brand:" + Build.BRAND + ";model:"
			+ Build.MODEL + ";";

	public static String getUserAgent() {
		return s + "lang:"+ LanguageManager.getCurrentLanguage() +";";
	}
}
