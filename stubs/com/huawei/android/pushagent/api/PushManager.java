// Stand-in for the Huawei push SDK (com.huawei.android.pushagent, the old 2.x agent): the push service is not rebuilt here; a token is never issued.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }

    public static void deregisterToken(Context context, String token) {
    }
}
