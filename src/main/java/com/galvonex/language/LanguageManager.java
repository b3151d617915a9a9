package com.galvonex.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;

import java.util.Locale;

/**
 * 多语言：保存用户选择的语言（空表示跟随系统），并把它应用到应用的资源上。
 * Tags are language tags such as "zh-CN" or "en-US".
 */
public class LanguageManager {

    private static final String PREFS_NAME = "language";
    private static final String KEY_TAG = "language_tag";

    private static Locale systemLocale = Locale.getDefault();

    private LanguageManager() {
    }

    private static SharedPreferences prefs() {
        Context context = MelvenixApplication.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The chosen language tag, or "" when following the system.
     */
    public static String getSavedLanguage() {
        SharedPreferences prefs = prefs();
        return prefs == null ? "" : prefs.getString(KEY_TAG, "");
    }

    /**
     * Stores the choice ("" follows the system) and applies it to the application resources.
     */
    public static void setLanguage(String tag) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_TAG, tag == null ? "" : tag).apply();
        }
        applyLocale();
    }

    public static void init() {
        systemLocale = Locale.getDefault();
        applyLocale();
    }

    /**
     * A system language change is remembered; a chosen language is applied again over it.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (TextUtils.isEmpty(getSavedLanguage()) && newConfig != null && newConfig.locale != null) {
            systemLocale = newConfig.locale;
        } else {
            applyLocale();
        }
    }

    public static Locale getLocale() {
        String tag = getSavedLanguage();
        if (TextUtils.isEmpty(tag)) {
            return systemLocale;
        }
        return Locale.forLanguageTag(tag);
    }

    public static String getLocaleTag() {
        Locale locale = getLocale();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getCurrentLanguage() {
        return getLocaleTag();
    }

    public static boolean isChinese() {
        return "zh".equals(getLocale().getLanguage());
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale() {
        Context context = MelvenixApplication.getContext();
        if (context == null) {
            return;
        }
        Locale locale = getLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
