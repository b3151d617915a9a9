package com.melvenix.android.upload.core;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.melvenix.android.domain.KdFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files (such as a recorded video) for the light-app bridge through the file
 * service (UploadFileRequest) and tells every registered listener each file's name, server id and
 * download URL, or the error.
 */
public class Uploader {

    public interface UploadListener {
        void onUploadFailed(String error);

        void onUploadSuccess(String fileName, String serverId, String url);
    }

    private final List<UploadListener> listeners = new ArrayList<UploadListener>();

    public synchronized void register(UploadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(UploadListener listener) {
        listeners.remove(listener);
    }

    public void upload(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            dispatchError("");
            return;
        }
        UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {
            @Override
            protected void onError(NetworkException error) {
                dispatchError(error == null ? "" : error.getErrorMessage());
            }

            @Override
            protected void onSuccess(List<KdFile> files) {
                if (files == null || files.isEmpty()) {
                    dispatchError("");
                    return;
                }
                for (KdFile file : files) {
                    for (UploadListener listener : snapshot()) {
                        listener.onUploadSuccess(file.getFileName(), file.getFileId(), file.getDownloadUrl());
                    }
                }
            }
        });
        request.setFilePaths(new ArrayList<String>(paths));
        RequestManager.getInstance().executeAsync(request);
    }

    private synchronized List<UploadListener> snapshot() {
        return new ArrayList<UploadListener>(listeners);
    }

    private void dispatchError(String error) {
        for (UploadListener listener : snapshot()) {
            listener.onUploadFailed(error);
        }
    }
}
