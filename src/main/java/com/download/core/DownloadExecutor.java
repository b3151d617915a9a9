/*
 * Runs one download request on the calling thread by handing it to a fresh SingleDownloader wired
 * to the shared event listener, and returns that downloader's result.
 */
package com.download.core;

import com.sdk.common.download.Request;
import com.sdk.common.download.RequestExecutor;
import com.download.callback.DownloadEventListener;

/**
 * 下载任务执行器，将下载任务交给{@link SingleDownloader}处理
 */
public class DownloadExecutor implements RequestExecutor {

    private DownloadEventListener listener;

    /**
     * 设置下载监听
     *
     * @param listener 下载监听
     */
    public void setListener(DownloadEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean execute(Request task) {
        DownloadTask singleTask = (DownloadTask) task;
        // A new downloader per call means its retry counters start at zero for every task.
        SingleDownloader singleDownload = new SingleDownloader();
        singleDownload.setListener(listener);
        return singleDownload.download(singleTask);
    }
}
