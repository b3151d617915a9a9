/*
 * Keeps a process-wide registry of ActivityListener objects without duplicates, and reports the
 * app theme read from AppSettings.
 */
package com.galvonex.ui.theme;

import java.util.LinkedList;
import java.util.List;

import com.melvenix.android.prefs.AppSettings;

public class ActivityListenerManager {

    /**
     * Static, so it is shared by every caller. contains and remove compare by equals, so each
     * equal listener is kept only once.
     */
    private static List<ActivityListener> listeners = new LinkedList<ActivityListener>();

    /**
     * 注册监听器（已注册的不重复添加）
     */
    public static void addListener(ActivityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 夜间模式判断
     */
    public static boolean isNightMode() {
        return getTheme() == ThemeMode.NIGHT;
    }

    /**
     * 注销监听器
     */
    public static void removeListener(ActivityListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    public interface ActivityListener {
    }

    public static ThemeMode getTheme() {
        return AppSettings.getAppTheme();
    }

    public enum ThemeMode {
        DEFAULT,
        NIGHT
    }
}
