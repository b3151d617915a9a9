/*
 * Runs a background-priority thread that takes file tasks from a blocking queue, finalizes each
 * task's temp file, and reports the task's resulting state to the dispatcher along with its
 * callback. Canceled tasks are dropped without a report.
 */
package com.app.download.core.file;

import android.os.Process;

import com.download.callback.DownloadEventListener;

import java.util.concurrent.BlockingQueue;

public class TaskConsumer extends Thread{
    private final BlockingQueue<FileTask> taskQueue;
    private final DownloadEventListener dispatcher;
    private volatile boolean stopRequested = false;
    public TaskConsumer(BlockingQueue<FileTask> taskQueue, DownloadEventListener dispatcher){
        this.taskQueue = taskQueue;
        this.dispatcher = dispatcher;
    }
    /**
     * The flag is set before the interrupt so that run can tell a shutdown from a stray interrupt;
     * a blocked take ends the loop only when the flag is set.
     */
    public void quit(){
        stopRequested = true;
        interrupt();
    }
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (!Thread.currentThread().isInterrupted()) {
            FileTask tempDownloader;
            try {
                tempDownloader = taskQueue.take();
            } catch (InterruptedException e) {
                if (stopRequested) return;
                continue;
            }
            if(tempDownloader.isCanceled()){
                continue;
            }
            TempFileFinalizer finalizer = new TempFileFinalizer();
            boolean bOk = finalizer.finalizeFile(tempDownloader);
            if (!bOk) {
                // The report carries the state that finalizeFile wrote, for example 1 after a
                // rename or 81 when no temp file exists.
                dispatcher.notifyFileResult(tempDownloader, tempDownloader.getCallback(), tempDownloader.getState());
            } else {
                dispatcher.notifyFileResult(tempDownloader, tempDownloader.getCallback(), tempDownloader.getState());
            }
        }
    }
}
