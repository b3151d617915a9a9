/*
 * Backs a group-file screen. loadFileList fetches a file listing and passes only the folders to
 * the view, moveFilesToGroup sends the chosen files into a target folder and reports the outcome,
 * and createFolder adds a folder and asks the view to reload. Each operation sends its request in
 * the run of a RequestManager.request callback and reacts in success or fail, using a response
 * object held by that callback.
 */
package com.galvonex.ui.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.FileListRequest2;
import com.dornemex.eas.eclite.message.FileListResponse;
import com.dornemex.eas.eclite.message.FileMoveRequest;
import com.dornemex.eas.eclite.message.GroupFileInfoResponse;
import com.dornemex.eas.eclite.message.GroupFileListUserResponse;
import com.dornemex.eas.eclite.message.GroupFolderAddRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :  移动至和新建文件夹
 *
 */
public class GroupFilePresenter implements AppSortContract.Presenter {

    private final AppSortContract.View2 view;


    public GroupFilePresenter(AppSortContract.View2 view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void loadFileList(final FileListRequest2 request) {

        // The response is a field of the callback so that run can fill it and success can read it.
        RequestManager.request(null, new RequestManager.RequestCallback<Integer>(){
            private BaseResponse response=new FileListResponse();
            @Override
            public void run(Integer integer) throws AbsException {
                NetworkSender.send(request,response);
            }

            @Override
            public void success(Integer integer) {
                // Non-folder entries are dropped; a failed request gives the view no update.
                List<KdFile> folders=new ArrayList<>();
                for(KdFile file:((FileListResponse)response).fileList){
                    if(file.isFolder())
                        folders.add(file);
                }
                view.onDirectoryList(folders);
            }

            @Override
            public void fail(Integer integer, AbsException e) {

            }
        });

    }

    @Override
    public void moveFiles(String groupId, final String[] fileIds, final KdFile file, final String[] messageIds) {
        moveFilesToGroup(groupId, fileIds, file, messageIds);
    }

    public void moveFilesToGroup(final String groupId, final String[] fileIds, final KdFile file, final String[] messageIds) {
        // fileIds and messageIds are paired by index, so messageIds must have at least as many
        // entries as fileIds. For example, fileIds {f1, f2} and messageIds {m1, m2} give
        // [{"fileId":"f1","messageId":"m1"},{"fileId":"f2","messageId":"m2"}].
        JsonArray jsonArray=new JsonArray();
        for (int i = 0; i < fileIds.length; i++) {
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("fileId", fileIds[i]);
            jsonObject.addProperty("messageId", messageIds[i]);
            jsonArray.add(jsonObject);
        }
        final FileMoveRequest request=new FileMoveRequest();
        request.groupId=groupId;
        request.fileIds=jsonArray.toString();
        request.targetFileId=file.getFileId();
        RequestManager.request(null, new RequestManager.RequestCallback<Integer>(){
            private BaseResponse response=new GroupFileListUserResponse();
            @Override
            public void run(Integer integer) throws AbsException {
                NetworkSender.send(request,response);
            }

            @Override
            public void success(Integer integer) {
                // An OK response reports success. The file-move error code shows the server's
                // error text instead of a result. Any other error, like a failed request, reports
                // failure with the same target id and file name.
                if(response.isOk())
                    view.onMoveResult(true,request.targetFileId,file.getFileName());
                else if(response.getErrorCode()== ExceptionCodeMessage.ERR_CODE_FILE_MOVE)
                    view.showToast(response.getError());
                else
                    view.onMoveResult(false,request.targetFileId,file.getFileName());

            }

            @Override
            public void fail(Integer integer, AbsException e) {
                view.onMoveResult(false,request.targetFileId,file.getFileName());
            }
        });

    }

    @Override
    public void createFolder(final String folderName, String groupId) {
        final GroupFolderAddRequest request=new GroupFolderAddRequest();
        request.groupId=groupId;
        request.name=folderName;
        // The response is created with the new folder's name, and the same object is read back in
        // success.
        final BaseResponse folderInfoResponse = new GroupFileInfoResponse(request.name);
        RequestManager.request(null, new RequestManager.RequestCallback<Integer>(){
            private BaseResponse response= folderInfoResponse;
            @Override
            public void run(Integer integer) throws AbsException {
                NetworkSender.send(request,response);
            }

            @Override
            public void success(Integer integer) {
                // Only an OK response triggers resetAndLoad. A non-OK response reaching success
                // shows nothing, while a failed request shows a fixed error string.
                if(folderInfoResponse.isOk())
                    view.resetAndLoad();

            }

            @Override
            public void fail(Integer integer, AbsException e) {
                view.showToast(CursorUtils.getStringById(R.string.ext_225));
            }
        });
    }
}
