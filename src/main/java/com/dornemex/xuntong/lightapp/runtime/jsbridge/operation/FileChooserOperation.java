/*
 * Backs the web view's file chooser. execute requires a FileChooserCallback dependency, keeps the
 * JS callback open and posts a launch of a GET_CONTENT picker for any MIME type. onActivityResult
 * routes each request code to a handler for picking, camera, cropping or photo filtering. Some
 * handlers launch a follow-up activity, and those return true. Two fields carry state between
 * steps: valueCallback and the image file that camera and crop steps write to and read back. A
 * result goes either to the chooser callback as the Uri of a compressed copy, or to the JS
 * response as base64 JPEG data.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import com.welrirex.imagechoose.util.FilePathResolver;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FileChooserCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * webview里的fileChooser弹窗选项
 */
public class FileChooserOperation extends BaseOperation implements ActivityResultListener {
    /**
     * Set in execute and never null afterwards there. Handlers still null-check it because they
     * can run without execute.
     */
    private FileChooserCallback valueCallback;
    /**
     * The current camera/crop image. onContentPickResult, the older-SDK branch of onCameraCaptured
     * and createImageFile replace it, and the saved-file and camera handlers read it.
     */
    private File file;

    public FileChooserOperation(Activity activity, Object... params) {
        super(activity, params);
    }


    /**
     * Returns true only when the photo filter was launched. With a pending chooser callback, the
     * request stores BitmapUtils.compressImage's output path in run and hands that path's Uri to
     * the callback in success. Without one, the picked file goes through the photo filter instead.
     * An empty path or a non-OK result reports null to the chooser and fails the JS response.
     */
    private boolean onPickImageResult(int resultCode, Intent data) {
        boolean openPhotoFilter = false;
        if (resultCode == Activity.RESULT_OK) {
            final String filePath = FilePathResolver.getPath(mActivity, data.getData());
            if (StringUtils2.isNotEmpty(filePath)) {
                if (null != valueCallback && valueCallback.hasValueCallback()) {

                    RequestManager.request(null, new RequestManager.RequestCallback<String>() {
                        private String resultPath;

                        @Override
                        public void fail(String s, AbsException e) {
                            // The chooser callback still gets null here so the web view is not
                            // left waiting.
                            valueCallback.onReceiveValue(null, null);
                        }

                        @Override
                        public void success(String s) {
                            // A null path gives the chooser callback null so the web view is not
                            // left waiting.
                            if (null != resultPath) {
                                File file = new File(resultPath);
                                valueCallback.onReceiveValue(FileUriUtils.fromFile(file), new Uri[]{FileUriUtils.fromFile(file)});
                            } else {
                                valueCallback.onReceiveValue(null, null);
                            }
                        }

                        @Override
                        public void run(String s) throws AbsException {
                            // The request argument is ignored. The path comes from the enclosing
                            // filePath.
                            resultPath = BitmapUtils.compressImage(filePath);
                        }
                    });
                 } else {
                    openPhotoFilter = true;
                     openPhotoFilter(mActivity, filePath);
                }
            } else {
                if (null != valueCallback) {
                    valueCallback.onReceiveValue(null, null);
                }
                mResponse.onFail("");
            }
        } else {
             if (null != valueCallback) {
                 valueCallback.onReceiveValue(null, null);
             }
             mResponse.onFail("");
        }
        return openPhotoFilter;
    }

    /**
     * Sends a one-item list whose thumb is the file itself, tagged with the rotation read from the
     * file. The filter's result returns as requestCode13 under the same "sl" key.
     */
    private void openPhotoFilter(Activity activity, String filePath) {
        List<ImageUrl> imageUrlList = new ArrayList<ImageUrl>();

        int degree = BitmapUtils.getRotateDegree(filePath);
        ImageUrl imageUrl = new ImageUrl(filePath);
        imageUrl.setThumbUrl(filePath);
        imageUrl.setRotateDegree(degree);
        imageUrlList.add(imageUrl);

        Intent intent = new Intent();
        intent.setClass(activity, PhotoFilterActivity.class);
        intent.putExtra("sl", (Serializable) imageUrlList);
        activity.startActivityForResult(intent, RequestCodes.requestCode13);
    }

