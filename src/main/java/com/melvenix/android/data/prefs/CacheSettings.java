package com.melvenix.android.data.prefs;

import com.melvenix.android.util.PrefsStore;

/**
 * Preferences of the local caches; logout wipes them with the other stores.
 */
public class CacheSettings {
    private static PrefsStore prefs;

    public static void clear() {
        getPrefs().getEditor().clear().commit();
    }

    private static PrefsStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefsStore("melvenix_cache");
        }
        return prefs;
    }
}
