/*
 * Sends a file-list request through a RequestController and hands the parsed file list or a
 * failure to an UploadCallback. The constructor attaches the listener, upload sends the request,
 * and handleResult turns the response into a callback call. Without a callback set, results are
 * dropped.
 */
package com.melvenix.android.ui.presenter;

import com.melvenix.android.ui.appcenter.RequestController;
import com.dornemex.eas.eclite.message.FileListResponse;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;

public class FileUploadPresenter {
    private UploadCallback callback;
    private RequestController request;

    /**
     * Both branches check the callback first, so a result that arrives after setCallback(null) is
     * ignored.
     */
    RequestController.RequestListener listener = new RequestController.RequestListener() {
        @Override
        public void onSuccess(BaseResponse baseResponse, Integer integer) {
            if (callback != null) {
                handleResult(baseResponse);
            }
        }

        @Override
        public void onFail(Integer integer) {
            if (callback != null) {
                callback.onFailure();
            }
        }
    };

    public FileUploadPresenter() {
        request = new RequestController();
        request.setListener(listener);
    }

    /**
     * isOk decides the branch; only then is the response cast to FileListResponse, the type upload
     * passed in.
     */
    private void handleResult(BaseResponse response) {
        if (response.isOk()) {
            FileListResponse resp = (FileListResponse)response;
            callback.onSuccess(resp.fileList);
        } else {
            callback.onFailure();
        }
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void upload(BaseRequest baseRequest) {
        FileListResponse response = new FileListResponse();
        // A fresh FileListResponse is used per upload, and 101 is the tag the controller passes
        // back to onSuccess.
        request.sendRequest(baseRequest, response, 101);
    }

    public void cancelRequest() {
        request.cancelRequest();
    }

    /**
     * FileList is a type parameter, so onSuccess receives the response's fileList unchecked.
     */
    public interface UploadCallback<FileList> {
        void onSuccess(FileList files);
        void onFailure();
    }
}
