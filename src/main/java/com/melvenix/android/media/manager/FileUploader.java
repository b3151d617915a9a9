package com.melvenix.android.media.manager;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.melvenix.android.domain.KdFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files for the light-app bridge through the file service (UploadFileRequest) and
 * tells every registered callback the server id of each uploaded file, or the error.
 */
public class FileUploader {

    public interface UploadCallback {
        /** localId is the uploaded local path; serverId and fileId are the file service's id. */
        void onSuccess(String localId, String serverId, String fileId);

        void onError(String msg);
    }

    private final List<UploadCallback> callbacks = new ArrayList<UploadCallback>();

    public synchronized void register(UploadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregister(UploadCallback callback) {
        callbacks.remove(callback);
    }

    public void upload(List<String> paths) {
        upload(paths, false);
    }

    /**
     * Sends paths in one multipart request. The flag is the caller's "file" mode; files of any kind
     * go through the same request.
     */
    public void upload(final List<String> paths, boolean isFile) {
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
                for (int i = 0; i < files.size(); i++) {
                    String localId = i < paths.size() ? paths.get(i) : null;
                    String fileId = files.get(i).getFileId();
                    for (UploadCallback callback : snapshot()) {
                        callback.onSuccess(localId, fileId, fileId);
                    }
                }
            }
        });
        request.setFilePaths(new ArrayList<String>(paths));
        RequestManager.getInstance().executeAsync(request);
    }

    private synchronized List<UploadCallback> snapshot() {
        return new ArrayList<UploadCallback>(callbacks);
    }

    private void dispatchError(String msg) {
        for (UploadCallback callback : snapshot()) {
            callback.onError(msg);
        }
    }
}
