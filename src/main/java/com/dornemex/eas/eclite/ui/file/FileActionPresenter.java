/*
 * Backs a file screen: it resolves file details, marks document actions, opens a ticketed web
 * preview and downloads a file with pause, resume and stop. openFile picks one of two detail
 * requests by which id the KdFile carries and reports the outcome through
 * FileActionView.onFileReady, with null for any failure. startDownload registers this presenter as
 * the download listener. Its callbacks become Handler messages, so the view methods run on the
 * handler's thread. The view given at construction is shared by all paths.
 */
package com.dornemex.eas.eclite.ui.file;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.FileDetail;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.WebViewExpandActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.openaccess.request.AcquireTicketWithMidRequest;
import com.dornemex.sdk.client.message.preview.PreviewTicketResponse;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.DocFileDetailRequest;
import com.galvonex.request.DownloadFileRequest;
import com.galvonex.request.GenKdFileRequest;
import com.galvonex.request.MarkDocMessageRequest;

import java.util.List;

/**
 * Implements DownloadListener2 to receive progress, success and error from the DownloadFileRequest
 * it starts.
 */
public class FileActionPresenter implements DownloadFileRequest.DownloadListener2 {
    /**
     * Latest download started by startDownload; it is null until then, which makes pause, resume
     * and stop do nothing.
     */
    private DownloadFileRequest  downloader;
    private FileActionView view;

    public FileActionPresenter(FileActionView view) {
        this.view = view;
    }

    /**
     * A fileId wins over a tpFileId, and a tpFileId is used only when the YunPan setting is on. A
     * null file, or a file with neither id, reports null.
     */
    public void openFile(Person person, KdFile file) {
        if (file != null && !StringUtils2.isEmpty(file.getFileId())) {
            downloadFromNetwork(person, file);
        } else if (TeamSettings.isYunPanEnabled() && file != null && !StringUtils2.isEmpty(file.getTpFileId())) {
            downloadTpFile(file);
        } else {
            if (view != null) {
                view.onFileReady(null);
            }
        }
    }

    private void downloadFromNetwork(Person mPerson, KdFile file) {

        DocFileDetailRequest request = new DocFileDetailRequest(new NetworkResponse2.RequestCallback<FileDetail>() {
            @Override
            protected void onError(NetworkException c1) {
                if (view != null) {
                    view.onFileReady(null);
                }
            }

            @Override
            protected void onSuccess(FileDetail detail) {
                handleDetail(detail);
            }

            private void handleDetail(FileDetail detail) {
                if (view != null) {
                    view.onFileReady(detail);
                }
            }
        }, mPerson != null && mPerson.isExtPerson());
        // The owner is the given person's wbUserId, or the file's owner id when no person is
        // passed; an external person also sets the request flag above.
        request.addParameter(UserPrefs.getNetworkId(),
                mPerson != null ? mPerson.wbUserId : file.getOwnerId(), file.getGroupId(), file.getMsgId(), file.getFileId());
        RequestManager.getInstance().executeAsync(request);

    }

    private void downloadTpFile(KdFile file) {
        GenKdFileRequest request = new GenKdFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {

            @Override
            protected void onError(NetworkException c1) {
                if (view != null) {
                    view.onFileReady(null);
                }
            }

            @Override
            protected void onSuccess(List<KdFile> files) {
                if (view != null) {
                    // Only the first generated file's detail is used; a null or empty list reports
                    // null.
                    if (files != null && !files.isEmpty()) {
                        view.onFileReady(files.get(0).getFileDetail());
                    } else {
                        view.onFileReady(null);
                    }

                }
            }
        }, true);
        request.addFileInfo(file);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Fire-and-forget: there is no callback, so the view hears nothing about success or failure.
     */
    public void sendAction(int action, KdFile file) {

        MarkDocMessageRequest request = new MarkDocMessageRequest();
        request.addParameter(UserPrefs.getNetworkId(), UserPrefs.getWbUserId(), file.getGroupId(),
                file.getMsgId(), file.getFileId(), action);
        RequestManager.getInstance().executeAsync(request);
    }


