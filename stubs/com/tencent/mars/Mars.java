// Stand-in for Tencent Mars (com.tencent.mars): the native network stack is not rebuilt here; starting and stopping the stack.
package com.tencent.mars;

import android.content.Context;
import android.os.Handler;

public class Mars {
    private static Context context;
    private static boolean created;

    public static void init(Context ctx, Handler handler) {
        context = ctx;
    }

    public static void onCreate(boolean isFirstStartup) {
        created = true;
    }

    public static void onDestroy() {
        created = false;
        com.tencent.mars.stn.StnLogic.reset();
    }

    public static boolean isCreated() {
        return created;
    }
}
