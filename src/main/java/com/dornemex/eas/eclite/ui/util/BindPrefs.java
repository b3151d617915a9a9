/*
 * Reads a binding flag from the app's default shared preferences.
 */
package com.dornemex.eas.eclite.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BindPrefs {

    public static String emptyText="";

    /**
     * True only when bind_tag equals "ok" ignoring case; a missing key reads as the empty string
     * and gives false.
     */
    public static boolean isBindTagOk(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if ("ok".equalsIgnoreCase(preferences.getString("bind_tag", ""))) {
            return true;
        }
        return false;
    }

}
