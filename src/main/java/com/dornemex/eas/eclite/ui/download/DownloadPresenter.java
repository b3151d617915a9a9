package com.dornemex.eas.eclite.ui.download;

import android.app.Activity;

import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.file.FileActionPresenter;
import com.melvenix.android.attachment.download.FilePaths;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFile;

import java.io.File;

/**
 * Download side of the file preview screen: fetches the file detail, downloads, pauses, resumes
 * and stops through FileActionPresenter, and reports to a DownloadView.
 */
public class DownloadPresenter implements FileActionPresenter.FileActionView {

    /** Download type that only continues a download left unfinished (its temp file exists). */
    public static final int TYPE_CONTINUE = 0;
    /** Download type that starts the download. */
    public static final int TYPE_START = 1;

    public interface DownloadView {
        void onDetail(FileDetail detail);

        void onStart();

        void onProgress(int progress);

        void onSuccess();

        void onFailure();
    }

    private final DownloadView view;
    private final FileActionPresenter actions;

    public DownloadPresenter(DownloadView view) {
        this.view = view;
        this.actions = new FileActionPresenter(this);
    }

    /** Asks the server for the file detail; the answer (null on failure) goes to onDetail. */
    public void downloadTo(Person person, KdFile file) {
        actions.openFile(person, file);
    }

    /** Opens the online preview of the file. */
    public void openFile(KdFile file, Activity activity) {
        actions.openPreview(file, activity);
    }

    /** Deletes the local copy and any unfinished download of the file. */
    public void removeFile(KdFile file) {
        deleteIfExists(FilePaths.getTempPath(file));
        deleteIfExists(FilePaths.getFinalPath(file));
    }

    public void startDownload(int type, KdFile file) {
        if (type == TYPE_CONTINUE) {
            String temp = FilePaths.getTempPath(file);
            if (temp == null || !new File(temp).exists()) {
                return;
            }
        }
        actions.startDownload(file);
    }

    public void pauseDownload() {
        actions.pauseDownLoad();
    }

    public void resumeDownload() {
        actions.resumeDownload();
    }

    public void stopDownload() {
        actions.stopDownload();
    }

    private static void deleteIfExists(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    public void prepareDownload() {
        view.onStart();
    }

    @Override
    public void onFileReady(FileDetail detail) {
        view.onDetail(detail);
    }

    @Override
    public void onProgress(int progress) {
        view.onProgress(progress);
    }

    @Override
    public void onSuccess() {
        view.onSuccess();
    }

    @Override
    public void onError() {
        view.onFailure();
    }
}
