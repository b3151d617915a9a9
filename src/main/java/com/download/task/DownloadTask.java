/*
 * Drives one download through three stages run on a FingerprintCallback worker: a PrepareTask,
 * then a download task, then a FileTask. The download runs as a single task, or as segments
 * through MultiSegmentManager when the prepared Request has a thread count other than 1. This
 * class is the callback for every stage; each success callback queues the next stage unless
 * cancel() has run. Progress, errors and completion go to an optional DownloadListener2, keyed by
 * the download URL. The builder setters fill the Request that start() hands to the prepare stage,
 * so they must be called before start().
 */
package com.download.task;

import com.sdk.common.download.Request;
import com.download.lib.core.FingerprintCallback;
import com.download.callback.DownloadCallbacks;
import com.download.callback.ResultCodes;
import com.app.download.core.file.FileTask;
import com.app.download.core.segment.MultiSegmentManager;
import com.download.lib.core.prepare.PrepareTask;
import com.download.util.TimingLogger;

import java.util.Map;

public class DownloadTask implements DownloadCallbacks.SingleCallback, DownloadCallbacks.FileCallback, DownloadCallbacks.PrepareCallback {
    private FingerprintCallback worker = null;
    /**
     * Anonymous Request whose compareTo, getState and setState are stubs, with the state always
     * read as 0. Each later stage receives the Request returned by the previous stage, not this
     * one.
     */
    private Request request = new Request() {

        @Override
        public int compareTo(Object another) {
            return 0;
        }

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public void setState(int mState) {

        }
    };

    private PrepareTask prepareTask = null;
    /**
     * Fully qualified because it shares its simple name with this class.
     */
    private com.download.core.DownloadTask singleTask = null;
    private FileTask fileTask = null;
    private MultiSegmentManager multiTask = null;

    /**
     * Set by cancel(). The three success callbacks check it so that no new stage is created
     * afterwards; the failure callbacks ignore it and still call onError.
     */
    private boolean mCancel = false;
    private String savePath = "";
    private DownloadListener2 listener = null;


    public static DownloadTask create() {
        return new DownloadTask();
    }

    public DownloadTask setUrl(String url) {
        request.setDownloadUrl(url);
        return this;
    }

    // 设置文件保存的路径
    public DownloadTask setSavePath(String path) {
        // Splits the path into parent directory and last name; e.g. /sdcard/a/b.apk gives
        // /sdcard/a and b.apk. A bare file name has a null parent.
        request.setSaveDir(new java.io.File(path).getParent());
        request.setFileName(new java.io.File(path).getName());
        return this;
    }

    public DownloadTask setRangeLimit(long start) {
        request.setRangeStart(start);
        return this;
    }

    public DownloadTask setHeaders(Map<String, String> headers) {
        request.setHeaders(headers);
        return this;
    }

    // 设置ua
    public DownloadTask setUserAgent(String ua) {
        request.setUserAgent(ua);
        return this;
    }

    // 设置referer
    public DownloadTask setReferer(String referer) {
        request.setReferer(referer);
        return this;
    }

    // 设置cookie
    public DownloadTask setCookie(String cookie) {
        request.setCookie(cookie);
        return this;
    }


    // 设置是否续传
    public DownloadTask setResume(boolean resume) {
        request.setResume(resume);
        return this;
    }

    public DownloadTask setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores the worker so later callbacks can queue the download and file stages on it. The
     * listener gets RESULT_PERPATE_START with zero sizes before the prepare task is queued.
     */
    public DownloadTask start(FingerprintCallback worker) {
        TimingLogger.markDownloadTotalStart();
        TimingLogger.log("开始下载 " + request.toString());

        this.worker = worker;
        this.prepareTask = new PrepareTask(request);
        this.prepareTask.setListener(this);
        if (listener != null) {
            listener.onStatusChanged(request.getDownloadUrl(), ResultCodes.RESULT_PERPATE_START, 0, 0);
        }
        TimingLogger.log("Prepare 工作开始");
        TimingLogger.markPrepareStart();
        this.worker.addTask(this.prepareTask);
        return this;

    }

    /**
     * Cancels whichever stage objects exist and skips those not yet created. mCancel then stops a
     * later success callback from starting another stage.
     */
    public void cancel() {
        if (this.prepareTask != null) {
            this.prepareTask.cancel();
        }

        if (this.singleTask != null) {
            this.singleTask.cancel();
        }

        if (this.fileTask != null) {
            this.fileTask.cancel();
        }

        if (this.multiTask != null) {
            this.multiTask.cancel();
        }

        mCancel = true;
    }


