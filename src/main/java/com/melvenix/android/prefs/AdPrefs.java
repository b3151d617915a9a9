/*
 * Reads and writes boolean flags through one lazily created PrefsStore; clear() calls
 * AdTemplate.reset() and then commits an emptied store.
 */
package com.melvenix.android.prefs;

import com.melvenix.android.ui.baseview.impl.AdTemplate;
import com.melvenix.android.util.PrefsStore;

public class AdPrefs {
	private static PrefsStore prefs;
	public static void clear(){
		AdTemplate.reset();
		getPrefs().getEditor().clear().commit();
	}
	
	public static boolean getBoolean(String key){
		// Keys that were never stored read as false.
		return getPrefs().getBooleanValue(key, false);	
	}
	
	public static void putBoolean(String key, boolean value){
		getPrefs().putBooleanValue(key, value);
	}

	private static PrefsStore getPrefs() {
		if(prefs == null)
		{
			prefs = new PrefsStore("melvenix_common_ad");
		}
		return prefs;
	}
}
