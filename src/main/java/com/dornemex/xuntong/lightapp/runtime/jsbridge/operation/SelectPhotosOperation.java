/*
 * Lets a light-app JS request pick images and answers with the URLs of the uploaded files. execute
 * starts MultiImageChooseActivity under requestCode32, and onActivityResult collects the chosen
 * paths. Originals are uploaded directly through FileUploadPresenter; otherwise they are first
 * compressed in a RequestManager job and then uploaded. The presenter reports back through
 * onUploadSuccess or onUploadFail, and both close the shared loading dialog and dispatch
 * mResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import android.content.Intent;

import com.hqy.yzj.R;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.appcenter.FileUploadPresenter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.SelectPhotosParams;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description JsObject选择图片
 */
public class SelectPhotosOperation extends BaseOperation implements FileUploadPresenter.UploadView, ActivityResultListener {

    /**
     * Registered with this operation as its view in the constructor, so upload outcomes come back
     * to onUploadSuccess and onUploadFail.
     */
    private FileUploadPresenter imageUploader;

    public SelectPhotosOperation(Activity activity) {
        super(activity);
        imageUploader = new FileUploadPresenter();
        imageUploader.register(this);
    }

    @Override
    public void execute(JsRequest req, JsResponse response) throws Exception {
        JSONObject params = req.getParams();
        // Kept open because the answer is dispatched only after the chooser returns and the upload
        // completes.
        mResponse.setKeepCallback(true);

        if (params == null) {
            response.setSuccess(false);
            response.setError(SystemUtils.getString2(R.string.js_bridge_2));
            // Error code 1 marks missing parameters, and the response is dispatched immediately.
            response.setErrorCode(1);
            response.dispatch();
        } else {
            // The page may cap the selection with maxSelectCount, which defaults to 9. The launch
            // is handed to post instead of being started inline.
            int maxSize = params.optInt("maxSelectCount", 9);
            post(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent();
                    intent.setClass(mActivity, MultiImageChooseActivity.class);
                    intent.putExtra("max", maxSize);
                    mActivity.startActivityForResult(intent, RequestCodes.requestCode32);
                }
            });
        }
    }

    /**
     * Forwards the presenter's message with error code 14402, the same code used for compression
     * and empty-selection failures.
     */
    @Override
    public void onUploadFail(String msg) {
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }

        mResponse.setSuccess(false);
        mResponse.setError(msg);
        mResponse.setErrorCode(14402);
        mResponse.dispatch();
    }

    /**
     * Each file id becomes a URL through ImageLoader.buildFileUrl, and the result is serialized
     * with gson into {"urls":[...]}. If that JSON parse fails, success is still dispatched, with
     * null data.
     */
    @Override
    public void onUploadSuccess(List<String> original, List<String> fielIdList) {
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissDialog();
        }

        SelectPhotosParams.ResponseParams result = new SelectPhotosParams.ResponseParams();

        List<String> fileIdUrls = new ArrayList<>();
        for (String fileId : fielIdList
        ) {
            fileIdUrls.add(ImageLoader.buildFileUrl(fileId, null));
        }

        result.setUrls(fileIdUrls);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(gson.toJson(result));
        } catch (JSONException e) {
            Logger.error("json 格式有错");
        }


        mResponse.setSuccess(true);
        mResponse.setData(jsonObject);
        mResponse.dispatch();
    }

    /**
     * The compression job collects one compressed path per input path into uploadPaths, and on
     * success uploads that list. A failure dismisses the dialog and reports impress_pic_error with
     * code 14402.
     */
    private void uploadImages(List<String> imagePaths) {
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            List<String> uploadPaths = new ArrayList<>();

            @Override
            public void fail(Object tag, AbsException error) {

                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                }

                mResponse.setSuccess(false);
                mResponse.setError(SystemUtils.getString2(R.string.impress_pic_error));
                mResponse.setErrorCode(14402);
                mResponse.dispatch();
            }

            @Override
            public void run(Object tag) throws AbsException {
                for (String path : imagePaths) {
                    uploadPaths.add(BitmapUtils.compressImage(path));
                }
            }

            @Override
            public void success(Object tag) {
                imageUploader.uploadFiles(uploadPaths);
            }
        });
    }


    /**
     * Any result other than RESULT_OK, or any other request code, is answered as a user cancel
     * with code 14401. False is returned on every path.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.requestCode32) {

            List<String> imagePaths = new ArrayList<>();
            boolean isOriginal = data.getExtras().getBoolean("result_original", false);

            // The "result" extra holds MediaItem objects; getData supplies each local image path.
            List<ru.truba.touchgallery.model.MediaItem> list = (List<ru.truba.touchgallery.model.MediaItem>) data.getExtras().get("result");
            for (ru.truba.touchgallery.model.MediaItem item :
                    list) {
                imagePaths.add(item.getData());
            }


            // The loading dialog is shown only if it is not already visible, and it stays up until
            // the upload callbacks dismiss it.
            if (imagePaths != null && imagePaths.size() > 0) {
                if (!LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().showMessage(mActivity, "", true, true);
                }

                // When "original" is chosen, the raw paths are uploaded without compression. The
                // early return skips uploadImages.
                if (isOriginal) {
                    imageUploader.uploadFiles(imagePaths);
                    return false;
                }

                uploadImages(imagePaths);
            } else {
                mResponse.setSuccess(false);
                mResponse.setError(SystemUtils.getString2(R.string.get_file_error));
                mResponse.setErrorCode(14402);
                mResponse.dispatch();
            }
        } else {
            mResponse.setSuccess(false);
            mResponse.setError(SystemUtils.getString2(R.string.user_cancel));
            mResponse.setErrorCode(14401);
            mResponse.dispatch();
        }
        return false;
    }
}
