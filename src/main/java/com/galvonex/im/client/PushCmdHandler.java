/*
 * Base push handler that runs handle for each payload on a single background thread, one thread
 * per handler instance, so that handler's payloads run one at a time in the order submitted. The
 * executor is created lazily and created again once cancel has shut it down, so a cancelled
 * handler resumes with the next push.
 */
package com.galvonex.im.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

public abstract class PushCmdHandler implements CmdHandler {
    private ExecutorService executorService;

    private synchronized ExecutorService getExecutor() {
        // A shut-down executor is replaced instead of reused, so execute never hits a terminated
        // pool.
        if (executorService == null || executorService.isShutdown())
            executorService =
                    Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("PushCmdHandlerThread-%d")
                            .priority(Thread.MAX_PRIORITY).build());
        return executorService;
    }

    @Override
    public void process(final JSONObject object) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                handle(object);
            }
        });
    }

    protected abstract void handle(JSONObject object);

    @Override
    public void cancel() {
        if (executorService != null) {
            try {
                // shutdown lets tasks already queued finish; it only stops new submissions to this
                // executor.
                executorService.shutdown();
            } catch (Exception ignore) {
            }
        }
    }
}
