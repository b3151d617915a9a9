package com.galvonex.support.download;

import com.download.task.DownloadConfig;
import com.download.task.DownloadListener2;
import com.download.task.DownloadTask;
import com.download.lib.core.FingerprintCallback;

import java.util.HashMap;

/**
 * Description：应用程序的下载工具管理类
 */
public class DownloadManager {
    private static volatile DownloadManager instance = null;
    private HashMap<String, DownloadTask> tasks = new HashMap<>();
    private FingerprintCallback downloadEngine;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void startDownload(String filePath, String fileUrl, String userAgent,
                              boolean resume, String cookie, long mRangeLimit, DownloadListener2 listener) {
        if (downloadEngine == null) {
            //获取下载工具
            downloadEngine = DownloadConfig.createWorker();
        }
        //创建并启动下载任务
        DownloadTask downloadTask = DownloadTask.create()
                .setUrl(fileUrl)//网络资源地址
                .setUserAgent(userAgent)//UA，标识
                .setResume(resume)
                .setSavePath(filePath)//文件保存的路径
                .setCookie(cookie)//Cookie
                .setRangeLimit(mRangeLimit)//长度
                .setListener(listener)//监听
                .start(downloadEngine);//开始任务
        tasks.put(filePath, downloadTask);
    }

    /**
     * 停止下载
     */
    public void cancelDownload(String filePath) {
        DownloadTask downloadTask = tasks.get(filePath);
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }
}
