/*
 * Records a video with the camera for the page and returns its local id, duration, size and
 * thumbnail name. handleData registers the operation for activity results and then opens the
 * camera on the UI thread. onActivityResult picks out the recorder's result by request code. It
 * reads the video path, then submits a background ActionCallback that writes a JPEG thumbnail next
 * to the video, showing a loading dialog until that job succeeds or fails. Every branch that
 * handles the recorder's result removes the listener, so each request is matched once.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.hqy.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.task.ActionCallback;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.UrlListProvider;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.JsBridgeOperation;
import org.apache.commons.io.FilenameUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.camera.CameraLauncher;
import com.galvonex.request.IProguardKeeper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制视频
 */
public class VideoRecord extends JsBridgeOperation implements UrlListProvider, ActivityResultListener {

    /**
     * The request code passed to the camera and checked in onActivityResult to tell this
     * recorder's result from others.
     */
    private static int recordRequestCode = 1001;

    /**
     * 权限错误码
     */
    private final int permissionErrorCode = 100;
    /**
     * 权限错误信息
     */
    private final String permissionErrorMessage = "权限错误";

    /**
     * 摄像头错误
     */
    private final int cameraErrorCode = 101;
    /**
     * 摄像头错误信息
     */
    private final String cameraErrorMessage = "无法录视频";

    /**
     * 录视频失败错误码
     */
    private final int recordFailCode = 200;
    /**
     * 录视频失败错误提示信息
     */
    private final String recordFailMessage = "录视频失败，请重试";
    /**
     * Shown before the thumbnail job is submitted and dismissed in both onSuccess and onErrorData.
     */
    private LoadingDialog progressDialog;

    /**
     * The listener is added before the camera is launched so the result cannot arrive before
     * registration.
     */
    @Override
    protected void handleData(IProguardKeeper params) {
        //注册结果回调
        mActivityResultModel.addListener(this);
        //录视频提示，需要在主线程进行
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraLauncher.takeVideoNoPath(mActivity, recordRequestCode);
            }
        });

    }

    @Override
    public String[] getUrlList() {
        return new String[]{
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA,
        };
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results with other request codes leave the listener in place and return false.
        if (requestCode != recordRequestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {

            // A missing intent or a missing path extra counts as a failed recording; the listener
            // is removed before returning.
            String videoPath = intent == null ? null : intent.getStringExtra("intent_the_path_of_video");
            if (videoPath == null) {
                onFail(recordFailCode, recordFailMessage);
                mActivityResultModel.removeListener(this);
                return false;
            }

            progressDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
            progressDialog.show();

            // Duration comes from the recorder's extra and defaults to 0 when absent.
            final int duration = intent.getIntExtra("intent_the_time_of_video", 0);

            final StatusAttachment attachment = new StatusAttachment(videoPath);
            //视频文件大小
            attachment.setSize(new File(videoPath).length());
            attachment.setType(StatusAttachment.AttachmentType.VIDEO);

            // runTask writes the thumbnail and sets its URL on the attachment; any AbsException it
            // throws sends control to onErrorData instead of onSuccess.
            RequestManager.getInstance().getExecutor().submit(new ActionCallback<StatusAttachment>(attachment) {
                @Override
                public void onSuccess(int id, StatusAttachment c) {

                    progressDialog.dismiss();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Only the last path segment is sent, so the page receives file names and
                        // not full paths.
                        jsonObject.put("localId", FilenameUtils.getName(c.getOriginalUrl()));
                        jsonObject.put("duration", duration);
                        jsonObject.put("size", c.getSize());
                        jsonObject.put("thumbnailId", FilenameUtils.getName(c.getThumbUrl()));
                        callbackSuccess(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(recordFailCode, recordFailMessage);
                    }

                }

                @Override
                public void onErrorData(int id, StatusAttachment c, AbsException exception) {
                    progressDialog.dismiss();
                    ToastUtils.showToastRes(mActivity, R.string.video_processing_failed, 1);
                    onFail(recordFailCode, recordFailMessage);
                }

                @Override
                public void runTask(StatusAttachment c, Context context) throws AbsException {
                    FileOutputStream fout = null;
                    //生成缩略图
                    final Bitmap bitmap = BitmapUtils.createVideoThumbnail(c.getOriginalUrl(),
                            1);
                    if (bitmap != null) {
                        // The thumbnail sits beside the video with ".mp4" swapped for ".jpg", e.g.
                        // /v/a.mp4 gives /v/a.jpg.
                        String thumbPath = c.getOriginalUrl().replace(".mp4", ".jpg");
                        c.setThumbUrl(thumbPath);

                        try {
                            fout = new FileOutputStream(new File(thumbPath));
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                            fout.close();
                        } catch (Exception e) {
                            // Any write error is wrapped as AbsException so it reaches
                            // onErrorData; the finally block frees the bitmap on both paths.
                            throw new AbsException(e);
                        } finally {
                            bitmap.recycle();
                        }
                    } else {
                        // No thumbnail also counts as a processing failure, so the page receives
                        // error 200.
                        throw new AbsException("createVideoThumbnail fail!");
                    }
                }
            }, mActivity);
            // Removed as soon as the job is submitted; the job's callbacks still answer the page
            // through this operation.
            mActivityResultModel.removeListener(this);
        } else {
            // Only RESULT_CANCELED produces a failure callback; any other non-OK code just removes
            // the listener.
            if (resultCode == Activity.RESULT_CANCELED) {
                //无录制权限时返回权限错误
                if (intent != null && intent.hasExtra("error_code") && intent.getStringExtra("error_code").equals("no_permission")) {
                    onFail(permissionErrorCode, permissionErrorMessage);
                } else {
                    onFail(recordFailCode, recordFailMessage);
                }
            }
            mActivityResultModel.removeListener(this);
        }
        return false;
    }
}
