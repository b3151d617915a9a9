/*
 * Runs a generic server request and loads or saves the user's recent-file list, reporting results
 * through one optional FileListListener. Both sendRequest and loadFiles hand an argument to
 * RequestManager.request, get it back in run, success and fail, and pass it on to the listener.
 * Each keeps the returned task id so cancelRequest can stop it. The recent-file DAO is created
 * lazily by whichever of saveFiles or loadFiles runs first and is then shared.
 */
package com.melvenix.android.ui.appcenter;

import android.os.AsyncTask;

import com.melvenix.android.dao.MyFileRecentDao;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AsyncTaskCompat;
import com.melvenix.android.util.StringUtils3;
import com.dornemex.eas.eclite.support.net.BaseRequest;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetworkSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListModel {
    private FileListListener listener;
    private MyFileRecentDao fileDao;

    /**
     * Only the latest task ids are held; a second sendRequest or loadFiles overwrites the first,
     * so cancelRequest no longer reaches the earlier task.
     */
    private int requestId = 0;
    private int fallbackRequestId = 0;

    public interface FileListListener {
        void onSuccess(BaseResponse response, int requestCode);

        void onFail(int requestCode);

        void onLoadFail(String userId);

        void onLoaded(List<KdFile> files, String userId);
    }

    public void setListener(FileListListener listener) {
        this.listener = listener;
    }

    /**
     * 发送请求
     */
    public void sendRequest(final BaseRequest request, final BaseResponse response, final int requestCode) {
        // With a missing request or response, fails at once with the caller's code and starts no
        // task.
        if (request == null || response == null) {
            if (listener != null) {
                listener.onFail(requestCode);
            }
            return;
        }

        // requestCode is passed as the task data, comes back as the Integer named targetSpeed, and
        // is what onSuccess and onFail report; for example, sendRequest(r, resp, 7) ends in
        // onSuccess(resp, 7).
        requestId = RequestManager.request(requestCode, new RequestManager.RequestCallback() {
            private BaseResponse currentResponse = response;

            @Override
            public void run(Object data) throws AbsException {
                runRequest((Integer) data);
            }

            public void runRequest(Integer targetSpeed) throws AbsException {
                // currentResponse is the caller's response object, and onSuccess receives that
                // same object after send returns.
                NetworkSender.send(request, currentResponse);
            }

            @Override
            public void success(Object data) {
                handleSuccess((Integer) data);
            }

            public void handleSuccess(Integer targetSpeed) {
                if (listener != null) {
                    listener.onSuccess(currentResponse, targetSpeed);
                }
            }

            @Override
            public void fail(Object data, AbsException error) {
                handleFail((Integer) data, error);
            }

            public void handleFail(Integer targetSpeed, AbsException error) {
                if (listener != null) {
                    listener.onFail(targetSpeed);
                }
            }
        });
    }

    /**
     * 取消所有请求
     */
    public void cancelRequest() {
        // The ids stay 0 until a task is started, so these checks skip tasks that were never
        // launched.
        if (requestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(requestId, true);
        }
        if (fallbackRequestId > 0) {
            RequestManager.getInstance().getExecutor().cancelTask(fallbackRequestId, true);
        }
    }

    public void saveFiles(final List<KdFile> files, final String userId) {
        if (fileDao == null) {
            fileDao = new MyFileRecentDao("");
        }
        // Copies each file through toJson into a new KdFile in a new list before the background
        // task, so the write does not use the caller's objects.
        final List<KdFile> newFiles = new ArrayList<KdFile>();
        for (KdFile file : files) {
            newFiles.add(new KdFile(file.toJson()));
        }
        AsyncTaskCompat.executeCompat(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fileDao.saveRecent(newFiles, userId);
                return null;
            }
        }, new Void[0]);
    }

    public void loadFiles(final String userId, final boolean needValidName) {
        if (fileDao == null) {
            fileDao = new MyFileRecentDao("");
        }
        // userId travels as the task data and comes back to run, success and fail as a String.
        fallbackRequestId = RequestManager.request(userId, new RequestManager.RequestCallback() {
            List<KdFile> files = new ArrayList<>();

            @Override
            public void run(Object data) throws AbsException {
                loadRecentFiles((String) data);
            }

            public void loadRecentFiles(String userId) throws AbsException {
                files = fileDao.listRecent(userId);
                // With needValidName set, drops every file whose name fails
                // StringUtils3.isPresentationFile, removing through the iterator so the loop stays
                // valid.
                if (needValidName) {
                    Iterator<KdFile> it = files.iterator();
                    while (it.hasNext()) {
                        KdFile file = it.next();
                        if (!StringUtils3.isPresentationFile(file.getFileName())) {
                            it.remove();
                        }
                    }
                }
            }

            @Override
            public void success(Object data) {
                handleSuccess((String) data);
            }

            public void handleSuccess(String userId) {
                if (listener != null) {
                    listener.onLoaded(files, userId);
                }
            }

            @Override
            public void fail(Object data, AbsException error) {
                handleFail((String) data, error);
            }

            public void handleFail(String userId, AbsException error) {
                if (listener != null) {
                    listener.onLoadFail(userId);
                }
            }
        });
    }
}