    public void openPreview(KdFile file, final Activity activity) {
        AcquireTicketWithMidRequest request = new AcquireTicketWithMidRequest();
        // The ticket request carries the current user's open_eid and the file's app id and preview
        // URL.
        request.setMid(CurrentUser.get().open_eid);
        request.setAppid(file.getAppId());
        request.setUrlParam(file.getPreviewUrl());
        NetRequestHelper.execute4(activity, request, new PreviewTicketResponse(), new ResultCallback<BaseResponse>() {


            @Override
            public void onResult(BaseResponse previewResponse) {
                openWebView(previewResponse);
            }


            private void openWebView(BaseResponse baseResponse) {
                // The cast holds because execute4 was given a PreviewTicketResponse to fill.
                PreviewTicketResponse response = (PreviewTicketResponse) baseResponse;
                String loginUrl = response.getLoginUrl();
                String titleBgColor = response.getTitleBgColor();
                String extraInfo = response.getExtraInfo();
                String previewUrl = file.getPreviewUrl();
                // The ticket query parameter of loginUrl is copied onto the preview URL; with no
                // loginUrl or no ticket, the URL goes without one.
                if (!TextUtils.isEmpty(loginUrl)) {
                    Uri uri = Uri.parse(loginUrl);
                    String ticket = uri.getQueryParameter("ticket");
                    if (!TextUtils.isEmpty(ticket)) {
                        previewUrl = TextUtils.concat(previewUrl, "&", "ticket", "=", ticket).toString();
                    }
                }
                // Screen width, light-app name and app id are always appended. For example,
                // base?id=9 with ticket t on a screen 1080 wide becomes
                // base?id=9&ticket=t&width=1080&lappName=N&lappKey=K, where N is the file's lapp
                // name and K its app id.
                previewUrl = TextUtils.concat(previewUrl, "&", "width", "=", SystemUtils.DisplayUtils.getScreenSize()[0] + "").toString();
                previewUrl = TextUtils.concat(previewUrl, "&", "lappName", "=", file.getLappName()).toString();
                previewUrl = TextUtils.concat(previewUrl, "&", "lappKey", "=", file.getAppId()).toString();
                WebViewExpandActivity.start(activity, file, previewUrl, titleBgColor, extraInfo);

            }

        });
    }

    // Forwards download callbacks to the view on the main thread.
    private Handler mHander = new Handler() {
        // The what codes match the senders below: 1 from onSuccess2, 2 from onError and 3 from
        // onProgress, with the progress value under PROCESS_KEY; other codes are ignored.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    view.onSuccess();
                    break;
                case 3:
                    Bundle b = msg.getData();
                    // onProgress stored a boxed Integer, which getInt reads back.
                    view.onProgress(b.getInt("PROCESS_KEY"));
                    break;
                case 2:
                    view.onError();
                    break;
            }

        }

        ;
    };

    public void pauseDownLoad() {
        if (downloader != null) {
            downloader.pauseDownLoad();
        }
    }

    public void resumeDownload() {
        if (downloader != null) {
            downloader.resumeDownload();
        }
    }

    @Override
    public void onSuccess2() {
        // Each listener callback posts a message instead of calling the view, which hands the view
        // call to the handler's thread.
        Message msg = mHander.obtainMessage();
        msg.what = 1;
        mHander.sendMessage(msg);
    }

    @Override
    public void onError() {
        Message msg = mHander.obtainMessage();
        msg.what = 2;
        mHander.sendMessage(msg);
    }

    @Override
    public void onProgress(int process) {
        Message msg = mHander.obtainMessage();
        msg.what = 3;
        Bundle b = new Bundle();
        b.putSerializable("PROCESS_KEY", process);
        msg.setData(b);
        mHander.sendMessage(msg);
    }

    public void stopDownload() {
        if (downloader != null) {
            downloader.stopDownload();
        }
    }


    /**
     * prepareDownload runs before the request starts. A new call replaces the stored downloader,
     * so pause, resume and stop then act on the newest download.
     */
    public void startDownload(KdFile fileInfo) {
        view.prepareDownload();
        downloader = new DownloadFileRequest(fileInfo, this);
        RequestManager.getInstance().executeAsync(downloader);
    }


    /**
     * Callbacks for the screen: onFileReady for detail lookups, and the others for the download
     * started by startDownload.
     */
    public interface FileActionView {

        void prepareDownload();

        void onFileReady(FileDetail detail);

        void onProgress(int progress);

        void onSuccess();

        void onError();
    }

}
