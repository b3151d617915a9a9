// Stand-in for Samsung Pass (com.samsung.android.sdk.pass): there is no Samsung fingerprint
// hardware here, so no feature is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
