package com.galvonex.download;

/**
 * 这个看明白是回调
 */

public interface DownloadListener2 {
    /**
     * 下载状态改变时被调用
     * @param msg
     * @param status
     *              0      下载开始
     *              1      正在下载
     *              2      下载流程结束
     *              3      下载失败
     *              4      未连接网络
     *              5      文件校验失败
     *              6      数据接收完毕
     *              7      下载中
     */
    void onStatus(String msg, int status);
}
