/*
 * Moves download callbacks onto the thread of an Android Handler. Each notify method wraps its
 * arguments in a small Runnable and gives it to an Executor that posts to the Handler, so
 * callbacks run later, in the order posted, on that Handler's Looper thread. Every Runnable drops
 * the call when either the Request or the listener is null. The result Runnables pick the success
 * or failure method by comparing the code with ResultCodes.RESULT_SUCCESS. The only state kept
 * across calls is the executor.
 */
package com.download.callback;

import android.os.Handler;

import com.sdk.common.download.Request;

import java.util.concurrent.Executor;

public class HandlerEventDispatcher implements DownloadEventListener {

    /**
     * Built once in the constructor; it is the only path by which any Runnable here reaches the
     * Handler.
     */
    private final Executor handlerExecutor;


    /**
     * Copies the two byte counts when the notify call is made, so the listener sees those values
     * even if the download has advanced before the post runs.
     */
    private class SingleProgressTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.SingleCallback listener;
        private final long bytesDone;
        private final long bytesTotal;

        private SingleProgressTask(Request task, DownloadCallbacks.SingleCallback l, long bytesDone, long bytesTotal) {
            this.task = task;
            this.listener = l;
            this.bytesDone = bytesDone;
            this.bytesTotal = bytesTotal;
        }

        public void run() {
            // The task is not passed to onSingleProgress, but a null task still suppresses
            // progress, just as a null listener does.
            if (task != null && listener != null) {
                listener.onSingleProgress(bytesDone, bytesTotal);
            }
        }
    }

    /**
     * Carries a result code that is not interpreted until run() is called on the Handler thread.
     */
    private class SingleResultTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.SingleCallback listener;
        private final int resultCode;
        private SingleResultTask(Request task, DownloadCallbacks.SingleCallback l, int nResult) {
            this.task = task;
            this.listener = l;
            this.resultCode = nResult;
        }
        public void run() {
            if (task != null && listener != null) {
                // Only RESULT_SUCCESS (1) counts as success. Any other code, even RESULT_PROGRESS
                // (100) or a start code such as 202, reaches onSingleFailed as the reason.
                if (resultCode == ResultCodes.RESULT_SUCCESS) {
                    listener.onSingleFinished(task);
                } else {
                    listener.onSingleFailed(resultCode);
                }
            }
        }
    }

    /**
     * mId is passed through unchanged, so the listener receives the same id the caller gave
     * notifyTransferProgress.
     */
    private class TransferProgressTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.TransferCallback listener;
        private final long bytesDone;
        private final long bytesTotal;
        private final int mId;

        private TransferProgressTask(Request task, DownloadCallbacks.TransferCallback listener,int mId,
                                 long bytesDone, long bytesTotal) {
            this.task = task;
            this.listener = listener;
            this.bytesDone = bytesDone;
            this.bytesTotal = bytesTotal;
            this.mId = mId;
        }

        public void run() {
            if (task != null && listener != null) {
                listener.onTransferProgress(mId, bytesDone, bytesTotal);
            }
        }
    }

    private class TransferResultTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.TransferCallback listener;
        private final int mId;
        private final int resultCode;
        private TransferResultTask(Request task, DownloadCallbacks.TransferCallback listener,int mId, int nResult) {
            this.task = task;
            this.listener = listener;
            this.resultCode = nResult;
            this.mId = mId;
        }

        public void run() {
            if (task != null && listener != null) {
                // On failure the listener gets mId and the code but not the Request.
                if (resultCode == ResultCodes.RESULT_SUCCESS) {
                    listener.onTransferSuccess(mId, task);
                } else {
                    listener.onTransferFailed(mId, resultCode);
                }
            }
        }
    }

    /**
     * Same success/failure split as the other result tasks, aimed at the prepare stage's callback.
     */
    private class PrepareResultTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.PrepareCallback listener;
        private final int resultCode;

        private PrepareResultTask(Request task, DownloadCallbacks.PrepareCallback l, int nResult) {
            this.task = task;
            this.listener = l;
            this.resultCode = nResult;
        }

        public void run() {
            if (task != null && listener != null) {
                if (resultCode == ResultCodes.RESULT_SUCCESS) {
                    listener.onPrepareFinished(task);
                } else {
                    listener.onPrepareFailed(resultCode);
                }
            }
        }
    }

    /**
     * Same split again, for the file stage; success hands the Request to onFileFinished.
     */
    private class FileResultTask implements Runnable {
        private final Request task;
        private final DownloadCallbacks.FileCallback listener;
        private final int resultCode;

        private FileResultTask(Request task, DownloadCallbacks.FileCallback l, int nResult) {
            this.task = task;
            this.listener = l;
            this.resultCode = nResult;
        }

        public void run() {
            if (task != null && listener != null) {
                if (resultCode == ResultCodes.RESULT_SUCCESS) {
                    listener.onFileFinished(task);
                } else {
                    listener.onFileFailed(resultCode);
                }
            }
        }
    }

    @Override
    public void notifySingleProgress(Request task, DownloadCallbacks.SingleCallback listener, long bytesDone, long bytesTotal) {
        // Returns at once; the listener runs only when the Handler's Looper reaches the posted
        // Runnable.
        this.handlerExecutor.execute(new SingleProgressTask(task, listener, bytesDone, bytesTotal));
    }

    @Override
    public void notifySingleResult(Request task, DownloadCallbacks.SingleCallback listener, int resultCode) {
        this.handlerExecutor.execute(new SingleResultTask(task, listener, resultCode));
    }

    @Override
    public void notifyTransferProgress(Request task, DownloadCallbacks.TransferCallback listener,int mId, long bytesDone, long bytesTotal) {
        this.handlerExecutor.execute(new TransferProgressTask(task, listener,mId, bytesDone, bytesTotal));
    }

    @Override
    public void notifyTransferResult(Request task, DownloadCallbacks.TransferCallback listener,int mId, int resultCode) {
        this.handlerExecutor.execute(new TransferResultTask(task, listener,mId, resultCode));
    }

    @Override
    public void notifyPrepareResult(Request task, DownloadCallbacks.PrepareCallback listener, int resultCode) {
        this.handlerExecutor.execute(new PrepareResultTask(task, listener, resultCode));
    }

    @Override
    public void notifyFileResult(Request task, DownloadCallbacks.FileCallback listener, int resultCode) {
        this.handlerExecutor.execute(new FileResultTask(task, listener, resultCode));
    }

    /**
     * The handler is captured by the anonymous Executor and is not null-checked here. A null
     * handler would throw only when the first notify call posts.
     */
    public HandlerEventDispatcher(Handler handler) {
        this.handlerExecutor = new Executor() {
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

}
