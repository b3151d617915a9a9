/*
 * Request subclass that carries per-download working state: the byte range still to fetch, the
 * read buffer size, a redirect address found during the attempt, the per-task callback and a
 * numeric state code. The downloader reads and advances the range as bytes arrive, so a retry
 * resumes from the last written offset. After execution the worker reports the final state code
 * together with this callback.
 */
package com.download.core;

import com.sdk.common.download.Request;
import com.download.callback.DownloadCallbacks;
import com.download.callback.ResultCodes;
import com.download.util.TimingLogger;

/**
 * 下载任务
 */
public class DownloadTask extends Request {

    /**
     * 缓存区最大大小
     */
    public static int bufferLarge = 1024 * 20;

    /**
     * 缓冲区默认大小
     */
    public static int bufferDefault = 1024 * 2;

    /**
     * 缓冲区最小大小
     */
    public static int bufferSmall = 256;

    /**
     * 下载起始位置
     */
    private long rangeStart = 0;

    /**
     * 下载结束位置
     */
    private long rangeEnd = 0;

    /**
     * 缓存区大小
     */
    private int bufferSize = bufferDefault;

    /**
     * 重定向新地址
     */
    private String mRedirectUrl = "";

    /**
     * 请求任务回调
     */
    private DownloadCallbacks.SingleCallback listener = null;

    /**
     * 当前请求任务状态
     */
    public int mState = 1;

    public DownloadTask() {
    }

    /**
     * 使用指定的{@link Request}创建一个下载任务
     *
     * @param request 指定的{@link Request}
     */
    public DownloadTask(Request request) {
        super(request);
    }

    /**
     * 设置{@link DownloadCallbacks.SingleCallback}
     *
     * @param listener {@link DownloadCallbacks.SingleCallback}
     */
    public void setListener(DownloadCallbacks.SingleCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置下载任务缓冲区大小
     *
     * @param size 缓冲区大小
     */
    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    /**
     * 设置下载任务重定向地址
     *
     * @param url 重定向地址
     */
    public void setRedirectUrl(String url) {
        mRedirectUrl = url;
    }

    /**
     * Returns 0 for every pair, so compareTo treats all tasks as equal priority.
     */
    public int comparePriority(Request rightTask) {
        return 0;
    }

    @Override
    public void setState(int state) {
        // Every state change is logged with its description, including values that are overwritten
        // again within one transfer.
        TimingLogger.log("request(SingleDownload) 设置状态: " + ResultCodes.describeResult(state));
        mState = state;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((Request) another);
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * 获取{@link DownloadCallbacks.SingleCallback}
     *
     * @return {@link DownloadCallbacks.SingleCallback}
     */
    public DownloadCallbacks.SingleCallback getListener() {
        return listener;
    }

    /**
     * 返回下载任务起始位置
     *
     * @return 起始位置
     */
    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * 返回下载任务结束位置
     *
     * @return 结束位置
     */
    public long getRangeEnd() {
        return rangeEnd;
    }

    /**
     * 返回下载任务缓冲区大小
     *
     * @return 缓冲区大小
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * 返回下载任务重定向地址
     * <p>不是原始请求地址</p>
     * @return 重定向地址
     */
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    /**
     * 设置开始位置
     *
     * @param start 开始位置
     */
    public void setRangeStart(long start) {
        this.rangeStart = start;
    }

    /**
     * 设置结束位置
     *
     * @param end 结束位置
     */
    public void setRangeEnd(long end) {
        this.rangeEnd = end;
    }

}
