package com.galvonex.support.helper;

import com.galvonex.download.DownloadManager;
import com.galvonex.support.download.DownloadStatusListener;

import java.io.File;

/**
 * Builder for one file download through the resumable downloader: folder, file name, url and the
 * kind of task, then start (reporting status to the listener) or enqueue (without one).
 */
public class DownloadHelper {
    private static volatile DownloadHelper instance = null;

    private String savePath;
    private String fileName;
    private String url;
    private int taskType;
    private DownloadStatusListener listener;

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    public DownloadHelper setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadHelper setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadHelper setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadHelper setTaskType(int taskType) {
        this.taskType = taskType;
        return this;
    }

    public int getTaskType() {
        return taskType;
    }

    public DownloadHelper setListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        DownloadManager.getInstance()
                .setFilePath(new File(savePath, fileName).getAbsolutePath())
                .setUrl(url)
                .setMd5("")
                .setListener(listener)
                .startDownload();
        listener = null;
    }

    public void enqueue() {
        listener = null;
        start();
    }
}
