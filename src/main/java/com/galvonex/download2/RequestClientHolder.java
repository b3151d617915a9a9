/*
 * Lazily creates one process-wide download worker and hands it out through
 * getInstance().getClient(). A default flag provider is registered on DownloadConfig before the
 * worker is requested.
 */
package com.galvonex.download2;

import com.download.task.DownloadConfig;
import com.download.lib.core.FingerprintCallback;
import com.galvonex.flag.DefaultFlagProvider;

public class RequestClientHolder {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built holder to other
     * threads.
     */
    private static volatile RequestClientHolder instance = null;
    private FingerprintCallback client = null;

    private RequestClientHolder() {
        if (client == null) {
            DownloadConfig.setFlagProvider(new DefaultFlagProvider());
            client = DownloadConfig.createWorker();
        }
    }

    public static RequestClientHolder getInstance() {
        if (instance == null) {
            synchronized (RequestClientHolder.class) {
                if (instance == null) {
                    instance = new RequestClientHolder();
                }
            }
        }
        return instance;
    }

    public FingerprintCallback getClient() {
        return client;
    }
}
