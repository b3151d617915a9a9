package com.galvonex.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK: events are written to the log only.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    private AnalyticsHelper() {
    }

    public static void init(Context context) {
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    /** 注册/登录流程中记录的错误步骤，首页回到前台时清零 */
    public static class CounterHolder {
        public static int countA;
        public static int countB;
    }

    /** 是否需要展示公司引导页 */
    public static class FlagHolder {
        public static boolean enabled;
    }
}
