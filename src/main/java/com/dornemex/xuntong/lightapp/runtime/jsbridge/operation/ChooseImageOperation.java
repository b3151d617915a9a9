/*
 * Lets a page pick or shoot a photo and return it either to a FileChooserCallback or as base64
 * JSON on the JS response. execute checks for the chooser callback, reads "type" and "needCut",
 * keeps the JS callback open and posts the start of the chooser dialog, camera or gallery, with a
 * request code chosen by needCrop. The resulting activity results come back through
 * onActivityResult and are routed by request code to the handlers. Some handlers start a crop
 * (requestCode06) or photo filter (requestCode13) activity whose result returns through the same
 * method. The field file carries the capture or crop target from the method that starts an
 * activity to the handler that reads its result.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.annotation.SuppressLint;
import com.welrirex.imagechoose.util.FilePathResolver;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.RequestManager.RequestCallback;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.JsBridgeException;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FileChooserCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ChooseImageOperation extends BaseOperation implements ActivityResultListener {

    /**
     * Set in execute, which throws when it is missing, so the handlers and the dialog cancel
     * listener call it without their own check; it gets a null pair whenever picking fails or is
     * cancelled.
     */
    private FileChooserCallback fileChooserCallback;
    /**
     * Written by startCamera, handleTakePhotoResult and handleGalleryPickResult and read by the
     * camera and crop handlers; a second capture started before the first result arrives replaces
     * it.
     */
    private File                file; //保存获取的图片

    // 裁切，默认不裁切
    private boolean             needCrop = false;

    /**
     * 初始化ChooseImageOperation
     * 
     * @param activity
     *            宿主webview的Activity继承实例
     * @param mOperations
     *            光应用Js操作命令
     */
    public ChooseImageOperation(Activity activity, Object... mOperations) {
        super(activity, mOperations);
    }

    /**
     * 处理从相册获取图片的result
     * 
     * @param resultCode
     * @param data
     */
    private boolean handleGalleryResult(int resultCode, Intent data) {
        // Returns true only when PhotoFilterActivity was started, so another result
        // (requestCode13) is still to come; every other branch returns false.
        if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK the picker is expected to put the chosen image's URI in the result
            // intent.
            Uri orignalUri = data.getData();
            final String imgPath = FilePathResolver.getPath(mActivity, orignalUri);
            // A URI that cannot be resolved to a path fails both the chooser callback and the JS
            // response.
            if (!StringUtils2.isNotEmpty(imgPath)) {
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null, null);
                }
                mResponse.onFail("");
                return false;
            }

            // 不需要编辑，直接走后续业务
            if (fileChooserCallback != null && fileChooserCallback.hasValueCallback()) {
                // run computes the compressed path into the anonymous class's own field and
                // success hands it on, so prepare must finish before handleResult reads it. On
                // this path the image goes to the chooser callback, not into mResponse.
                RequestManager.request(null, new RequestCallback<String>() {
                    private String compressedPath;

                    @Override
                    public void run(String param) throws AbsException {
                        prepare(param);
                    }

                    public void prepare(String param) throws AbsException {
                        compressedPath = BitmapUtils.getCompressedPath(imgPath);
                    }

                    public void handleResult(String param) {
                        // If compression yields no path, the value callback gets null.
                        if (compressedPath != null) {
                            File file = new File(compressedPath);
                            fileChooserCallback.onReceiveValue(FileUriUtils.fromFile(file), new Uri[] { FileUriUtils.fromFile(file) });
                        } else {
                            fileChooserCallback.onReceiveValue(null, null);
                        }
                    }

                    @Override
                    public void success(String result) {
                        handleResult(result);
                    }

                    @Override
                    public void fail(String errorCode, AbsException e) {
                        onError(errorCode, e);
                    }

                    // Any failure reported by RequestManager clears the chooser with a null pair.
                    public void onError(String errorCode, AbsException e) {
                        fileChooserCallback.onReceiveValue(null, null);
                    }
                });
            } else {
                // 需要编辑
                startPhotoFilter(mActivity, imgPath);
                // Without a value callback the picked image is first sent through the photo
                // filter; handleFilterResult later turns the edited image into the JSON response.
                return true;
            }
        } else {
            mResponse.onFail("");
        }
        return false;
    }

    /**
     * Wraps the path in a one-element ImageUrl list, with the rotation degree read from the image,
     * under extra "sl"; handleFilterResult reads the same "sl" extra back from the result.
     */
    private void startPhotoFilter(Activity mContext, String path) {
        ArrayList<ImageUrl> imgs = new ArrayList<ImageUrl>();
        int degree = BitmapUtils.getRotateDegree(path);
        ImageUrl iu = new ImageUrl(path);
        iu.setThumbUrl(path);
        iu.setRotateDegree(degree);
        imgs.add(iu);
        Intent intent = new Intent();
        intent.setClass(mContext, PhotoFilterActivity.class);
        intent.putExtra("sl", imgs);
        mContext.startActivityForResult(intent, RequestCodes.requestCode13);
    }

    /**
     * 创建保存照片的File对象
     * 
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static File createImageFile() {
        // create a file to save the image
        Date date = new Date(System.currentTimeMillis());
        // Quoting IMG makes it literal text, so names look like IMG_yyyyMMdd_HHmmss followed by a
        // numeric suffix and ".jpg".
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File image = null;
        // Tries suffixes _0 to _99 for the same second and stops at the first name not on disk; if
        // _0 and _1 exist, _2 is used. If all 100 exist, the loop ends with the _99 name.
        for (int i = 0; i < 100; i++) {
            String s = "_" + i;
            image = new File(FileUtils2.imagesDir, sdf.format(date) + s + ".jpg");
            if (!image.exists()) {
                break;
            }
        }

        return image;
    }

    /**
     * 根据照相的返回结果进行适当处理;
     * 
     * @param resultCode
     * @param data
     */
    private void handleCameraResult(int resultCode, Intent data) {
        // Only RESULT_OK is acted on; onActivityResult reaches this handler only with that code
        // anyway.
        if (resultCode == Activity.RESULT_OK) {
            // The scan runs before the null check below; notifyMediaScanner itself skips a null
            // file.
            notifyMediaScanner(file);

            if (file != null) {
                // With a value callback the compressed copy goes to the chooser; otherwise the
                // full photo is sent back as base64 JSON through sendImageData.
                if (fileChooserCallback != null && fileChooserCallback.hasValueCallback()) {
                    // 不需要编辑，直接走后续业务
                    RequestManager.request(null, new RequestCallback<String>() {
                        private String compressedPath;

                        @Override
                        public void run(String param) throws AbsException {
                            prepare(param);
                        }

                        public void prepare(String param) throws AbsException {
                            compressedPath = BitmapUtils.getCompressedPath(file.getAbsolutePath());
                        }

                        public void handleResult(String param) {
                            if (compressedPath != null) {
                                File file = new File(compressedPath);
                                fileChooserCallback.onReceiveValue(FileUriUtils.fromFile(file), new Uri[] { FileUriUtils.fromFile(file) });
                            } else {
                                fileChooserCallback.onReceiveValue(null, null);
                            }
                        }

                        @Override
                        public void success(String result) {
                            handleResult(result);
                        }

                        @Override
                        public void fail(String errorCode, AbsException e) {
                            onError(errorCode, e);
                        }

                        public void onError(String errorCode, AbsException e) {
                            fileChooserCallback.onReceiveValue(null, null);
                        }
                    });

                } else {
                    sendImageData(file);
                }

            } else {
                // No photo file means nothing can be returned, so both the chooser and the JS
                // response are failed.
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null, null);
                }
                mResponse.onFail("");
            }
        }
    }

    /**
     * 根据从相册或者相机选择显示不同的弹框，并在弹框的回调中进行相应的处理；
     * 
     * @param requestCode
     *            关闭弹框之后跳转到相机或者相册，在onActivityResult中进行回调和区分；
     */
    public void showChooseDialog(final int requestCode) {
        AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
        // Cancelling the dialog without a choice clears the chooser with a null pair and fails the
        // response with the js_bridge_1 text.
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                fileChooserCallback.onReceiveValue(null, null);
                mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_1));
            }
        });
        // Item order matters: onClick treats index 0 as camera and index 1 as gallery.
        final String[] items = new String[] { SystemUtils.getString2(R.string.multexpression_item_camera), SystemUtils.getString2(R.string.contact_choose_picture) };
        build.setTitle(SystemUtils.getString2(R.string.ext_173)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // execute passes requestCode17 when needCrop is false, which sends the
                        // camera to requestCode12 and the gallery to requestCode10. Any other code
                        // (execute passes 0) selects the crop paths requestCode11 and
                        // requestCode05.
                        startCamera(requestCode == RequestCodes.requestCode17 ? RequestCodes.requestCode12 : RequestCodes.requestCode11);
                        break;
                    case 1:
                        startGallery(requestCode == RequestCodes.requestCode17 ? RequestCodes.requestCode10 : RequestCodes.requestCode05);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = build.create();
        dialog.show();
    }

    /** start camera to take photo */
    private void startCamera(int requestCode) {
        // The target file is stored before capture so the requestCode12 and requestCode11 handlers
        // know where the photo was written.
        file = createImageFile();
        DensityUtils.startCameraCapture(mActivity, requestCode, file);
    }

    /** start gallery to pick photo */
    private void startGallery(int requestCode) {
        Intent intent = DensityUtils.createPickImageIntent(mActivity);
        // When no pick intent is returned, nothing is started and no response is sent from here.
        if (intent != null) mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 处理图片编辑后的结果；
     * 
     * @param resultCode
     * @param data
     */
    private void handleFilterResult(int resultCode, Intent data) {
        // Only the first edited image is used, and its thumb URL is taken as the file path; a
        // non-OK result or an empty or missing list sends nothing from this method.
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<ImageUrl> icList = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
            if (icList != null && icList.size() > 0) {

                String path = icList.get(0).getThumbUrl();

                File f = null;
                if (StringUtils2.isNotEmpty(path)) f = new File(path);
                if (f != null) {
                    sendImageData(f);
                } else {
                    mResponse.onFail("");
                }
            }
        }
    }

    /**
     * 处理图片裁剪后的结果；
     * 
     * @param resultCode
     * @param data
     */
    private void handleCropResult(int resultCode, Intent data) {
        // The crop output was written to the file field by the crop intent built in
        // handleTakePhotoResult or handleGalleryPickResult.
        if (Activity.RESULT_OK == resultCode) {
            if (file != null) {
                sendImageData(file);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail("");
        }
    }

    /** add the image to media library */
    private void notifyMediaScanner(final File file) {
        if (file != null) {

            MediaScanUtils.scanMediaFile(mActivity, file.getAbsolutePath());
        }
    }

    /**
     * Compresses the file to a new path, loads that bitmap, compresses it again to bytes and
     * Base64-encodes them. The response succeeds with {"fileExt":"jpg","fileData":...}.
     */
    private void sendImageData(final File file) {
        RequestManager.request(null, new RequestCallback<String>() {
            private String compressedPath;

            @Override
            public void run(String param) throws AbsException {
                prepare(param);
            }

            public void prepare(String param) throws AbsException {
                compressedPath = BitmapUtils.getCompressedPath(file.getAbsolutePath());
            }

            public void handleResult(String param) {
                try {
                    Bitmap bitmap = BitmapUtils.loadBitmap(mActivity, compressedPath);
                    byte[] bytes = ImageUtils.compressBitmap(bitmap);
                    String encodeStr = Base64Utils.encode(bytes);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("fileExt", "jpg");
                    jsonObject.put("fileData", encodeStr);
                    if (jsonObject != null) {
                        mResponse.succeed(jsonObject);
                    }
                } catch (Exception e) {
                    // Load or encode errors are only logged, and onError below is empty, so
                    // neither case sends a response.
                    Logger.error("WebActivity", "toJumpFetchAvatar:" + e.getMessage());
                }

            }

            @Override
            public void success(String result) {
                handleResult(result);
            }

            @Override
            public void fail(String errorCode, AbsException e) {
                onError(errorCode, e);
            }

            public void onError(String errorCode, AbsException e) {
            }
        });
    }

    /**
     * Starts the crop activity on the captured photo and returns true while its requestCode06
     * result is pending; otherwise it returns false.
     */
    private boolean handleTakePhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (this.file != null) {
                notifyMediaScanner(this.file);
                Intent intent = null;
                // Above API level M the crop source is a FileProvider content URI for the same
                // file that is also the crop output.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// Android 7.0文件意图处理
                    intent = DensityUtils.buildCropIntent(mActivity.getApplicationContext(), this.file, FileProvider.getUriForFile(mActivity, ServerConfig.fileProviderAuthority, this.file),
                            true);
                } else {
                    // 原文件另存为临时文件
                    File tempFile = new File(this.file.getAbsolutePath() + ".tmp");
                    this.file.renameTo(tempFile);

                    // 实际返回的file
                    this.file = createImageFile();
                    intent = DensityUtils.buildCropIntent(mActivity, this.file, FileUriUtils.fromFile(tempFile), true);
                }
                mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
                return true;
            } else if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null, null);

            }
        }
        return false;
    }

    /**
     * A new output file is created for the crop and the picked URI is its source. The last
     * argument is false here and true on the camera path.
     */
    private boolean handleGalleryPickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            this.file = createImageFile();
            Uri fileUri = data.getData();
            Intent intent = DensityUtils.buildCropIntent(mActivity, this.file, fileUri, false);
            mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
            return true;
        } else {
            mResponse.onFail("");
        }
        return false;
    }

    @Override
    public void execute(final JsRequest request, JsResponse response) throws Exception {
        // The chooser callback is a required host dependency; without it the call fails before any
        // UI is shown.
        fileChooserCallback = getDependency(FileChooserCallback.class);
        if (fileChooserCallback == null) {
            throw new JsBridgeException(SystemUtils.getString2(R.string.not_support_use_by_iwebchromeclientfilechooser));
        }

        JSONObject params = request.getParams();
        String type;
        // Without params, type is "all" and needCrop keeps its current field value, false unless
        // an earlier call on this instance set it.
        if (params == null) {
            type = "all";
        } else {
            type = params.optString("type", "all");
            needCrop = params.optBoolean("needCut", false);
        }
        // The callback is kept open because the answer arrives later through onActivityResult.
        response.setKeepCallback(true);
        final String typeValue = type;
        // Starting dialogs and activities runs inside post. Any type other than "camera" or
        // "photo", compared case-insensitively, falls back to the chooser dialog.
        post(new Runnable() {

            @Override
            public void run() {
                if ("all".equalsIgnoreCase(typeValue)) {
                    showChooseDialog(!needCrop ? RequestCodes.requestCode17 : 0);
                } else if ("camera".equalsIgnoreCase(typeValue)) {
                    startCamera(needCrop ? RequestCodes.requestCode11 : RequestCodes.requestCode12);
                } else if ("photo".equalsIgnoreCase(typeValue)) {
                    startGallery(needCrop ? RequestCodes.requestCode05 : RequestCodes.requestCode10);
                } else {
                    showChooseDialog(!needCrop ? RequestCodes.requestCode17 : 0);
                }
            }

        });

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results reach the per-code handlers, so their non-OK branches don't run from
        // here. A cancel fails the response with js_bridge_1, and other result codes are ignored.
        if (resultCode == mActivity.RESULT_OK) {
            if (requestCode == RequestCodes.requestCode12) {
                handleCameraResult(resultCode, data);
            } else if (requestCode == RequestCodes.requestCode11) {// 拍照后获得原照片，裁剪
                // The value returned is true only from handlers that have just started a crop or
                // filter activity.
                return handleTakePhotoResult(resultCode, data);
            } else if (requestCode == RequestCodes.requestCode10) {
                return handleGalleryResult(resultCode, data);
            } else if (requestCode == RequestCodes.requestCode05) {// 获取原照片，裁剪
                return handleGalleryPickResult(resultCode, data);
            } else if (requestCode == RequestCodes.requestCode13) {
                handleFilterResult(resultCode, data);
            } else if (requestCode == RequestCodes.requestCode06) { // 裁剪完成后生产
                handleCropResult(resultCode, data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_1));
        }
        return false;
    }

}
