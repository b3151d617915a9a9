/*
 * Runs a background-priority thread that takes segment tasks from a blocking queue, downloads each
 * through a new SegmentRunner, and then reports the task's index and final state to the dispatcher
 * for its transfer callback.
 */
package com.app.download.core.segment;

import android.os.Process;

import com.download.callback.DownloadEventListener;

import java.util.concurrent.BlockingQueue;

public class SegmentWorker extends Thread{
    private final BlockingQueue<SegmentTask> taskQueue;
    private final DownloadEventListener dispatcher;
    private volatile boolean stopRequested = false;

    public SegmentWorker(BlockingQueue<SegmentTask> taskQueue,DownloadEventListener dispatcher){
        this.taskQueue = taskQueue;
        this.dispatcher = dispatcher;
    }

    /**
     * The flag makes an interrupt during take end the thread; any other interrupt only restarts
     * the wait.
     */
    public void quit(){
        stopRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            SegmentTask task;
            try {
                task = taskQueue.take();
            } catch (InterruptedException e) {
                if (stopRequested) return;
                continue;
            }
            // canceled segments are skipped, the worker keeps running
            if(task.isCanceled()){
                continue;
            }
            SegmentRunner segmentRunner =  new SegmentRunner();
            segmentRunner.setDispatcher(dispatcher);
            boolean bOk = segmentRunner.downloadSegment(task);
            // The report carries the task's state, so the listener tells outcomes apart by it, for
            // example 2 for a cancel or 38 for a 404.
            if (!bOk) {
                dispatcher.notifyTransferResult(task, task.getListener(),task.index,task.getState());
            } else {
                dispatcher.notifyTransferResult(task, task.getListener(),task.index,task.getState());
            }
        }
    }
}
