/*
 * Reports whether the stored group filter mode is one of the built-in ids "0" to "3". Any custom
 * classify id gives false.
 */
package com.galvonex.im.group.classify;

import android.text.TextUtils;

import com.melvenix.android.prefs.TeamSettings;

public class GroupFilterChecker {

    public static boolean isValidFilter() {
        return TextUtils.equals(TeamSettings.getGroupFilterMode(), "0")
                || TextUtils.equals(TeamSettings.getGroupFilterMode(), "2")
                || TextUtils.equals(TeamSettings.getGroupFilterMode(), "1")
                || TextUtils.equals(TeamSettings.getGroupFilterMode(), "3");
    }

}
