/*
 * Turns group-file operations into requests for FileListModel and routes the replies to up to
 * three listeners. sendRequest picks a response object by an integer type code and the model sends
 * it. The inner listener passes each reply to handleResponse, which casts the response by the same
 * code: codes 0–8 and 101 go to the FileRequestCallback, while 9, 10 and 11 (create folder,
 * rename, delete) go to the FileOperationListener as messages. loadFiles and saveFiles take a
 * separate path, and their results reach the FileListResultListener. Replies to any request code
 * are dropped unless a FileRequestCallback is set, even the ones meant for the operation listener.
 */
package com.melvenix.android.ui.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.ui.appcenter.FileListModel;
import com.dornemex.eas.eclite.message.GroupFolderAddRequest;
import com.dornemex.eas.eclite.message.GroupFileInfoResponse;
import com.dornemex.eas.eclite.message.DeleteGroupFileRequest;
import com.dornemex.eas.eclite.message.DeleteGroupFileResponse;
import com.dornemex.eas.eclite.message.GroupDirResponse;
import com.dornemex.eas.eclite.message.GroupFileListResponse;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.RenameFolderRequest;
import com.dornemex.eas.eclite.message.openserver.DocInfoListResponse;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListPresenter {
    private FileListModel model;

    /**
     * Held as a raw type, so the lists handed to it in handleResponse are not type-checked at
     * compile time.
     */
    private FileRequestCallback callback;

    public FileListPresenter() {
        model = new FileListModel();
        // The listener field is an instance initializer, which Java runs before the constructor
        // body, so a non-null listener is registered here.
        model.setListener(listener);
    }

    /**
     * Optional; the listener checks it for null before use.
     */
    private FileListResultListener resultListener;

    public void setResultListener(FileListResultListener listener) {
        this.resultListener = listener;
    }

    public void setCallback(FileRequestCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional; handleResponse checks it for null before each operation result.
     */
    private FileOperationListener operationListener;

    public void setOperationListener(FileOperationListener l) {
        this.operationListener = l;
    }

    /**
     * The request must match the code, because handleResponse casts the response by this same
     * code. Codes not listed leave response null, and the model receives null.
     */
    public void sendRequest(BaseRequest request, int type) {
        BaseResponse response = null;
        switch (type) {
            case 0:
                response = new GroupInfoResponse();
                break;
            case 1:
            case 2:
            case 3:
                response = new GroupFileListResponse();
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                response = new DocInfoListResponse();
                break;
            case 9:
                // Type 9 requires a GroupFolderAddRequest, otherwise this cast throws.
                response = new GroupFileInfoResponse(((GroupFolderAddRequest) request).name);
                break;
            case 10:
                response = new GroupDirResponse();
                break;
            case 11:
                response = new DeleteGroupFileResponse();
                break;
            // Uses the same response class as 10, but handleResponse treats 101 as a paged
            // directory list for the callback.
            case 101:
                response = new GroupDirResponse();
                break;
            default:
                break;
        }

        model.sendRequest(request, response, type);
    }

    public void deleteFile(String groupId, KdFile file) {
        List<KdFile> files = new ArrayList<>();
        files.add(file);
        deleteFiles(groupId, files);
    }

    /**
     * Sends one delete for all files. Two files give
     * [{"fileId":"a","messageId":"m1"},{"fileId":"b","messageId":"m2"}] as the fileIds string. An
     * empty list still sends "[]".
     */
    public void deleteFiles(String groupId, List<KdFile> files) {
        DeleteGroupFileRequest deleteFileRequest = new DeleteGroupFileRequest();
        deleteFileRequest.groupId = groupId;

        JsonArray array = new JsonArray();

        for (int i = 0; i < files.size(); i++) {
            JsonObject json = new JsonObject();
            json.addProperty("fileId", files.get(i).getFileId());
            json.addProperty("messageId", files.get(i).getMsgId());

            array.add(json);
        }
        deleteFileRequest.fileIds = array.toString();

        sendRequest(deleteFileRequest, 11);
    }

    /**
     * The name also feeds the GroupFileInfoResponse that sendRequest builds for code 9.
     */
    public void createDir(String name, String groupId) {
        GroupFolderAddRequest request = new GroupFolderAddRequest();
        request.groupId = groupId;
        request.name = name;

        sendRequest(request, 9);
    }


    public void cancelRequest() {
        model.cancelRequest();
    }

    /**
     * Handled by the model's own load path; results come back through onLoaded or onLoadFail to
     * the result listener, not through handleResponse.
     */
    public void loadFiles(String groupId, boolean force) {
        model.loadFiles(groupId, force);
    }

    public void saveFiles(List<KdFile> files, String groupId) {
        model.saveFiles(files, groupId);
    }

    public void renameFile(String newName, String fileId, String groupId) {
        RenameFolderRequest request = new RenameFolderRequest();
        request.groupId = groupId;
        request.newName = newName;
        request.fileId = fileId;

        sendRequest(request, 10);
    }

    /**
     * Called only when callback is non-null. Data codes report to callback.onResult,
     * onPagedResult, onListLoaded or onFailure.
     */
    private void handleResponse(BaseResponse response, int type) {
        switch (type) {
            case 0:
                if (response.isOk())
                    callback.onResult(type, ((GroupInfoResponse) response).dirs, ((GroupInfoResponse) response).files);
                else
                    callback.onFailure(type);
                break;
            case 1:
            case 2:
            case 3:
                if (response.isOk())
                    callback.onListLoaded(type, ((GroupFileListResponse) response).files);
                else
                    callback.onFailure(type);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (response.isOk())
                    callback.onListLoaded(type, ((DocInfoListResponse) response).docInfos);
                else
                    callback.onFailure(type);
                break;
            case 9:
                // Operation results go out only when an operation listener is set; success carries
                // a string-resource message and a null file.
                if (operationListener != null) {
                    if (response.isOk())
                        operationListener.onSuccess(9, CursorUtils.getString(R.string.create_dir_success), null);
                    else
                        operationListener.onFailure(CursorUtils.getString(R.string.ext_225));
                }

                break;
            case 10:
                if (operationListener != null) {
                    if (response.isOk())
                        operationListener.onSuccess(9, CursorUtils.getString(R.string.rename_success), null);
                    else
                        operationListener.onFailure(CursorUtils.getString(R.string.rename_error));
                }

                break;
            case 11:
                if (operationListener != null) {
                    if (response.isOk())
                        operationListener.onSuccess(11, CursorUtils.getString(R.string.delete_dir_success), null);
                    else
                        operationListener.onFailure(response.getExceptionMsg());
                }

                break;
            case 101:
                if (response.isOk()) {
                    callback.onPagedResult(type, ((GroupDirResponse) response).dirs, ((GroupDirResponse) response).page, ((GroupDirResponse) response).pageNum);
                } else {
                    callback.onFailure(type);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bridges model events to this presenter: request replies go through handleResponse, and load
     * results go straight to the result listener.
     */
    FileListModel.FileListListener listener = new FileListModel.FileListListener() {
        @Override
        public void onSuccess(BaseResponse response, int type) {
            if (callback != null) {
                handleResponse(response, type);
            }
        }

        @Override
        public void onFail(int type) {
            if (callback != null) {
                callback.onFailure(type);
            }
        }

        @Override
        public void onLoadFail(String error) {
            if (resultListener != null)
                resultListener.onLoadFail(error);
        }

        @Override
        public void onLoaded(List<KdFile> files, String groupId) {
            // The model gives files before groupId, and the listener takes them in the opposite
            // order.
            if (resultListener != null)
                resultListener.onLoaded(groupId, files);
        }
    };

    public interface FileListResultListener {
        void onLoadFail(String error);

        void onLoaded(String groupId, List<KdFile> files);
    }

    /**
     * FileList is a type parameter, not a class; the dirs and files given to it are the public
     * fields of the matching response.
     */
    public interface FileRequestCallback<FileList> {

        void onResult(int type, FileList dirs, FileList files);

        void onPagedResult(int type, FileList dirs, int page, int pageNum);

        void onFailure(int type);

        void onListLoaded(int type, FileList files);
    }

    public interface FileOperationListener {
        void onSuccess(int type, String msg, KdFile file);

        void onFailure(String error);
    }
}
