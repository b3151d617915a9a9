package com.galvonex.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon, where the launcher supports it.
 */
public final class BadgeUtils {

    private BadgeUtils() {
    }

    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        if (count > 0) {
            ShortcutBadger.applyCount(context, count);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }

    public static void setBadge(Context context, int count) {
        setBadgeCount(context, count);
    }
}
