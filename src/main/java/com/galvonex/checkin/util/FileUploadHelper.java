/*
 * Uploads one local file asynchronously and reports either the server file ID or a failure.
 * uploadFile wraps the path in a single-item list for an UploadFileRequest queued on the shared
 * RequestManager. Results go through callbackProxy, which reads the callback field when a result
 * arrives, so a callback set after uploadFile still receives it, and with no callback the result
 * is dropped.
 */
package com.galvonex.checkin.util;

import com.melvenix.android.domain.KdFile;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;

import java.util.ArrayList;
import java.util.List;

public class FileUploadHelper {
    public interface UploadCallback {
        /**
         * Receives the file ID of the first returned file.
         */
        void onUploadSucceeded(String fileId);

        void onUploadFailed();
    }

    /**
     * Replaceable at any time via setCallback; null means results are ignored.
     */
    private UploadCallback callback = null;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    private UploadCallback callbackProxy = new UploadCallback() {
        @Override
        public void onUploadSucceeded(String fileId) {
            if (callback != null) {
                callback.onUploadSucceeded(fileId);
            }
        }

        @Override
        public void onUploadFailed() {
            if (callback != null) {
                callback.onUploadFailed();
            }
        }
    };

    public void uploadFile(String filePath) {
        List<String> fileNeedUpload = new ArrayList<String>();
        fileNeedUpload.add(filePath);
        UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {

            @Override
            protected void onError(NetworkException e) {
                callbackProxy.onUploadFailed();
            }

            @Override
            protected void onSuccess(List<KdFile> result) {
                // A null or empty result list is reported as a failure; extra entries beyond the
                // first are ignored.
                if (null != result && result.size() > 0) {
                    callbackProxy.onUploadSucceeded(result.get(0).getFileId());
                } else {
                    callbackProxy.onUploadFailed();
                }
            }
        });
        request.setFilePaths(fileNeedUpload);
        // The request's own toString is used as its tag, giving each request a tag of its own.
        request.setTag(request.toString());
        RequestManager.getInstance()
                .executeAsync(request);
    }
}
