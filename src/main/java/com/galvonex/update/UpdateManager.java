/*
 * Singleton entry point that fixes the channel to beta and starts either the interactive or the
 * silent checker. Each checker gets the callback set beforehand with setCallback. Interactive
 * checks send location 2 and silent checks location 1.
 */
package com.galvonex.update;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.update.FingerprintCallback;

/**
 * <pre>
 *     desc   :
 * 	升级
 * </pre>
 */
public class UpdateManager {

    private String mChannel = null;
    private String devChannel = "dev";
    private String betaChannel = "beta";
    private String releaseChannel = "release";
    private FingerprintCallback mCallback = null;

    private static volatile UpdateManager sInstance = null;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    private void setBetaChannel() {
        setChannel(betaChannel);
    }

    /**
     * Null or empty input becomes the empty string, so mChannel is never null after this call.
     */
    private void setChannel(String channel) {
        if (TextUtils.isEmpty(channel))
            this.mChannel = "";
        else
            this.mChannel = channel;
    }

    public void setCallback(FingerprintCallback callback) {
        this.mCallback = callback;
    }


    public void checkBetaUpdate(Context context) {
        setBetaChannel();
        // The callback is copied into the checker at call time, so a later setCallback here does
        // not reach a check already started.
        AppUpdateChecker.getInstance().setCallback(mCallback);
        AppUpdateChecker.getInstance().checkUpdate(context, mChannel, 2);
    }

    public void checkSilentUpdate(Context context) {
        setBetaChannel();
        SilentUpdateChecker.getInstance().setCallback(mCallback);
        SilentUpdateChecker.getInstance().checkUpdate(context, mChannel, 1);
    }
}
