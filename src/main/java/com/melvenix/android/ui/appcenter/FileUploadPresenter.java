/*
 * Uploads local files to a server and reports the resulting file names and ids, or an error
 * message, to UploadView listeners. uploadFiles keeps only non-empty paths to files that exist and
 * builds an UploadFileRequest from them. RequestManager then drives the callback: run executes the
 * request synchronously and stores the response in a callback field, and success reads that field
 * afterwards. A successful response with a non-empty result list produces names and ids. Every
 * other outcome sends a failure message, which defaults to a string resource and is replaced by
 * the server's error message when one is present.
 */
package com.melvenix.android.ui.appcenter;

import android.os.Message;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.UploadFileRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUploadPresenter extends StrongPresenter<FileUploadPresenter.UploadView, FileUploadPresenter.UploadEvent> {
    /**
     * filePaths must not be null, since it is iterated directly.
     */
    public void uploadFiles(List<String> filePaths) {
        List<File> files = new ArrayList<>();
        List<String> validPaths = new ArrayList<>();
        for (String path : filePaths) {
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                // Empty paths and paths to missing files are dropped without notice. For example,
                // ["", "/a.jpg" (missing), "/b.jpg"] leaves ["/b.jpg"]. If nothing survives, the
                // request is still sent with an empty list.
                if (f.exists()) {
                    files.add(f);
                    validPaths.add(path);
                }
            }
        }

        final UploadFileRequest request = new UploadFileRequest(null);
        request.setFilePaths(validPaths);
        RequestManager.request(null, new RequestManager.RequestCallback() {
            // Shared between run and success: run must assign it before success reads it.
            NetworkResponse2<List<KdFile>> response;
            // Resolved once when the callback is created. It is the message listeners get unless
            // the response supplies its own.
            String errorMsg = CursorUtils.getStringById(R.string.ext_336);

            @Override
            public void run(Object returnValue) throws AbsException {
                response = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(request);
            }

            @Override
            public void success(Object returnValue) {
                List<KdFile> objs = response.getResult();
                if (response.isSuccess()) {
                    // A response marked successful but with a null or empty result list is
                    // reported as a failure, not as an empty success.
                    if (objs != null && objs.size() > 0) {
                        List<String> fileNames = new ArrayList<>();
                        List<String> fileIds = new ArrayList<>();
                        for (KdFile obj : objs) {
                            fileNames.add(obj.getFileName());
                            fileIds.add(obj.getFileId());
                        }
                        // Names go first, then ids, because onDispatch casts args[0] and
                        // args[1] in that order.
                        notifyListeners(UploadEvent.UPLOAD_FILE_TO_SERVER_SUCCESS, fileNames, fileIds);
                    } else {
                        if (response != null && response.getError() != null) {
                            errorMsg = response.getError().getErrorMessage();
                        }
                        notifyListeners(UploadEvent.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
                    }
                } else {
                    if (response != null && response.getError() != null) {
                        errorMsg = response.getError().getErrorMessage();
                    }
                    notifyListeners(UploadEvent.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
                }
            }

            @Override
            public void fail(Object returnValue, AbsException e) {
                // The exception is not inspected, so listeners get the default resource message
                // here.
                notifyListeners(UploadEvent.UPLOAD_FILE_TO_SERVER_FAIL, errorMsg);
            }
        });

    }

    @Override
    protected void onDispatch(UploadView view, UploadEvent event, Object... args) {
        switch (event) {
            case UPLOAD_FILE_TO_SERVER_SUCCESS:
                // The ArrayList casts hold because uploadFiles builds both lists as ArrayList.
                view.onUploadSuccess((ArrayList<String>) args[0], (ArrayList<String>) args[1]);
                break;
            case UPLOAD_FILE_TO_SERVER_FAIL:
                view.onUploadFail((String) args[0]);
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    public enum UploadEvent {
        UPLOAD_FILE_TO_SERVER_SUCCESS, UPLOAD_FILE_TO_SERVER_FAIL
    }

    /**
     * Receives either both lists, with matching indices for each uploaded file, or a single error
     * message.
     */
    public interface UploadView {
        void onUploadSuccess(List<String> fileNames, List<String> fileIds);

        void onUploadFail(String errorMsg);
    }
}
