// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the push service is not rebuilt here; registering is refused (no push service), so no token ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void clearNotification(Context context) {
    }
}
