package com.galvonex.update.download;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.dailog.UpdateAppDialog;
import com.melvenix.android.update.FingerprintCallback;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.download.DownloadListener2;
import com.galvonex.download.DownloadManager;
import com.galvonex.update.UpdateVersionResponse;
import com.galvonex.update.install.UpdateInstaller;

import java.io.File;

/**
 * Downloads the update package the user asked for (resumable, MD5-checked) into the installer's
 * file, records its version as downloaded and, with auto-install on, opens the installer.
 * Failures reach the callback: 5 no network, 8 download failed, 9 checksum mismatch.
 */
public class UpdateDownloader {

    public static String mFilePath = UpdateInstaller.mFilePath;

    private static volatile UpdateDownloader sInstance = null;

    private FingerprintCallback mCallback;
    private boolean autoInstall = true;
    private Dialog mDialog;

    private UpdateDownloader() {
    }

    public static UpdateDownloader getInstance() {
        if (sInstance == null) {
            synchronized (UpdateDownloader.class) {
                if (sInstance == null) {
                    sInstance = new UpdateDownloader();
                }
            }
        }
        return sInstance;
    }

    public void setCallback(FingerprintCallback callback) {
        this.mCallback = callback;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    /**
     * Keeps the update dialog, so that it is closed once the package is downloaded.
     */
    public void showDialog(UpdateAppDialog dialog) {
        this.mDialog = dialog;
    }

    public void download(final UpdateVersionResponse response, final String channel) {
        DownloadManager.getInstance()
                .setUrl(response.getDownloadUrl())
                .setMd5(response.getChecksum())
                .setFilePath(mFilePath)
                .setRetryCount(1)
                .setListener(new DownloadListener2() {
                    @Override
                    public void onStatus(String msg, int status) {
                        switch (status) {
                            case 2:
                                // The flow ended; the complete file exists only on success.
                                if (new File(mFilePath).exists()) {
                                    AppPrefs.getInstance().setHasDownloadVersionCode(channel, response.getVersionCode());
                                    if (mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    if (autoInstall) {
                                        UpdateInstaller.getInstance().isInstalling();
                                    }
                                }
                                break;
                            case 3:
                                notifyEvent(8);
                                break;
                            case 4:
                                notifyEvent(5);
                                break;
                            case 5:
                                notifyEvent(9);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .startDownload();
    }

    /**
     * Download status arrives on the download thread; the callback shows dialogs, so it runs on
     * the main thread.
     */
    private void notifyEvent(final int event) {
        final FingerprintCallback callback = mCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdateEvent(event);
                }
            });
        }
    }
}
