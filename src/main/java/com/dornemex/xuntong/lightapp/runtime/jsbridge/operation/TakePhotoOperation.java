/*
 * Takes a photo with the camera and uploads it for a web page. execute creates the camera output
 * file, keeps it in photoFile, and starts the camera with requestCode38 (39963). onActivityResult
 * must follow: it compresses that file on a background thread, uploads it asynchronously behind a
 * loading dialog, and ends the kept callback with success or with the network error message.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.welrirex.imagechoose.util.AppUtils;
import com.welrirex.imagechoose.util.ImageUtils;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.request.PhotoUploadRequest;

import java.io.File;

public class TakePhotoOperation extends BaseOperation implements ActivityResultListener {

    /**
     * Shared between the two methods: execute writes it, and a worker thread started from
     * onActivityResult reads it.
     */
    private File photoFile;

    public TakePhotoOperation(Activity mContext, Object... params) {
        super(mContext, params);
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // The callback stays open until the upload result arrives after onActivityResult.
        this.mResponse.setKeepCallback(true);
        photoFile = ImageUtils.getCameraOutputFile();
        Intent intent = AppUtils.createCameraIntent(mActivity, photoFile);
        try {
            mActivity.startActivityForResult(intent, RequestCodes.requestCode38);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are left untouched for other listeners.
        if (requestCode != RequestCodes.requestCode38) {
            return false;
        }
        // A cancelled or failed capture ends the request with an empty failure message.
        if (resultCode != Activity.RESULT_OK) {
            mResponse.onFail("");
            return false;
        }
        LoadingDialogHelper.getInstance().showDialog(mActivity, "");
        // Compression runs off the calling thread, and the upload is then handed to RequestManager
        // to run asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (photoFile != null) {
                    final String compressImage = BitmapUtils.compressImage(photoFile.getAbsolutePath());
                    PhotoUploadRequest request = new PhotoUploadRequest(new NetworkResponse2.RequestCallback<String>() {
                        @Override
                        protected void onError(NetworkException response) {
                            LoadingDialogHelper.getInstance().dismissDialog();
                            mResponse.onFail(response.getErrorMessage());
                        }

                        @Override
                        protected void onSuccess(String responseData) {
                            //处理返回结果
                            ToastUtils.showShortToast(mActivity, responseData);
                            LoadingDialogHelper.getInstance().dismissDialog();
                            mResponse.succeed(null);
                        }
                    });
                    request.setPhotoPath(compressImage);
                    RequestManager.getInstance().executeAsync(request);
                }
            }
        }).start();


        // Every path in this method returns false, whether or not the result was handled.
        return false;
    }
}
