/*
 * Holds process-wide download settings. setFlagProvider stores a static provider and copies its
 * isEnabled() value into TimingLogger.loggingEnabled once, at the time of the call. createWorker
 * builds and starts a FingerprintCallback that DownloadTask.start can use.
 */
package com.download.task;

import com.download.lib.core.FingerprintCallback;
import com.download.util.TimingLogger;

public class DownloadConfig {
    public static FlagProvider flagProvider = null;

    public static void setFlagProvider(FlagProvider flagProvider) {
        DownloadConfig.flagProvider = flagProvider;
        if (DownloadConfig.flagProvider != null) {
            TimingLogger.loggingEnabled = DownloadConfig.flagProvider.isEnabled();
        }
    }

    public static FingerprintCallback createWorker() {
        FingerprintCallback worker = new FingerprintCallback();
        worker.start();
        return worker;
    }
}