    /**
     * Names follow IMG_yyyyMMdd_HHmmss_N.jpg with N from 0 to 99, taking the first name not on
     * disk. If all 100 exist, the loop ends on the _99 file even though it exists. The file is
     * only named here, not created.
     */
    public static File createImageFile() {
        File file = null;
        Date curDate = new Date(System.currentTimeMillis());
        int index = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        while (index < 100) {
            file = new File(FileUtils2.imagesDir,
                    formatter.format(curDate) + "_" + index + ".jpg");
            if (!file.exists()) {
                break;
            }
            index++;

        }
        return file;
    }

    /**
     * The file is scanned into the media store before being used. Then, as with a picked image,
     * the compressed copy goes to the chooser callback, or to the page as base64 when no chooser
     * callback is pending. A non-OK result does nothing.
     */
    private void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            refreshMediaStore(file);

            if (null != file) {
                if (null != valueCallback && valueCallback.hasValueCallback()) {
                    RequestManager.request(null, new RequestManager.RequestCallback<String>() {
                        private String resultPath;

                        @Override
                        public void fail(String s, AbsException e) {
                            valueCallback.onReceiveValue(null, null);
                        }

                        @Override
                        public void success(String s) {
                            if (null != resultPath) {
                                File file = new File(resultPath);
                                valueCallback.onReceiveValue(FileUriUtils.fromFile(file), new Uri[]{FileUriUtils.fromFile(file)});
                            } else {
                                valueCallback.onReceiveValue(null, null);
                            }
                        }

                        @Override
                        public void run(String filePath) throws AbsException {
                            // Reads the field file when run executes, not a value captured at
                            // request time.
                            resultPath = BitmapUtils.compressImage(file.getAbsolutePath());
                        }
                    });
                } else {
                    sendFileAsBase64(file);
                }
            } else {
                if (null != valueCallback) {
                    valueCallback.onReceiveValue(null, null);
                }
                mResponse.onFail("");
            }
        }

    }

    /**
     * The argument is used as the request code. If no activity can handle GET_CONTENT, the
     * exception is swallowed and no result ever arrives.
     */
    private void startFileChooser(int resultCode) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);

        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);

        if (null != i) {
            try {
                mActivity.startActivityForResult(i, resultCode);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    /**
     * Reads back the first filtered image's thumb path and sends that file as base64. An empty
     * path fails the response. A non-OK result or an empty list sends nothing.
     */
    private void onPhotoFilterResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<ImageUrl> resultList = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
            if (null != resultList && resultList.size() > 0) {
                ImageUrl rst = resultList.get(0);
                String rstFilePath = rst.getThumbUrl();
                File rstFile = null;
                if (StringUtils2.isNotEmpty(rstFilePath)) {
                    rstFile = new File(rstFilePath);
                }

                if (rstFile != null) {
                    sendFileAsBase64(rstFile);
                } else {
                    mResponse.onFail("");

                }
            }
        }
    }

    /**
     * Reached after a crop (requestCode06), when file holds the crop output.
     */
    private void onSavedFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (null != file) {
                sendFileAsBase64(file);
            } else {
                mResponse.onFail("");

            }
        } else {
            mResponse.onFail("");

        }
    }

    /**
     * Asks MediaScanUtils to index the path so the new image becomes visible to other apps.
     */
    private void refreshMediaStore(File file) {
        if (null != file) {
            MediaScanUtils.scanMediaFile(mActivity, file.getAbsolutePath());
        }
    }

    /**
     * Runs the image through two compression steps. run writes a compressed copy with BitmapUtils,
     * and success loads that copy as a bitmap and compresses it again with ImageUtils. The result
     * is base64-encoded and answered as {"fileExt":"jpg","fileData":…} via mResponse.succeed. A
     * request failure is ignored, and an exception in success is only logged, so in both cases the
     * page gets no answer.
     */
    private void sendFileAsBase64(final File file) {
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            private String resultPath;

            @Override
            public void fail(String s, AbsException e) {

            }

            @Override
            public void success(String s) {

                try {
                    String fileData = Base64Utils.encode(ImageUtils.compressBitmap(BitmapUtils.loadBitmap(mActivity, resultPath)));
                    JSONObject j = new JSONObject();
                    j.put("fileExt", "jpg");
                    j.put("fileData", fileData);

                    if (null != j) {
                        mResponse.succeed(j);
                    }
                } catch (Exception e) {
                    Logger.error("WebActivity", "toJumpFetchAvatar:" + e.getMessage());
                }
            }

            @Override
            public void run(String filePath) throws AbsException {
                resultPath = BitmapUtils.compressImage(file.getAbsolutePath());
            }
        });
    }

    /**
     * Hands the captured photo to a crop activity whose result returns as requestCode06. On SDK
     * versions above M, the crop reads a FileProvider content Uri and writes to the same file. At
     * M (23) and below, the photo is renamed to "<path>.tmp" and file becomes a fresh name for the
     * output, and the crop reads the .tmp file's Uri. A null file only clears the chooser
     * callback, and a non-OK result does nothing.
     */
    private boolean onCameraCaptured(int resultCode, Intent data) {
        boolean openPhotoFilter = false;
        if (resultCode == Activity.RESULT_OK) {
            if (null != this.file) {
                refreshMediaStore(this.file);

                Intent intent = null;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                	intent = DensityUtils.buildCropIntent(mActivity.getApplicationContext(), this.file, FileProvider
                            .getUriForFile(mActivity, ServerConfig.fileProviderAuthority, this.file), true);
                } else {
                    File oldFile = new File(this.file.getAbsolutePath() + ".tmp");
                    this.file.renameTo(oldFile);
                    this.file = createImageFile();
                    intent = DensityUtils.buildCropIntent(mActivity, this.file, FileUriUtils.fromFile(oldFile), true);
                }
                mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
                openPhotoFilter = true;
            } else {
                if (null != valueCallback) {
                    valueCallback.onReceiveValue(null, null);
                }
            }
        }
        return openPhotoFilter;
    }

    /**
     * Crops the picked content Uri into a newly named file, which onSavedFileResult later sends as
     * base64.
     */
    private boolean onContentPickResult(int resultCode, Intent data) {
        boolean openPhotoFilter = false;
        if (resultCode == Activity.RESULT_OK) {
            file = createImageFile();

            Uri contentUri = data.getData();
            Intent intent = DensityUtils.buildCropIntent(mActivity, file, contentUri, false);

            mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
            openPhotoFilter = true;
        } else {
            mResponse.onFail("");

        }
        return openPhotoFilter;
    }

    @Override
    public void execute(JsRequest jsRequest, JsResponse jsResponse) throws Exception {
        // Only callers that supply a FileChooserCallback can use this operation. Without one, a
        // JsBridgeException is thrown with a localized message.
        valueCallback = (FileChooserCallback) getDependency(FileChooserCallback.class);
        if (valueCallback == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_iwebchromeclientfilechooser));
        }
        JSONObject jsonObject = jsRequest.getParams();
        String type = "all";
        if (null != jsonObject) {
            type = jsonObject.optString("type", type);
        }
        jsResponse.setKeepCallback(true);
        // The picker launch is posted instead of run inline. post is inherited.
        post(new Runnable() {
            @Override
            public void run() {
                startFileChooser(RequestCodes.requestCode36);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when a handler started a follow-up activity: the crop or the photo
        // filter.
        boolean dispatched = false;
        if (requestCode == RequestCodes.requestCode12) {
            onCameraResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode11) {
            dispatched = onCameraCaptured(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode10 || requestCode == RequestCodes.requestCode36) {
            dispatched = onPickImageResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode05) {
            dispatched = onContentPickResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode13) {
            onPhotoFilterResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode06) {
            onSavedFileResult(resultCode, data);
        }

        return dispatched;
    }


}
