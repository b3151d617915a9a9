/*
 * Helper base for the single-file downloader: it turns addresses into URLs, reads the size of a
 * partial file, closes streams without raising, and decides whether a failed attempt may be
 * retried. The retry decision keeps two per-instance counters, so its limits apply to one
 * downloader object, and each isAllowed call for a counted state uses up one attempt.
 */
package com.download.core;

import com.sdk.common.download.Request;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 提供下载的基本操作和状态控制
 */
public class DownloadRequest {

    private AtomicInteger defaultCounter = new AtomicInteger(0);
    private AtomicInteger seekCounter = new AtomicInteger(0);
    private static int maxDefaultCount = 5;
    private static int maxSeekCount = 1;

    /**
     * 返回文件长度，文件不存在时返回0
     *
     * @param fileTmp 文件路径
     * @return 文件长度
     */
    public long fileLength(String fileTmp) {
        File file = new File(fileTmp);
        // Missing files and non-positive lengths both yield 0, so callers can treat 0 as nothing
        // downloaded yet.
        return file.exists() ? file.length() > 0 ? file.length() : 0 : 0;
    }

    /**
     * 将url转化为{@link URL}并返回
     *
     * @param url 下载地址
     * @return {@link URL}
     */
    public URL parseUrl(String url) {
        URL downloadUrl = null;
        try {
            // A malformed address is only logged; callers must check for the null result.
            downloadUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * 是否继续下载
     *
     * @param state 下载状态
     * @return boolean
     */
    public boolean isAllowed(int state) {
        boolean isLimit = false;
        // States 32, 37, 38 and 41 never allow a retry. State 35 allows one: the first call counts
        // 1 <= 1 and returns true, the second counts 2 and returns false. Any other state allows
        // five: calls one to five return true, the sixth returns false.
        switch (state) {
            // 以下状态不再重试
            case 32:
                isLimit = false;
                break;

            case 37:
                isLimit = false;
                break;

            case 38:
                isLimit = false;
                break;

            // 该状态单独计数重试
            case 35:
                isLimit = seekCounter.incrementAndGet() <= maxSeekCount;
                break;

            case 41:
                isLimit = false;
                break;

            default:
                isLimit = defaultCounter.incrementAndGet() <= maxDefaultCount;
                break;
        }
        return isLimit;
    }

    /**
     * 将{@link Request} 转化为{@link URL}并返回
     *
     * @param task {@link Request}
     * @return {@link URL}
     */
    public URL toDownloadUrl(Request task) {
        URL downloadUrl = null;
        try {
            downloadUrl = new URL(task.getDownloadUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * 安静的关闭，即不显示异常
     *
     * @param closeable {@link Closeable}
     */
    public void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
}
