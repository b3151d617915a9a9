/*
 * Background thread that takes download tasks from a shared blocking queue one at a time, runs
 * each through a new DownloadExecutor, and reports the task's final state to the event listener.
 * Tasks already canceled when taken out are skipped without any notification.
 */
package com.download.core;

import android.os.Process;

import com.download.callback.DownloadEventListener;

import java.util.concurrent.BlockingQueue;

/**
 * 下载工作线程，从任务队列中不断拉取任务并执行下载工作
 */
public class DownloadWorker extends Thread {

    private final BlockingQueue<DownloadTask> taskQueue;
    private final DownloadEventListener listener;
    private volatile boolean quitting = false;

    public DownloadWorker(BlockingQueue<DownloadTask> queue, DownloadEventListener listener) {
        taskQueue = queue;
        this.listener = listener;
    }

    public void quit() {
        // The flag is set before the interrupt so the wakeup in run sees it and exits instead of
        // waiting again.
        quitting = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        DownloadTask task;
        while (true) {
            try {
                task = taskQueue.take();
            } catch (InterruptedException e) {
                if (quitting) {
                    return;
                }
                // An interrupt without quit is ignored and the thread goes back to waiting.
                continue;
            }

            if (task.isCanceled()) {
                continue;
            }

            DownloadExecutor executor = new DownloadExecutor();
            executor.setListener(listener);
            if (!executor.execute(task)) {
                listener.notifySingleResult(task, task.getListener(), task.getState());
            } else {
                listener.notifySingleResult(task, task.getListener(), task.getState());
            }
        }
    }
}
