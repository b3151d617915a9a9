package com.galvonex.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvonex.checkin.util.FileUploadHelper;
import com.galvonex.logsdk.LogPaths;
import com.galvonex.logsdk.LogSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the local log folders (plain logs and xlog) into one zip and uploads it as a file to the
 * backend. One upload runs at a time.
 */
public class XLogUploadManager {

    private static final XLogUploadManager INSTANCE = new XLogUploadManager();

    private volatile boolean uploading;

    public static XLogUploadManager getInstance() {
        return INSTANCE;
    }

    /** Uploads only while the device is on Wi-Fi. */
    public void uploadOnWifi(Context context) {
        if (isWifi(context)) {
            upload(context);
        }
    }

    public void upload(Context context) {
        upload(context, null);
    }

    /** Packs and uploads the logs off the main thread; the callback may be null. */
    public synchronized void upload(Context context, final FileUploadHelper.UploadCallback callback) {
        if (uploading) {
            return;
        }
        uploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogSdk.getInstance().appenderFlush(true);
                } catch (Throwable ignored) {
                    // logging not set up: upload what is on disk
                }
                File zip = new File(LogPaths.ZIP_FILE_PATH);
                boolean packed = pack(zip, new File(LogPaths.LOG_DIR), new File(LogPaths.XLOG_DIR));
                if (!packed) {
                    uploading = false;
                    if (callback != null) {
                        callback.onUploadFailed();
                    }
                    return;
                }
                FileUploadHelper helper = new FileUploadHelper();
                helper.setCallback(new FileUploadHelper.UploadCallback() {
                    @Override
                    public void onUploadSucceeded(String fileId) {
                        uploading = false;
                        if (callback != null) {
                            callback.onUploadSucceeded(fileId);
                        }
                    }

                    @Override
                    public void onUploadFailed() {
                        uploading = false;
                        if (callback != null) {
                            callback.onUploadFailed();
                        }
                    }
                });
                helper.uploadFile(zip.getAbsolutePath());
            }
        }, "xlog-upload").start();
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Writes every file of the folders into the zip; false when there is nothing to send. */
    static boolean pack(File zip, File... dirs) {
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        int count = 0;
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File dir : dirs) {
                File[] files = dir.listFiles();
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (!file.isFile() || file.equals(zip)) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(dir.getName() + "/" + file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.closeEntry();
                    count++;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return count > 0;
    }
}
