package com.pelrofen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The card SDK's device id, its stored counters and its API-key checks. The key checks are the
 * vendor's licence check: the open-platform check needs the vendor's licence server, which this
 * build does not have, so every key is checked there and refused.
 */
class InnerUtil {
    private static final String PREFS = "pelrofen_sdk";

    private final SharedPreferences prefs;

    InnerUtil(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Every key goes through the open-platform check. */
    boolean isOpenApiKey(String apiKey) {
        return true;
    }

    /** The licence server's answer: without the server, every key is refused. */
    int openApiCheck(String apiKey) {
        return BCRSDK.SDK_INIT_KEY_ERROR;
    }

    /** The engine secret the licence server hands out; there is none without the server. */
    String getSecret() {
        return null;
    }

    /** How often a key's use is reported; keys carry no report setting here, so never. */
    int getReportType(String apiKey) {
        return 0;
    }

    /** The vendor id a key names; null keeps the engine's own. */
    String getVendorId(String apiKey) {
        return null;
    }

    long getLongData(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    void setLongData(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    int getIntData(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    void setIntData(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
