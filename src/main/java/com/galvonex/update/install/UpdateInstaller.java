package com.galvonex.update.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.store.prefs.AppPrefs;
import com.galvonex.download.DownloadListener2;
import com.galvonex.download.DownloadManager;
import com.galvonex.update.UpdateVersionResponse;

import java.io.File;

import ru.truba.touchgallery.util.FileUriUtil;

/**
 * Installs the update package. install fetches it quietly first (resumable, MD5-checked) and
 * records its version as downloaded, so the next check offers it for installing; isInstalling
 * hands a downloaded package to the system installer.
 */
public class UpdateInstaller {

    /**
     * Where the update package is kept. Its folder holds nothing else: a new download clears it.
     */
    public static String mFilePath = new File(
            new File(MelvenixApplication.getContext().getExternalFilesDir(null), "update"),
            "update.apk").getAbsolutePath();

    private static volatile UpdateInstaller sInstance = null;

    private UpdateInstaller() {
    }

    public static UpdateInstaller getInstance() {
        if (sInstance == null) {
            synchronized (UpdateInstaller.class) {
                if (sInstance == null) {
                    sInstance = new UpdateInstaller();
                }
            }
        }
        return sInstance;
    }

    /**
     * Downloads the package of response in the background; once it is complete and matches its
     * checksum, its version is stored as the downloaded one of channel.
     */
    public void install(final UpdateVersionResponse response, final String channel) {
        DownloadManager.getInstance()
                .setUrl(response.getDownloadUrl())
                .setMd5(response.getChecksum())
                .setFilePath(mFilePath)
                .setRetryCount(1)
                .setListener(new DownloadListener2() {
                    @Override
                    public void onStatus(String msg, int status) {
                        // 2: the download flow ended; the complete file exists only on success.
                        if (status == 2 && new File(mFilePath).exists()) {
                            AppPrefs.getInstance().setHasDownloadVersionCode(channel, response.getVersionCode());
                        }
                    }
                })
                .startDownload();
    }

    /**
     * Opens the system installer for the downloaded package. Returns false when there is none.
     */
    public boolean isInstalling() {
        File file = new File(mFilePath);
        if (!file.exists()) {
            return false;
        }
        Context context = MelvenixApplication.getContext();
        Uri uri = FileUriUtil.getFileUri(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
