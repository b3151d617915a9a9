/*
 * Supplies two lazily created, shared Gson instances: one that writes null fields into its JSON
 * output and one with default settings that omits them.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ConfigUtils {
    private static Gson serializeNullsGson;
    private static Gson gson;

    public static Gson getSerializeNullsGson() {
        if (serializeNullsGson == null) {
            synchronized (ConfigUtils.class) {
                if (serializeNullsGson == null) {
                    // Used where nulls must appear explicitly, such as hybrid routers and conf.txt
                    // parsing.
                    serializeNullsGson = new GsonBuilder().serializeNulls().create();
                }
            }
        }
        return serializeNullsGson;
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (ConfigUtils.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
        }
        return gson;
    }
}
