package com.download.lib.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.app.download.core.file.FileTask;
import com.app.download.core.file.TaskConsumer;
import com.app.download.core.segment.SegmentTask;
import com.app.download.core.segment.SegmentWorker;
import com.download.callback.DownloadEventListener;
import com.download.callback.HandlerEventDispatcher;
import com.download.core.DownloadTask;
import com.download.core.DownloadWorker;
import com.download.lib.core.prepare.PrepareTask;
import com.sdk.common.download.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The download worker: owns one queue per stage and the threads that take from them. This thread
 * prepares requests; a DownloadWorker downloads whole files, SegmentWorkers download segments and
 * a TaskConsumer finalizes files. Results reach the callbacks on the main thread.
 */
public class FingerprintCallback extends Thread {
    private static final int SEGMENT_WORKERS = 3;

    private final BlockingQueue<PrepareTask> prepareQueue = new LinkedBlockingQueue<PrepareTask>();
    private final BlockingQueue<DownloadTask> downloadQueue = new LinkedBlockingQueue<DownloadTask>();
    private final BlockingQueue<SegmentTask> segmentQueue = new LinkedBlockingQueue<SegmentTask>();
    private final BlockingQueue<FileTask> fileQueue = new LinkedBlockingQueue<FileTask>();
    private final DownloadEventListener dispatcher;
    private final List<Thread> consumers = new ArrayList<Thread>();
    private volatile boolean quitting = false;

    public FingerprintCallback() {
        super("download-worker");
        dispatcher = new HandlerEventDispatcher(new Handler(Looper.getMainLooper()));
        consumers.add(new DownloadWorker(downloadQueue, dispatcher));
        for (int i = 0; i < SEGMENT_WORKERS; i++) {
            consumers.add(new SegmentWorker(segmentQueue, dispatcher));
        }
        consumers.add(new TaskConsumer(fileQueue, dispatcher));
    }

    @Override
    public synchronized void start() {
        for (Thread consumer : consumers) {
            consumer.start();
        }
        super.start();
    }

    /** Queues a stage of a download on the queue of its kind. */
    public void addTask(Request task) {
        if (task instanceof PrepareTask) {
            prepareQueue.add((PrepareTask) task);
        } else if (task instanceof DownloadTask) {
            downloadQueue.add((DownloadTask) task);
        } else if (task instanceof SegmentTask) {
            segmentQueue.add((SegmentTask) task);
        } else if (task instanceof FileTask) {
            fileQueue.add((FileTask) task);
        } else {
            throw new IllegalArgumentException("unknown download stage: " + task);
        }
    }

    /** Stops this thread and every consumer. */
    public void quit() {
        quitting = true;
        for (Thread consumer : consumers) {
            if (consumer instanceof DownloadWorker) {
                ((DownloadWorker) consumer).quit();
            } else if (consumer instanceof SegmentWorker) {
                ((SegmentWorker) consumer).quit();
            } else if (consumer instanceof TaskConsumer) {
                ((TaskConsumer) consumer).quit();
            }
        }
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            PrepareTask task;
            try {
                task = prepareQueue.take();
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
                continue;
            }
            if (task.isCanceled()) {
                continue;
            }
            task.prepare();
            dispatcher.notifyPrepareResult(task, task.getListener(), task.getState());
        }
    }
}
