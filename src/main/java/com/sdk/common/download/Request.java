package com.sdk.common.download;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One download request of the download module: where from, where to, the request headers, the
 * sizes learned while preparing, and the cancel flag. Each stage (prepare, download, segment,
 * file) is a subclass that keeps its own state; a stage is made from the previous stage's request
 * with the copy constructor.
 */
public abstract class Request implements Comparable {
    private String downloadUrl = "";
    private String saveDir = "";
    private String fileName = "";
    private Map<String, String> headers = new HashMap<String, String>();
    private boolean resume;
    private long rangeStart;
    private long fileSize;
    private long totalLength;
    private int threadCount = 1;
    private int bandwidth;
    private String md5 = "";
    private volatile boolean canceled;

    public Request() {
    }

    public Request(Request request) {
        if (request != null) {
            downloadUrl = request.downloadUrl;
            saveDir = request.saveDir;
            fileName = request.fileName;
            headers = new HashMap<String, String>(request.headers);
            resume = request.resume;
            rangeStart = request.rangeStart;
            fileSize = request.fileSize;
            totalLength = request.totalLength;
            threadCount = request.threadCount;
            bandwidth = request.bandwidth;
            md5 = request.md5;
        }
    }

    public abstract int getState();

    public abstract void setState(int state);

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The saved file: save directory plus file name. */
    public String getFilePath() {
        return saveDir + File.separator + fileName;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Adds the headers; a null map clears them. */
    public void setHeaders(Map<String, String> headers) {
        if (headers == null) {
            this.headers.clear();
        } else {
            this.headers.putAll(headers);
        }
    }

    private void setHeader(String name, String value) {
        if (value == null || value.length() == 0) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    public void setUserAgent(String userAgent) {
        setHeader("User-Agent", userAgent);
    }

    public void setReferer(String referer) {
        setHeader("Referer", referer);
    }

    public void setCookie(String cookie) {
        setHeader("Cookie", cookie);
    }

    public boolean isResume() {
        return resume;
    }

    public void setResume(boolean resume) {
        this.resume = resume;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /** The measured bandwidth level (1 fast, 2 slow, 3 normal) that picks the buffer size. */
    public int getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url=" + downloadUrl + ", path=" + getFilePath() + ", size=" + fileSize + "}";
    }
}
