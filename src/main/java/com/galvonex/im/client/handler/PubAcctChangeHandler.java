/*
 * Handles the pubAcctChange push away from the calling thread. Each payload's lastUpdateTime and
 * pubAcctIds strings go to IntentHelper.updateMCloudParamTime on a single worker thread, so
 * payloads run one at a time in arrival order.
 */
package com.galvonex.im.client.handler;

import android.support.annotation.NonNull;

import com.melvenix.android.util.IntentHelper;
import com.galvonex.im.client.CmdHandler;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PubAcctChangeHandler implements CmdHandler {

    private ExecutorService executor;

    /**
     * Builds a new single-thread executor with top-priority, numbered threads when none exists or
     * the last one was shut down, so process works again after cancel.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                    .namingPattern("PubAcctChangeCmdHandlerThread-%d").priority(Thread.MAX_PRIORITY)
                    .build());
        }
        return executor;
    }

    @Override
    public void process(final JSONObject jsonObject) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // Missing keys become empty strings and are still passed on.
                String cmdUpdateTime = jsonObject.optString("lastUpdateTime");
                final String accountIds = jsonObject.optString("pubAcctIds");

                IntentHelper.updateMCloudParamTime(cmdUpdateTime, accountIds);

            }
        });
    }

    @NonNull
    @Override
    public String getCmd() {
        return "pubAcctChange";
    }

    @Override
    public void cancel() {
        if (executor != null) {
            try {
                // shutdown lets tasks already queued finish but rejects new ones until getExecutor
                // replaces the executor; errors are ignored.
                executor.shutdown();
            } catch (Exception ignored) {
            }
        }
    }
}
