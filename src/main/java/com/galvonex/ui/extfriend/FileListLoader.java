/*
 * Loads file lists from the server, either by folder id or by type, and converts a batch of files
 * through a second request. Both list loads build a FileListRequest and go through
 * dispatchRequest. It runs the request as an observable and delivers the outcome on the Android
 * main thread. Results and failures go to the callback passed to the constructor. Each callback
 * method is skipped when that listener is null.
 */
package com.galvonex.ui.extfriend;

import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.request.ApiRequest;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.FileListRequest;
import com.galvonex.request.GenKdFileRequest;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 获取/转换文件列表
 */
public class FileListLoader {
    /**
     * Load callbacks carry back the parentId and type of the request that produced them, so a
     * caller with several loads in flight can tell which one answered.
     */
    public interface FileListCallback {
        void onFilesLoaded(List<com.melvenix.android.domain.KdFile> files, String parentId, int type);

        void onLoadError(String parentId, int type);

        void onFilesGenerated(List<com.melvenix.android.domain.KdFile> files);

        void onGenerateError();
    }

    private FileListCallback listener;

    public FileListLoader(FileListCallback callback) {
        this.listener = callback;
    }

    /**
     * Subscribes with a single Consumer on the main thread. A response that is present and
     * successful goes to onFilesLoaded, and a null or failed response goes to onLoadError.
     */
    private void dispatchRequest(ApiRequest request, final String parentId, final int type) {
        RequestManager.getInstance().executeObservable(request)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NetworkResponse2>() {
            @Override
            public void accept(NetworkResponse2 networkResponse) throws Exception {
                if (networkResponse != null && networkResponse.isSuccess()) {
                    if (FileListLoader.this.listener != null) {
                        // The response result is cast unchecked to a KdFile list, so the request
                        // must produce that type.
                        FileListLoader.this.listener.onFilesLoaded((List<com.melvenix.android.domain.KdFile>) networkResponse.getResult(), parentId, type);
                    }
                } else {
                    if (FileListLoader.this.listener != null) {
                        FileListLoader.this.listener.onLoadError(parentId, type);
                    }
                }
            }
        });
    }

    /**
     * 获取文件夹内文件列表
     *
     * @param type     文件类型
     */
    public void loadFolder(String parentId, final int type, int offset, int limit) {
        // A blank parent id is rejected without any network call, and onLoadError receives that
        // same blank id.
        if (StringUtils2.isBlank(parentId)) {
            if (this.listener != null) {
                this.listener.onLoadError(parentId, type);
            }
            return;
        }
        // No callback is passed here because the outcome is read by the subscription in
        // dispatchRequest.
        FileListRequest request = new FileListRequest(null);
        request.addKeyParam("pfolder_id", parentId);
        // Offset, limit and type are sent as strings. For example, offset 0 and limit 20 become
        // "0" and "20".
        request.addKeyParam("offset", String.valueOf(offset));
        request.addKeyParam("limit", String.valueOf(limit));
        request.addKeyParam("type", String.valueOf(type));

        dispatchRequest(request, parentId, type);
    }

    public void generateFiles(List<com.melvenix.android.domain.KdFile> files) {
        // A null or empty list returns quietly, and no listener method is called.
        if (files == null || files.isEmpty()) {
            return;
        }

        // Unlike the list loads, this request reports through its own RequestCallback rather than
        // the observable path.
        GenKdFileRequest request = new GenKdFileRequest(new NetworkResponse2.RequestCallback<List<com.melvenix.android.domain.KdFile>>() {
            @Override
            protected void onError(NetworkException exception) {
                if (listener != null) {
                    listener.onGenerateError();
                }
            }

            @Override
            protected void onSuccess(List<com.melvenix.android.domain.KdFile> result) {
                if (listener != null) {
                    listener.onFilesGenerated(result);
                }
            }
        });
        request.addFileInfos(files);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Loads by type alone, with no folder parameter. The callbacks receive an empty string as
     * parentId.
     */
    public void loadByType(int type, int offset, int limit) {
        FileListRequest request = new FileListRequest(null);
        request.addKeyParam("type", String.valueOf(type));
        request.addKeyParam("offset", String.valueOf(offset));
        request.addKeyParam("limit", String.valueOf(limit));
        dispatchRequest(request, "", type);
    }
}
