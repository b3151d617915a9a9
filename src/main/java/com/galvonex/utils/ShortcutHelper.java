/*
 * Creates and removes home-screen shortcuts through the launcher's install and uninstall
 * broadcasts, and sets the app icon badge count. The shortcut helpers for the app and for check-in
 * each remove any matching shortcut first, then add a fresh one pointing at the same intent. Badge
 * counts are pushed three ways in turn: a badge content provider, a reflected badge manager class,
 * and the ShortcutBadger library. The first two swallow and print their failures, so a device
 * lacking them just skips that route.
 */
package com.galvonex.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.util.SystemUtils;
import com.galvonex.checkin.activity.MobileCheckInActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 快捷方式帮助类
 */

public final class ShortcutHelper {
    @RequiresPermission("com.android.launcher.permission.INSTALL_SHORTCUT")
    public static void addShortcut(@NonNull String name, @DrawableRes int iconId, @NonNull Intent intent) {
        // The launcher handles this broadcast. The name, target intent and icon resource travel as
        // extras.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        //不允许重复创建
        shortcut.putExtra("duplicate", false);
        //快捷方式的动作
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        //快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(MelvenixApplication.getContext(), iconId);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        MelvenixApplication.getContext().sendBroadcast(shortcut);
    }

    @RequiresPermission(allOf = {"com.android.launcher.permission.INSTALL_SHORTCUT", "com.android.launcher.permission.UNINSTALL_SHORTCUT"})
    public static void addAppShortcut() {
        Intent i = new Intent(MelvenixApplication.getContext(), StartActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String appName = SystemUtils.getString2(R.string.app_name);
        // Removing first, with the same name and intent, replaces any existing shortcut instead of
        // leaving two.
        removeShortcut(appName, i);
        addShortcut(appName, R.drawable.app_icon, i);
    }

    @RequiresPermission(allOf = {"com.android.launcher.permission.INSTALL_SHORTCUT", "com.android.launcher.permission.UNINSTALL_SHORTCUT"})
    public static void addCheckInShortcut() {
        Intent intent2 = new Intent();
        intent2.setClass(MelvenixApplication.getContext(), MobileCheckInActivity.class);
        // This extra lets MobileCheckInActivity tell a shortcut launch apart from other entry
        // points.
        intent2.putExtra("mobileCheckInFrom", "fromShortCut");
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String shortcutName = SystemUtils.getString2(R.string.mobilesign_checkin);
        removeShortcut(shortcutName, intent2);
        addShortcut(shortcutName, R.drawable.ic_checkin_shortcut, intent2);
    }

    @RequiresPermission("com.android.launcher.permission.UNINSTALL_SHORTCUT")
    public static void removeShortcut(@NonNull String name, @NonNull Intent intent) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // On uninstall, "duplicate" true is set alongside the name and intent, which identify the
        // shortcut to remove.
        shortcut.putExtra("duplicate", true);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        MelvenixApplication.getContext().sendBroadcast(shortcut);
    }

    public static void setBadgeCount(Context context, int count) {
        // Each route is tried in order regardless of whether the previous one worked, so a count
        // may reach the launcher by more than one path.
        setBadgeCountViaProvider(context, count);
        setBadgeCountViaManager(context, count);
        ShortcutBadger.applyCount(context, count);
    }

    private static void setBadgeCountViaProvider(Context context, int count) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("app_shortcut_custom_id", null);
        bundle.putInt("app_badge_count", count);
        // Any exception, including a missing provider, is caught and printed, so this route
        // quietly does nothing where the provider is absent.
        Uri uri = Uri.parse("content://com.android.badge/badge");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.call(uri, "setAppBadgeCount", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setBadgeCountViaManager(Context context, int count) {
        try {

            // Everything is reached by reflection. If the class or a method is missing, the
            // matching catch prints the error and the badge count is left to the other routes.
            Class<?> clazz = Class.forName("android.app.badge.AppBadgeManager");
            Object object = clazz.newInstance();
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object instance = getInstanceMethod.invoke(object);
            Method setAppBadgeCountMethod = clazz.getDeclaredMethod("setAppBadgeCount", Context.class, int.class, String[].class);
            // Invoked with a null package array; the returned flag is not used further.
            boolean result = (Boolean) setAppBadgeCountMethod.invoke(instance, context, count, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
