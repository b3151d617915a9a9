// Stand-in for the Meizu fingerprint service (com.vendor.meizu): there is no Meizu fingerprint
// hardware here: no finger is enrolled and an authentication never matches.
package com.vendor.meizu;

public class FingerprintService {
    public interface Listener {
        void onAuthenticated(int fingerId, boolean matched);

        void onAuthFailed();
    }

    private Listener listener;

    public static FingerprintService getInstance() {
        return new FingerprintService();
    }

    public int[] getFingerprintIds() {
        return new int[0];
    }

    public void startAuthentication(Listener listener, int[] fingerIds) {
        this.listener = listener;
        if (fingerIds == null || fingerIds.length == 0) {
            listener.onAuthFailed();
        }
    }

    public void release() {
        listener = null;
    }
}
