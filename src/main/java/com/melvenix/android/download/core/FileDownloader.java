package com.melvenix.android.download.core;

import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file the server keeps (a light app's uploaded media, named by its server id) into
 * the local file folder, over the app's signed HTTP client, and reports progress, success (with
 * the local path) or an error to the registered callbacks on the main thread.
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onDownloadError(String error);

        void onDownloadProgress(String serverId, int progress);

        void onDownloadSuccess(String serverId, String loc);
    }

    private final List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(DownloadCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregister(DownloadCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void download(final String serverId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                KdFile file = new KdFile();
                file.setFileId(serverId);
                File target = new File(FileUtils2.localFileDir, serverId);
                Response response = null;
                try {
                    Request request = new Request.Builder().url(file.getDownloadUrl()).build();
                    response = NetworkSender.getHttpClient().newCall(request).execute();
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        notifyError("download failed: HTTP " + response.code());
                        return;
                    }
                    long total = body.contentLength();
                    target.getParentFile().mkdirs();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    notifyProgress(serverId, percent);
                                }
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    notifySuccess(serverId, target.getAbsolutePath());
                } catch (Exception e) {
                    target.delete();
                    notifyError(e.getMessage() == null ? e.toString() : e.getMessage());
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }).start();
    }

    private List<DownloadCallback> snapshot() {
        synchronized (callbacks) {
            return new ArrayList<DownloadCallback>(callbacks);
        }
    }

    private void notifyError(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback callback : snapshot()) {
                    callback.onDownloadError(error);
                }
            }
        });
    }

    private void notifyProgress(final String serverId, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback callback : snapshot()) {
                    callback.onDownloadProgress(serverId, progress);
                }
            }
        });
    }

    private void notifySuccess(final String serverId, final String loc) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback callback : snapshot()) {
                    callback.onDownloadSuccess(serverId, loc);
                }
            }
        });
    }
}
