/*
 * Pairs an AmrDecoder with a two-thread pool. prepare must succeed before start, which runs the
 * decode loop and the input feed at the same time and then shuts the pool down.
 */
package com.galvonex.lib.voice.soundtouch.decode;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DecodeTask {
    private String source;
    private String target;

    private Executor mExecutor;

    private AmrDecoder decoder;

    public DecodeTask(String source, String target, AmrDecoder.DecodeCallback callback) {
        this.source = source;
        this.target = target;
        this.decoder = new AmrDecoder(callback);
        // Two threads are needed because the decode loop finishes only after end of stream, which
        // arrives once feedInput has run on the other thread.
        this.mExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue());
    }

    public boolean prepare() {
        return this.decoder.prepare(this.source, this.target);
    }

    /** * 启动任务 */
    public void start() {
        this.decoder.decodeAsync(this.mExecutor);
        this.mExecutor.execute(new Runnable() {
            public void run() {
                DecodeTask.this.decoder.feedInput();
            }
        });
        // Both tasks are queued; let the threads end once they finish.
        ((ThreadPoolExecutor) this.mExecutor).shutdown();
    }
}
