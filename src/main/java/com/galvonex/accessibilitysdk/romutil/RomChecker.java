package com.galvonex.accessibilitysdk.romutil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvonex.accessibilitysdk.accessibilityManager.AccessibilityDirector;
import com.galvonex.accessibilitysdk.permissionManager.PermissionDirector;

import java.util.Locale;

/**
 * Answers whether the device's ROM has a configuration for each guide screen by asking the two
 * director singletons.
 */
public class RomChecker {
    /**
     * These caches only ever hold true. Once a check passes it is not repeated, but a false result
     * is recomputed on every call.
     */
    private static boolean cachedAccessibilityRom = false;
    private static boolean cachedStartupRom = false;
    private static boolean cachedNotificationRom = false;
    private static boolean cachedScreenLockRom = false;
    private static boolean cachedToastWindowRom = false;
    private static boolean cachedPermissionRom = false;


    public static boolean isToastWindowRomSupported() {
        return PermissionDirector.getInstance().hasToastWindowRomConfig();
    }

    public static String getStartupPackage() {
        return PermissionDirector.getInstance().getStartupPackageName();
    }

    public static String getStartupClass() {
        return PermissionDirector.getInstance().getStartupClassName();
    }

    public static String getNotificationPackage() {
        return PermissionDirector.getInstance().getNotificationPackageName();
    }

    public static String getNotificationClass() {
        return PermissionDirector.getInstance().getNotificationClassName();
    }

    public static String getScreenLockPackage() {
        return PermissionDirector.getInstance().getScreenLockPackageName();
    }

    public static String getScreenLockClass() {
        return PermissionDirector.getInstance().getScreenLockClassName();
    }

    public static String getToastWindowPackage() {
        return PermissionDirector.getInstance().getToastWindowPackageName();
    }

    public static String getToastWindowClass() {
        return PermissionDirector.getInstance().getToastWindowClassName();
    }

    public static boolean isBelowApi16() {
        return getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Same check as isAccessibilityRomSupported.
     */
    public static boolean isAutoStartupRomSupported() {
        return AccessibilityDirector.getInstance().hasRomConfig();
    }

    public static boolean isAccessibilityRomSupported() {
        return AccessibilityDirector.getInstance().hasRomConfig();
    }

    public static boolean isStartupRomSupported() {
        return PermissionDirector.getInstance().hasStartupRomConfig();
    }

    public static boolean isNotificationRomSupported() {
        return PermissionDirector.getInstance().hasNotificationRomConfig();
    }

    public static boolean isCalendarRomSupported() {
        return PermissionDirector.getInstance().hasRomConfig(7);
    }

    public static boolean isScreenLockRomSupported() {
        return PermissionDirector.getInstance().hasScreenLockRomConfig();
    }

    /**
     * True only for the zh_CN locale on API 16 or newer.
     */
    public static boolean isZhCnModernSdk(Context context) {
        if (isZhCnLocale(context) && !isBelowApi16())
            return true;
        return false;
    }


    private static Locale getLocaleFromContext(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The JVM default locale wins, and the context's configuration is read only when the default
     * is null. Only the exact string "zh_CN" matches, so "zh", "zh_TW" or a locale with a script
     * such as "zh_CN_#Hans" return false.
     */
    public static boolean isZhCnLocale(Context context) {
        Locale locale = Locale.getDefault();
        if (locale == null)
            locale = getLocaleFromContext(context);

        if (locale != null) {
            String localeStr = locale.toString();
            if (localeStr != null && localeStr.equals("zh_CN")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if the global accessibility switch is 1 and this app's
     * PermissionAccessibilityService appears in the enabled list. A null context or a missing
     * setting gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        boolean bIsAccessibilityOpen = false;
        if (context == null) {
            return bIsAccessibilityOpen;
        }
        int accessibilityEnabled = 0;
        //open is 1
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return bIsAccessibilityOpen;
        }
        // ENABLED_ACCESSIBILITY_SERVICES holds "package/class" names joined by ':', e.g.
        // "pkg/A:pkg/B". Each entry is compared with this name ignoring case.
        String serviceName = context.getPackageName() + "/" + "com.melvenix.android.service.permission.PermissionAccessibilityService";
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String service = splitter.next();
                    if (service.equalsIgnoreCase(serviceName)) {
                        return true;
                    }
                }
            }
        }
        return bIsAccessibilityOpen;
    }


    public static boolean isAccessibilitySupported(Context context) {
        if (cachedAccessibilityRom) {
            return cachedAccessibilityRom;
        }
        // The director is given the context before its ROM config is queried. The locale check
        // runs first and can skip that query.
        AccessibilityDirector.getInstance().setContext(context);
        cachedAccessibilityRom = isZhCnModernSdk(context)
                && isAccessibilityRomSupported();
        return cachedAccessibilityRom;
    }


    public static boolean isStartupSupported(Context context) {
        if (cachedStartupRom) {
            return cachedStartupRom;
        }
        PermissionDirector.getInstance().setContext(context);
        cachedStartupRom = isStartupRomSupported();
        return cachedStartupRom;
    }

    public static boolean isNotificationSupported(Context context) {
        if (cachedNotificationRom) {
            return cachedNotificationRom;
        }
        PermissionDirector.getInstance().setContext(context);
        cachedNotificationRom = isNotificationRomSupported();
        return cachedNotificationRom;
    }


    public static boolean isScreenLockSupported(Context context) {
        if (cachedScreenLockRom) {
            return cachedScreenLockRom;
        }
        PermissionDirector.getInstance().setContext(context);
        cachedScreenLockRom = isScreenLockRomSupported();
        return cachedScreenLockRom;
    }


    public static boolean isToastWindowSupported(Context context) {
        if (cachedToastWindowRom) {
            return cachedToastWindowRom;
        }
        PermissionDirector.getInstance().setContext(context);
        cachedToastWindowRom = isToastWindowRomSupported();
        return cachedToastWindowRom;
    }

    public static boolean isPermissionSupported(Context context) {
        if (cachedPermissionRom) {
            return cachedPermissionRom;
        }
        PermissionDirector.getInstance().setContext(context);
        // Uses the same type value 7 as isCalendarRomSupported.
        cachedPermissionRom = isPermissionRomSupported(7);
        return cachedPermissionRom;
    }

    /**
     * The context is set on the director on every call, before the name is read.
     */
    public static String getRomPhoneName2(Context context) {
        AccessibilityDirector.getInstance().setContext(context);
        return AccessibilityDirector.getInstance().getRomPhoneName();
    }

    public static String getPhoneName2(Context context) {
        PermissionDirector.getInstance().setContext(context);
        return PermissionDirector.getInstance().getPhoneName();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isPermissionRomSupported(int type) {
        return PermissionDirector.getInstance().hasPermissionRomConfig(type);
    }
}
