package com.galvonex.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 环境配置：客户端标识、appKey、签名、consumer key/secret 与加解密密钥。
 * 值取自 AndroidManifest 的 meta-data（由 ConfigHelper.init 在应用启动时读入）。
 */
public class EnvConfig {

    public static final String META_CLIENT_ID = "AppClientID";
    public static final String META_APP_KEY = "env_app_key";
    public static final String META_SIGNATURE = "env_signature";
    public static final String META_HEADER_SIGNATURE = "env_header_signature";
    public static final String META_SOURCE = "env_source";
    public static final String META_SHARE_KEY = "env_share_key";
    public static final String META_CONSUMER_KEY = "env_consumer_key";
    public static final String META_CONSUMER_SECRET = "env_consumer_secret";
    public static final String META_ENCRYPT_KEY = "env_encrypt_key";
    public static final String META_CRYPT_KEY = "env_crypt_key";

    private static Bundle sValues = new Bundle();

    private EnvConfig() {
    }

    /**
     * Reads the meta-data of the application. A failed lookup keeps the previous values.
     */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                sValues = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String get(String name) {
        Object value = sValues.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getClientId() {
        return get(META_CLIENT_ID);
    }

    public static String getAppKey() {
        return get(META_APP_KEY);
    }

    public static String getSignature() {
        return get(META_SIGNATURE);
    }

    public static String getHeaderSignature() {
        return get(META_HEADER_SIGNATURE);
    }

    public static String getSource() {
        return get(META_SOURCE);
    }

    public static String getShareKey() {
        return get(META_SHARE_KEY);
    }

    public static String getConsumerKey() {
        return get(META_CONSUMER_KEY);
    }

    public static String getConsumerSecret() {
        return get(META_CONSUMER_SECRET);
    }

    public static String getEncryptKey() {
        return get(META_ENCRYPT_KEY);
    }

    public static String getCryptKey() {
        return get(META_CRYPT_KEY);
    }
}
