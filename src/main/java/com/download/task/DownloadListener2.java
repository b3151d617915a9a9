package com.download.task;

public interface DownloadListener2 {
    /*
     * 下载状态变化
     * @param state 当前下载状态
     * @param downloadSize 已下载大小
     * @param length 总大小
     */
    void onStatusChanged(String url, int state, long downloadSize, long length);

    // 下载出错
    void onError(String url, int errorCode);

    // 下载完成
    void onComplete(String url, int state);
}
