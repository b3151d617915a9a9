/*
 * Wraps one named SharedPreferences file, opened in private mode, and reads and writes boolean
 * values in it. The file is opened only when init is called, so init must come first. Before init,
 * writes are skipped and reads return false, whatever default is passed.
 */
package com.galvonex.audio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private Context mContext;
	private String name;
	private int mode;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor;
	private static String defaultName = "melvenix_common";
	
	public PrefsHelper() {
		this(defaultName, Context.MODE_PRIVATE);
	}
	
	public PrefsHelper(String name) {
		this(name, Context.MODE_PRIVATE);
	}

	private PrefsHelper(String name, int mode) {
		this.name = name;
		this.mode = mode;
	}
	
	public void init(Context paramContext) {
		this.mContext = paramContext;
		this.prefs = this.mContext.getSharedPreferences(name, mode);
	}
	
	public void putBoolean(String key, boolean value) {
		if (prefs != null) {
			editor = prefs.edit();
			editor.putBoolean(key, value);
			// commit writes to storage synchronously before it returns.
			editor.commit();
		}
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		if (prefs == null)
			return false;
		return prefs.getBoolean(key, defValue);
	}

}
