package com.galvonex.config;

import android.content.Context;

/**
 * Loads the settings the app reads through EnvConfig; called first in Application.onCreate.
 */
public class ConfigHelper {

    private ConfigHelper() {
    }

    public static void init(Context context) {
        EnvConfig.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
