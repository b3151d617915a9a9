/*
 * Wraps a RequestController for two requests, loading a folder's contents and deleting group
 * files, and routes each result by its request code. Successful code 101 results go to the
 * FileOperationView listener and code 11 results to the FileListPresenter callback; successes with
 * any other code are dropped. The constructor links the controller to listenerAdapter, so every
 * success and failure comes back through it. Set the listener or callback before sending, since a
 * result whose target is unset is discarded.
 */
package com.melvenix.android.ui.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.appcenter.RequestController;
import com.dornemex.eas.eclite.message.DeleteGroupFileRequest;
import com.dornemex.eas.eclite.message.DeleteGroupFileResponse;
import com.dornemex.eas.eclite.message.FolderContentResponse;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.List;

public class FileOperationPresenter {

    private FileOperationView listener;
    private FileListPresenter.FileOperationListener callback;
    private RequestController requester;

    RequestController.RequestListener listenerAdapter = new RequestController.RequestListener() {
        @Override
        public void onSuccess(BaseResponse response, Integer pageType) {
            // A success result is dropped only while neither a listener nor a callback is set.
            if (listener != null || callback != null) {
                handleResult(response, pageType);
            }
        }

        @Override
        public void onFail(Integer pageType) {
            // A failed delete (code 11) goes to the callback, as its result does in handleResult.
            if (pageType == 11) {
                if (callback != null) {
                    callback.onFailure(CursorUtils.getStringById(R.string.delete_fail));
                }
            } else if (listener != null) {
                listener.onFailure();
            }
        }
    };


    public FileOperationPresenter() {
        requester = new RequestController();
        requester.setListener(listenerAdapter);
    }

    private void handleResult(BaseResponse responses, Integer pageType) {
        // pageType is the request code that was passed to sendRequest or deleteFiles.
        switch (pageType) {
            case 101:
                if (listener != null) {
                    if (responses.isOk()) {
                        // The cast relies on sendRequest always supplying a FolderContentResponse
                        // as the response object.
                        FolderContentResponse response = (FolderContentResponse) responses;
                        listener.onSuccess(response.fileList, response.folderName, response.folderId);
                    } else {
                        listener.onFailure();
                    }
                }
                break;
            case 11:
                if (callback != null) {
                    if (responses.isOk()) {
                        // A successful delete reports code 11 and a localized message, with null
                        // as the third argument.
                        callback.onSuccess(11, CursorUtils.getStringById(R.string.delete_dir_success), null);
                    } else {
                        // This failure text comes from the response itself, while a failure
                        // reported through onFail uses the fixed delete_fail string.
                        callback.onFailure(responses.getExceptionMsg());
                    }
                }
                break;
        }

    }

    public void setListener(FileOperationView listener) {
        this.listener = listener;
    }

    public void setCallback(FileListPresenter.FileOperationListener callback) {
        this.callback = callback;
    }

    /**
     * requestCode comes back as pageType. On success only 101 and 11 are handled, and only 101
     * matches the FolderContentResponse used here.
     */
    public void sendRequest(BaseRequest request, int requestCode) {
        FolderContentResponse response = new FolderContentResponse();
        requester.sendRequest(request, response, requestCode);
    }

    public void cancelRequest() {
        requester.cancelRequest();
    }

    /**
     * files must be non-null. Each file becomes an object in a JSON array string; two files give
     * [{"fileId":"f1","messageId":"m1"},{"fileId":"f2","messageId":"m2"}]. The request is always
     * sent with code 11, so its outcome reaches the callback.
     */
    public void deleteFiles(String groupId, List<KdFile> files) {
        DeleteGroupFileRequest request = new DeleteGroupFileRequest();
        request.groupId = groupId;
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("fileId", files.get(i).getFileId());
            jsonObject.addProperty("messageId", files.get(i).getMsgId());
            jsonArray.add(jsonObject);
        }
        request.fileIds = jsonArray.toString();
        DeleteGroupFileResponse response = new DeleteGroupFileResponse();
        requester.sendRequest(request, response, 11);

    }


    /**
     * Generic over the file list type; the presenter stores the listener raw, so onSuccess
     * receives response.fileList unchecked.
     */
    public interface FileOperationView<FileList> {
        void onSuccess(FileList fileList, String folderName, String folderId);

        void onFailure();
    }
}
