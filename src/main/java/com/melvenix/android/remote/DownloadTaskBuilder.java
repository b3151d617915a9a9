/*
 * Process-wide singleton that collects download parameters through chained setters and then
 * forwards them to a remote CallbackRegistry. Every setter writes to the one shared instance, so
 * values stay in place between tasks until they are overwritten; set each field a call reads
 * before making the call. Per-task DownloadCallback listeners are stored under the current
 * taskKey. onTaskEvent and the serviceCallback binder stub call these listeners while holding the
 * instance lock, and they drop a listener on status codes 1, 2 or 11 to 99. Remote calls are
 * skipped while no service is set, and a RemoteException is printed, not thrown.
 */
package com.melvenix.android.remote;

import android.os.RemoteException;
import android.text.TextUtils;

import com.melvenix.android.service.download.CallbackListener;
import com.melvenix.android.service.download.CallbackRegistry;
import com.galvonex.update.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskBuilder {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadTaskBuilder instance;

    private int taskType = 0;
    private String mFilePath = "";
    private String fileId = "";
    private String fileName = "";

    private CallbackRegistry service = null;
    private UpdateCallback updateListener = null;

    private String taskKey = "";
    private String downloadUrl = "";
    private String localPath = "";
    private long fileSize = 0L;
    private boolean forceDownload = false;
    private String extraInfo = "";

    /**
     * Created by the first addCallback; every access holds this instance's lock.
     */
    private Map<String, DownloadCallback> callbacks = null;

    private DownloadTaskBuilder() {
    }

    public static DownloadTaskBuilder getInstance() {
        if (instance == null) {
            synchronized (DownloadTaskBuilder.class) {
                if (instance == null) {
                    instance = new DownloadTaskBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Sends taskType, downloadUrl, fileName and mFilePath, whatever they hold now; the chain
     * continues whether or not the call reached the service.
     */
    public DownloadTaskBuilder startDownload() {
        if (service == null) {
            return getInstance();
        } else {
            try {
                service.startTask(taskType, downloadUrl, fileName, mFilePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return getInstance();
        }
    }

    /**
     * Removes the task named by fileId, not taskKey, so call setFileId beforehand.
     */
    public DownloadTaskBuilder cancelDownload() {
        if (service == null) {
            return getInstance();
        } else {
            try {
                service.removeTask(fileId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return getInstance();
        }
    }

    public DownloadTaskBuilder stopAll() {
        if (service == null) {
            return getInstance();
        } else {
            try {
                service.stopAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return getInstance();
        }
    }

    /**
     * Sends taskKey, downloadUrl, localPath, forceDownload, extraInfo and fileSize; any of these
     * left over from an earlier task goes along unless it was overwritten.
     */
    public DownloadTaskBuilder startTask() {
        if (service == null) {
            return getInstance();
        } else {
            try {
                service.startDownload(taskKey, downloadUrl, localPath, forceDownload, extraInfo, fileSize);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return getInstance();
        }
    }

    public void notifyUpdateListener(String taskId, int version) {
        if (updateListener != null) {
            updateListener.onCheckResult(taskId, version);
        }
    }

    /**
     * Registers under the current taskKey, so call setTaskKey first; with an empty key the
     * listener is not stored, and a second listener for the same key replaces the first.
     */
    public synchronized DownloadTaskBuilder addCallback(DownloadCallback callback) {
        if (callbacks == null) {
            callbacks = new HashMap<>();
        }
        if (!TextUtils.isEmpty(taskKey)) {
            callbacks.put(taskKey, callback);
        }
        return getInstance();
    }

    public DownloadTaskBuilder setUpdateListener(UpdateCallback listener) {
        this.updateListener = listener;
        return getInstance();
    }

    /**
     * A null service makes every remote call above a no-op.
     */
    public void setService(CallbackRegistry service) {
        this.service = service;
    }

    /**
     * 后台事件回调
     *
     * @param taskId    : 任务id
     * @param needProxy : 任务状态，1、2 及 11~99 时移除回调
     * @param type      : 回调类型，1 为状态改变，2 为进度
     * @param loaded    : 扩展字段
     * @param total     : 扩展字段
     */
    public synchronized void onTaskEvent(String taskId, int needProxy, int type, long loaded,
                            long total) {
        // Type 1 is a status change and type 2 reports loaded and total; any other type is
        // ignored.
        if (type == 1) {
            if (callbacks != null) {
                DownloadCallback callback = callbacks.get(taskId);
                if (callback != null) {
                    // The third argument passed here is type, which is always 1 on this branch.
                    callback.onTaskStateChanged(taskId, needProxy, type);
                }
                // For example 15 removes the listener, while 10 or 100 keep it for later events.
                if (needProxy == 1 || needProxy == 2 || (needProxy > 10 && needProxy < 100)) {
                    callbacks.remove(taskId);
                }
            }
        } else if (type == 2) {
            // Progress events never remove the listener.
            if (callbacks != null) {
                DownloadCallback callback = callbacks.get(taskId);
                if (callback != null) {
                    callback.onTaskFinished(taskId, needProxy, type, loaded, total);
                }
            }
        }
    }

    /**
     * Binder stub handed to the remote service; its calls arrive on a binder thread, so it locks
     * the outer instance before touching callbacks. It applies the same removal rule as
     * onTaskEvent but passes the remote type through unchanged.
     */
    public CallbackListener serviceCallback = new CallbackListener.Stub() {
        @Override
        public void onStatusChanged(String taskId, int proxy, int type) throws RemoteException {
            synchronized (DownloadTaskBuilder.this) {
                if (callbacks != null) {
                    DownloadCallback callback = callbacks.get(taskId);
                    if (callback != null) {
                        callback.onTaskStateChanged(taskId, proxy, type);
                    }
                    if (proxy == 1 || proxy == 2 || (proxy > 10 && proxy < 100)) {
                        callbacks.remove(taskId);
                    }
                }
            }
        }
    };

    public DownloadTaskBuilder setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return getInstance();
    }

    public DownloadTaskBuilder setTaskType(int type) {
        this.taskType = type;
        return getInstance();
    }

    public DownloadTaskBuilder setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return getInstance();
    }

    public DownloadTaskBuilder setFilePath(String filePath) {
        this.mFilePath = filePath;
        return getInstance();
    }

    public DownloadTaskBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return getInstance();
    }

    public DownloadTaskBuilder setFileId(String fileId) {
        this.fileId = fileId;
        return getInstance();
    }

    public DownloadTaskBuilder setTaskKey(String taskId) {
        this.taskKey = taskId;
        return getInstance();
    }

    public DownloadTaskBuilder setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return getInstance();
    }

    public DownloadTaskBuilder setLocalPath(String localPath) {
        this.localPath = localPath;
        return getInstance();
    }

    public DownloadTaskBuilder setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        return getInstance();
    }

}
