package com.galvonex.accessibilitysdk.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.hqy.yzj.R;
import com.galvonex.accessibilitysdk.romutil.RomChecker;

/**
 * State of the permissions the guide asks for.
 */
public class AccessibilityChecker {

    private AccessibilityChecker() {
    }

    public static boolean isAccessibilityEnabled(Context context) {
        return RomChecker.isAccessibilityServiceEnabled(context);
    }

    /**
     * The app's accessibility service is running exactly when it is enabled in the settings.
     */
    public static boolean isServiceRunning(Context context) {
        return RomChecker.isAccessibilityServiceEnabled(context);
    }

    public static boolean isOverlayEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Pop-ups from the background need the overlay permission.
     */
    public static boolean isPopupEnabled(Context context) {
        return isOverlayEnabled(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when the app is exempt from battery optimisation.
     */
    public static boolean isBatteryOptimized(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Auto start is a ROM setting that no public API reports; it counts as enabled only when the
     * ROM has no such setting.
     */
    public static boolean isAutoStartEnabled(Context context) {
        return !RomChecker.isAutoStartupRomSupported();
    }

    public static String getAccessibilityDescription(Context context) {
        return context.getString(isAccessibilityEnabled(context)
                ? R.string.accessibility_permission_enabled : R.string.accessibility_permission_disabled);
    }

    public static String getOverlayDescription(Context context) {
        return context.getString(isOverlayEnabled(context)
                ? R.string.overlay_permission_enabled : R.string.overlay_permission_disabled);
    }
}
