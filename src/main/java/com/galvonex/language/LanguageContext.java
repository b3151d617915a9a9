package com.galvonex.language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps an activity's base context so that its resources use the chosen locale (Android 7.0+).
 */
public class LanguageContext {

    private LanguageContext() {
    }

    public static Context wrapContext(Context base, Locale locale) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
