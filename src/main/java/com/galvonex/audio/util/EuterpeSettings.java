/*
 * Keeps the voice module's playback setting in a preferences file named "euterpe_pref". The helper
 * is created lazily, and init must be given a Context before reads or writes take effect. Before
 * init, isUseMediaPlay returns false rather than its default of true, and setUseMediaPlay is
 * dropped.
 */
package com.galvonex.audio.util;

import android.content.Context;

public class EuterpeSettings {

    private static PrefsHelper prefs = null;

    private static PrefsHelper getPrefs() {
        if (prefs == null)
            prefs = new PrefsHelper("euterpe_pref");
        return prefs;
    }

    public static boolean isUseMediaPlay() {
        return getPrefs().getBoolean("is_use_meidaplay", true);
    }

    public static void setUseMediaPlay(boolean value) {
        getPrefs().putBoolean("is_use_meidaplay", value);
    }

    public static void init(Context ctx) {
        getPrefs().init(ctx);
    }

}