    // SingleCallabck api
    @Override
    public void onSingleProgress(long receivedBytes, long totalBytes) {
        // Progress is reported as state RESULT_PROGRESS with the raw byte counts, and is not gated
        // by mCancel.
        if (this.listener != null) {
            this.listener.onStatusChanged(request.getDownloadUrl(), ResultCodes.RESULT_PROGRESS, receivedBytes, totalBytes);
        }
    }

    @Override
    public void onSingleFinished(Request result) {
        TimingLogger.markDownloadEnd();
        TimingLogger.logDownloadDuration();
        TimingLogger.log("SingleDownload 工作结束");

        if (!mCancel) {
            if (this.listener != null) {
                this.listener.onStatusChanged(request.getDownloadUrl(), ResultCodes.RESULT_FILE_START, 0, 0);
            }
            TimingLogger.log("File 工作开始");
            TimingLogger.markFileStart();
            // The FileTask works on the Request returned by the download stage.
            this.fileTask = new FileTask(result);
            this.fileTask.setCallback(this);
            this.worker.addTask(this.fileTask);
        }
    }

    /**
     * A download failure ends the chain: no FileTask is created. The failure is logged only when a
     * listener is set.
     */
    @Override
    public void onSingleFailed(int reason) {
        TimingLogger.markDownloadEnd();
        TimingLogger.logDownloadDuration();
        TimingLogger.log("SingleDownload 工作结束");

        if (this.listener != null) {
            TimingLogger.log("SingleDownload 失败：" + ResultCodes.describeResult(reason));
            this.listener.onError(request.getDownloadUrl(), reason);
        }
    }

    // FileCallback api
    @Override
    public void onFileFinished(Request result) {
        // After cancel(), the file stage still logs its timing but onComplete is not sent.
        TimingLogger.markFileEnd();
        TimingLogger.logFileDuration();
        TimingLogger.log("File 工作结束");

        if (!mCancel) {
            if (this.listener != null) {
                // The state reported on completion comes from the Request returned by the file
                // stage. Total timing is logged only when a listener is set.
                this.listener.onComplete(request.getDownloadUrl(), result.getState());
                TimingLogger.markDownloadTotalEnd();
                TimingLogger.logDownloadTotalDuration();
            }
        }
    }

    @Override
    public void onFileFailed(int reason) {
        TimingLogger.markFileEnd();
        TimingLogger.logFileDuration();
        TimingLogger.log("File 工作结束");

        if (this.listener != null) {
            TimingLogger.log("File 失败：" + ResultCodes.describeResult(reason));
            this.listener.onError(request.getDownloadUrl(), reason);
        }
    }

    // Prepare Api
    @Override
    public void onPrepareFinished(Request result) {
        // Timing is recorded before the cancel check, so a cancelled run still logs how long
        // prepare took.
        TimingLogger.markPrepareEnd();
        TimingLogger.logPrepareDuration();
        TimingLogger.log("Prepare 工作结束");

        if (!mCancel) {
            if (this.listener != null) {
                this.listener.onStatusChanged(request.getDownloadUrl(), ResultCodes.RESULT_DOWNLOAD_START, 0, 0);
            }

            // singleTask is created in both branches: it runs directly, or it is given to
            // MultiSegmentManager.
            this.singleTask = new com.download.core.DownloadTask(result);
            this.singleTask.setListener(this);

            // 根据下载结果切换到单线程还是多线程下载
            if (result.getThreadCount() == 1) {
                TimingLogger.log("SingleDownload 工作开始");
                TimingLogger.markDownloadStart();
                this.worker.addTask(singleTask);
            } else {
                this.multiTask = new MultiSegmentManager();
                this.multiTask.restoreSegments(savePath);
                this.multiTask.setListener(this);
                this.multiTask.enqueueSegments(this.worker, singleTask);
            }
        }
    }

    /**
     * A prepare failure reports the reason through onError, and nothing further is queued.
     */
    @Override
    public void onPrepareFailed(int reason) {
        TimingLogger.markPrepareEnd();
        TimingLogger.logPrepareDuration();
        TimingLogger.log("Prepare 工作结束");

        if (this.listener != null) {
            TimingLogger.log("Prepare 失败：" + ResultCodes.describeResult(reason));
            this.listener.onError(request.getDownloadUrl(), reason);
        }
    }
}
