/*
 * Serves the download registry Binder calls in this process by handing them to the download
 * manager and download helper from AppContext. It turns their callbacks into broadcasts that all
 * share one action, carrying message and status plus, for some events, type, progress and total
 * extras. The singleton's constructor sets up AppContext with the application context before any
 * method here reaches it. Paths of downloads started through startDownload are kept in a set
 * guarded by its own lock, so that stopAll can cancel them.
 */
package com.melvenix.android.service.download;

import android.content.Intent;
import android.os.RemoteException;

import com.download.task.DownloadListener2;
import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.support.AppContext;
import com.galvonex.support.download.DownloadStatusListener;

import java.util.HashSet;
import java.util.Set;

public class CallbackManager extends CallbackRegistry.Stub {

    private static volatile CallbackManager instance = null;
    private CallbackListener callback = null;
    /**
     * Keys (save paths) of the downloads started here, so that stopAll can cancel them.
     */
    private final Set<String> startedKeys = new HashSet<>();
    /**
     * Used only by startTask; its broadcast carries just message and status, with no type extra.
     */
    private DownloadStatusListener progressListener = new DownloadStatusListener() {
        @Override
        public void onStatus(String message, int status) {
            Intent intent = new Intent("com.galvonex.downloadsdk.update.DOWNLOAD_BROADCAST");
            intent.putExtra("message", message);
            intent.putExtra("status", status);
            MelvenixApplication.getContext().sendBroadcast(intent);
        }
    };
    private DownloadListener2 downloadCallback = new DownloadListener2() {
        @Override
        public void onStatusChanged(String message, int status, long progress, long total) {
            Intent intent = new Intent("com.galvonex.downloadsdk.update.DOWNLOAD_BROADCAST");
            intent.putExtra("message", message);
            // The incoming status is dropped: a call with status 3, progress 50 and total 200
            // broadcasts status 100, type 2, progress 50, total 200.
            intent.putExtra("status", 100);
            intent.putExtra("type", 2);
            intent.putExtra("progress", progress);
            intent.putExtra("total", total);
            MelvenixApplication.getContext().sendBroadcast(intent);
        }

        @Override
        public void onError(String message, int status) {
            Intent intent = new Intent("com.galvonex.downloadsdk.update.DOWNLOAD_BROADCAST");
            intent.putExtra("message", message);
            intent.putExtra("status", status);
            // Errors and completions both use type 1 and differ only in the status value passed
            // in.
            intent.putExtra("type", 1);
            MelvenixApplication.getContext().sendBroadcast(intent);
        }

        @Override
        public void onComplete(String message, int status) {
            Intent intent = new Intent("com.galvonex.downloadsdk.update.DOWNLOAD_BROADCAST");
            intent.putExtra("message", message);
            intent.putExtra("status", status);
            intent.putExtra("type", 1);
            MelvenixApplication.getContext().sendBroadcast(intent);
        }
    };


    private CallbackManager() {
        // Runs once, inside getInstance's lock, so AppContext is initialised before the first call
        // that uses it.
        AppContext.getInstance().init(MelvenixApplication.getContext());
    }

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }

            }
        }

        return instance;
    }

    @Override
    public void startService() throws RemoteException {
        AppContext.getInstance().getConfigUpdater().checkUpdate();
    }

    public void setLogListener(LogSdk logSdk) {
    }

    @Override
    public void startDownload(String key, String url, String path, boolean force, String extra, long length) {
        synchronized (startedKeys) {
            // The path is recorded rather than key, since stopAll cancels by these values; key is
            // not used by this method.
            startedKeys.add(path);
        }
        // force is inverted for the download manager, so force true passes false in that position;
        // length and the callback go through unchanged.
        AppContext.getInstance().getDownloadManager().startDownload(path, url, extra, !force, null, length, this.downloadCallback);
    }

    @Override
    public void startTask(int type, String url, String name, String path) throws RemoteException {
        // Tasks started here or queued by queueTask are not added to startedKeys, so stopAll does
        // not cancel them.
        AppContext.getInstance().getDownloadHelper().setSavePath(path).setFileName(name).setUrl(url).setTaskType(type).setListener(this.progressListener).start();
    }

    @Override
    public void queueTask(int type, String url, String name, String path) throws RemoteException {
        // No listener is set here before enqueue, unlike startTask.
        AppContext.getInstance().getDownloadHelper().setSavePath(path).setFileName(name).setUrl(url).setTaskType(type).enqueue();
    }

    public void setCallback(CallbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void removeTask(String key) {
        // Passes the caller's key straight to cancelDownload and leaves startedKeys unchanged.
        AppContext.getInstance().getDownloadManager().cancelDownload(key);
    }

    @Override
    public void stopAll() {
        // Holding the set's lock during the loop keeps startDownload from adding mid-iteration,
        // which would throw ConcurrentModificationException; clearing afterwards means a second
        // stopAll cancels nothing.
        synchronized (startedKeys) {
            for (String key : startedKeys) {
                AppContext.getInstance().getDownloadManager().cancelDownload(key);
            }
            startedKeys.clear();
        }
    }
}
