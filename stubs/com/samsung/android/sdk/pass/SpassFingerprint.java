// Stand-in for Samsung Pass (com.samsung.android.sdk.pass.SpassFingerprint): there is no Samsung
// fingerprint hardware here: no finger is registered and identifying is refused.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("no fingerprint hardware", 0);
    }

    public void cancelIdentify() {
    }
}
