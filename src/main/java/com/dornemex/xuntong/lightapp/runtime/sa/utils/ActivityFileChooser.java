/*
 * Lets a web page pick an image or file through native Android screens and returns the outcome to
 * a FileChooserCallback. showImageSourceDialog, showFileSourceDialog or startVideoCapture must run
 * first: they store the activity and callback that onActivityResult needs. A dialog choice then
 * opens the camera, the multi-image picker or the system file picker under a request code offset
 * by 200. onActivityResult sends each returned code to a handler, and camera and gallery results
 * may chain into a crop or photo-filter screen whose result returns through the same method. The
 * file field carries the camera or crop output path between these steps, and results end as a Uri
 * delivery, a Base64 encoding pass or a (null, null) callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.Manifest;
import com.welrirex.imagechoose.util.FilePathResolver;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.context.FileChooserCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.bluetooth.PermissionManager;
import com.dornemex.xuntong.lightapp.runtime.jsbridge.operation.RequestCodes;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 活动文件选择<br>
 */
public class ActivityFileChooser implements ActivityResultListener {
    /**
     * Each request code is the matching RequestCodes value plus 200, and onActivityResult compares
     * returned codes against these values; cameraKind is also compared with the javaToJsCode given
     * to the dialogs to choose the no-crop "FromKind" codes.
     */
    public final static int cameraKind = 200 + RequestCodes.CAMERA_KIND;
    private static final int cameraRequest = 200 + RequestCodes.CAMERA;
    private static final int cameraRequestFromKind = 200 + RequestCodes.CAMERA_FROM_KIND;
    private static final int pickRequest = 200 + RequestCodes.PICK;
    private static final int pickRequestFromKind = 200 + RequestCodes.PICK_FROM_KIND;
    public final static int cropRequest = 200 + RequestCodes.CROP;
    private static final int cropCameraRequest = 200 + RequestCodes.CROP_CAMERA;
    private static final int fileRequest = 200 + RequestCodes.FILE;
    public final static int genericRequest = 200 + RequestCodes.GENERIC;
    /**
     * Path of the camera capture or crop output, written by launchCamera, handleGalleryResult and
     * handleCameraCapture and read when a later result arrives, so it must keep its value between
     * launch and result.
     */
    private File file;
    /**
     * Set by each show or start method; onActivityResult does nothing until both the activity and
     * the callback are non-null.
     */
    private Activity mActivity;
    private FileChooserCallback callback;

    /**
     * 处理多图选择结果<br>
     */
    private boolean handleMultiImageResult(int resultCode, Intent data) {
        // Reached for pickRequestFromKind. Returns true only when the picker sent no images, after
        // reporting (null, null); every other path returns false.
        if (resultCode == Activity.RESULT_OK) {
            boolean isTakePhoto = data.getExtras().getBoolean("result_original");
            // The picker returns MediaItem objects under "result", and each item's getData() is
            // treated as a file path.
            List<ru.truba.touchgallery.model.MediaItem> imagePathList = (List<ru.truba.touchgallery.model.MediaItem>) data.getExtras().get("result");
            if (imagePathList == null || imagePathList.size() == 0) {
                callback.onReceiveValue(null, null);
                return true;
            }
            // Every selected path becomes a file Uri, so the callback receives all selections in
            // their list order.
            List<Uri> uriList = new ArrayList<Uri>();
            for (ru.truba.touchgallery.model.MediaItem item : imagePathList) {
                uriList.add(FileUriUtils.fromFile(new File(item.getData())));
            }
            Uri[] uris = new Uri[uriList.size()];
            uriList.toArray(uris);
            // With a value callback all Uris go back at once; otherwise only the first image
            // continues to the photo filter.
            if (callback != null && callback.hasValueCallback()) {
                callback.onReceiveValue(null, uris);
            } else {
                // Both strings start as the first item's path; when they match, oldUrl becomes the
                // compressed copy from BitmapUtils.compressImage. The "result_original" flag then
                // keeps the untouched path when true and the compressed one when false.
                String url = imagePathList.get(0).getData();
                String oldUrl = imagePathList.get(0).getData();
                if (url.equals(oldUrl)) {
                    oldUrl = BitmapUtils.compressImage(oldUrl);
                }
                url = (isTakePhoto) ? url : oldUrl;
                openPhotoFilter(mActivity, url);
            }
        }
        return false;
    }

    /**
     * 打开图片编辑页面
     */
    private void openPhotoFilter(Activity context, String url) {
        // Wraps the single path in an ImageUrl with the rotation from BitmapUtils.getRotateDegree
        // and passes it under "sl"; the edited result returns with cropRequest and
        // handleCropResult reads the same "sl" key.
        ArrayList<Object> list = new ArrayList<>();
        int rotateDegree = BitmapUtils.getRotateDegree(url);
        ImageUrl imageUrl = new ImageUrl(url);
        imageUrl.setThumbUrl(url);
        imageUrl.setRotateDegree(rotateDegree);
        list.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(context, PhotoFilterActivity.class);
        intent.putExtra("sl", list);
        context.startActivityForResult(intent, ActivityFileChooser.cropRequest);
    }

    /**
     * 处理文件选择<br>
     */
    private void handleFileResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Turns the picker's content Uri into a filesystem path; an empty result ends the
            // method without calling the callback.
            final String realFilePath = FilePathResolver.getPath(mActivity,
                    data.getData());
            if (StringUtils2.isNotEmpty(realFilePath)) {
                final String pickedPath = realFilePath;
                // With a value callback the path goes back as a Uri through RequestManager;
                // without one, the picked file is opened in the photo filter like an image.
                if (callback != null && callback.hasValueCallback()) {
                    // In this callback run only forwards to prepare, which copies the path into
                    // filePath; success calls deliverResult, which sends one file Uri as both the
                    // single value and a one-element array, and fail reports (null, null).
                    RequestManager.request(null, new RequestManager.RequestCallback<String>() {

                        private String filePath;

                        public void prepare(String param) throws AbsException {
                            filePath = pickedPath;
                        }

                        @Override
                        public void success(String result) {
                            deliverResult(result);
                        }

                        @Override
                        public void fail(String tag, AbsException exception) {
                            onFailure(tag, exception);
                        }

                        @Override
                        public void run(String param) throws AbsException {
                            prepare(param);
                        }

                        public void deliverResult(String param) {
                            if (filePath != null) {
                                File outputFile = new File(filePath);
                                Uri filePathUri = FileUriUtils.fromFile(outputFile);
                                if (callback != null) {
                                    callback.onReceiveValue(filePathUri, new Uri[]{filePathUri});
                                }
                            }
                        }

                        public void onFailure(String tag, AbsException exception) {
                            if (callback != null) {
                                callback.onReceiveValue(null, null);
                            }
                        }
                    });
                } else {
                    openPhotoFilter(mActivity, pickedPath);
                }
            }
        } else if (callback != null) {
            callback.onReceiveValue(null, null);
        }
    }

    /**
     * 处理相机拍照<br>
     */
    private void handleCameraResult(int resultCode, Intent data) {
        // Reached for cameraRequestFromKind, the camera path that skips cropping; the capture is
        // passed to the media scanner and the gallery before it is delivered.
        if (resultCode == Activity.RESULT_OK) {
            notifyMediaScanner(file);
            if (file != null && file.exists() && file.isFile()) {
                GalleryUtil.addImage(mActivity, file.getAbsolutePath());
            }
            if (file != null) {
                if (callback != null && callback.hasValueCallback()) {
                    // Here prepare replaces filePath with a compressed copy of the capture, so the
                    // Uri delivered on success points at that copy rather than the original; a
                    // null compressed path delivers nothing.
                    RequestManager.request(null, new RequestManager.RequestCallback<String>() {

                        private String filePath;

                        public void prepare(String param) throws AbsException {
                            filePath = BitmapUtils.compressImage(file.getAbsolutePath());
                        }

                        @Override
                        public void success(String result) {
                            deliverResult(result);
                        }

                        @Override
                        public void fail(String tag, AbsException exception) {
                            onFailure(tag, exception);
                        }

                        @Override
                        public void run(String param) throws AbsException {
                            prepare(param);
                        }

                        public void deliverResult(String param) {

                            if (filePath != null) {
                                File outputFile = new File(filePath);
                                Uri filePathUri = FileUriUtils.fromFile(outputFile);
                                if (callback != null) {
                                    callback.onReceiveValue(filePathUri, new Uri[]{filePathUri});
                                }
                            }
                        }

                        public void onFailure(String tag, AbsException exception) {
                            if (callback != null) {
                                callback.onReceiveValue(null, null);
                            }
                        }
                    });
                } else {
                    // Without a value callback the capture goes through the Base64 path instead.
                    sendFileAsBase64(file);
                }
            } else {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }
        }
    }

    private void launchCamera(int javaToJsCode) {
        // The output file is named by System.nanoTime() and stored in the field before the camera
        // starts, because the result handlers read file when the camera returns; javaToJsCode is
        // the request code that result will carry.
        file = new File(FileUtils2.imagesDir, System.nanoTime() + ".jpg");
        DensityUtils.startCameraCapture(mActivity, javaToJsCode, file);
    }

    private void launchFilePicker(int fileRequest) {
        // Any MIME type is accepted and CATEGORY_OPENABLE limits results to Uris that
        // ContentResolver.openInputStream can open; the fileRequest parameter shadows the field of
        // the same name.
        Intent filePicIntent = new Intent(Intent.ACTION_GET_CONTENT);
        filePicIntent.setType("*/*");
        filePicIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // 此处需要确认此Activity存在的
        try {
            if (filePicIntent != null) {
                mActivity.startActivityForResult(filePicIntent, fileRequest);
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    private void launchImagePicker(int pickRequest) {
        // Results return with the given code: the "FromKind" code leads to handleMultiImageResult
        // and the plain one to handleGalleryResult.
        Intent pickPhoto = new Intent();
        // 标记此次打开相册来自于js
        pickPhoto.putExtra("extra_from_js", true);
        pickPhoto.setClass(mActivity, MultiImageChooseActivity.class);
        mActivity.startActivityForResult(pickPhoto, pickRequest);
    }

    /**
     * 处理图片裁切<br>
     */
    private void handleCropResult(int resultCode, Intent data) {

        // read new photo
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // PhotoFilterActivity returns the edited list under the same "sl" key used by
        // openPhotoFilter; only the first ImageUrl's thumb URL is used, and a missing or empty
        // list ends without a callback.
        ArrayList<Object> imagePathList = (ArrayList<Object>) data.getSerializableExtra("sl");
        if (null != imagePathList && imagePathList.size() > 0) {
            final String thumbUrl = ((ImageUrl) imagePathList.get(0)).getThumbUrl();
            // This local file shadows the field, so the shared capture path is left unchanged.
            File file = null;
            if (StringUtils2.isNotEmpty(thumbUrl)) {
                file = new File(thumbUrl);
            }
            if (file != null) {
                sendFileAsBase64(file);
            } else {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }
        }
    }

    /**
     * 处理图片裁切后相机<br>
     */
    private void handleCropCameraResult(int resultCode, Intent data) {
        // read new photo
        if (resultCode == Activity.RESULT_OK) {
            // Here file is the crop output chosen by handleGalleryResult or handleCameraCapture
            // before the crop screen started.
            if (null != file) {
                sendFileAsBase64(file);
            } else {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }

        } else {
            if (callback != null) {
                callback.onReceiveValue(null, null);
            }
        }
    }

    /**
     * 刷新媒体扫描器<br>
     */
    private void notifyMediaScanner(File file) {
        // A null file is ignored so callers can pass the field without checking it first.
        if (file == null) {
            return;
        }
        MediaScanUtils.scanMediaFile(mActivity, file.getAbsolutePath());
    }

    /**
     * 将图片文件编码为Base64<br>
     */
    private void sendFileAsBase64(File file) {
        // prepare runs processImage before deliverResult; deliverResult builds a JSON object with
        // fileExt and fileData and on error logs and reports nulls to the callback.
        RequestManager.request(null, new RequestManager.RequestCallback<String>() {
            private String filePath;

            // run forwards to prepare, which replaces the source path with the path returned by
            // BitmapUtils.compressImage; deliverResult then works on that compressed file.
            public void prepare(String param) throws AbsException {
                filePath = BitmapUtils.compressImage(file.getAbsolutePath());
            }

            @Override
            public void success(String result) {
                deliverResult(result);
            }

            @Override
            public void fail(String tag, AbsException exception) {
                onFailure(tag, exception);
            }

            @Override
            public void run(String param) throws AbsException {
                prepare(param);
            }

            public void deliverResult(String param) {
                try {
                    // The bitmap is loaded from the compressed path and compressed again by
                    // ImageUtils.compressBitmap, and those bytes are what get Base64-encoded into
                    // fileData.
                    Bitmap bitmap = BitmapUtils.loadBitmap(mActivity, filePath);
                    // Base64编码
                    String finalValue = Base64Utils
                            .encode(ImageUtils.compressBitmap(bitmap));
                    JSONObject result = new JSONObject();
                    result.put("fileExt", "jpg");
                    result.put("fileData", finalValue);
                } catch (Exception e) {
                    Logger.error("WebActivity", "toJumpFetchAvatar:"
                            + e.getMessage());
                    if (callback != null) {
                        callback.onReceiveValue(null, null);
                    }
                }
            }

            public void onFailure(String tag, AbsException exception) {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }
        });
    }

    /**
     * 显示图片来源对话框<br>
     */
    public void showImageSourceDialog(Activity context, final int javaToJsCode, final FileChooserCallback callback) {
        // Both fields are replaced on every call, so a chooser result still pending from an
        // earlier call is reported to this newer callback.
        this.mActivity = context;
        this.callback = callback;
        AlertDialog.Builder sourceSelect = new AlertDialog.Builder(context);
        // Dismissing the dialog without a choice reports (null, null) to the callback passed to
        // this call.
        sourceSelect.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }
        });
        final String cameraString = SystemUtils.getString2(R.string.multexpression_item_camera);
        final String choosePictureString = SystemUtils.getString2(R.string.contact_choose_picture);
        String[] items = {cameraString, choosePictureString};
        sourceSelect.setTitle(SystemUtils.getString2(R.string.ext_173)).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0 for camera and 1 for pictures. Example: with javaToJsCode
                        // equal to cameraKind, the camera choice uses cameraRequestFromKind and
                        // its result goes to handleCameraResult with no crop; any other code uses
                        // cameraRequest, which leads to handleCameraCapture and a crop screen.
                        switch (which) {
                            case 0:
                                launchCamera(javaToJsCode == cameraKind ? cameraRequestFromKind : cameraRequest);
                                break;
                            case 1:
                                launchImagePicker(javaToJsCode == cameraKind ? pickRequestFromKind
                                        : pickRequest);
                                break;
                        }
                    }
                });
        sourceSelect.create().show();
    }

    // 小视频录制片的
    public void startVideoCapture(final Activity context, final boolean videoCameraInvertible, final int requestCode, FileChooserCallback callback) {
        // Unlike the dialogs, the caller's requestCode is used without the 200 offset; on
        // RESULT_OK, onActivityResult answers (null, null) unless that value equals one of the
        // constants above.
        this.mActivity = context;
        this.callback = callback;
        // The capture intent starts only after both CAMERA and RECORD_AUDIO are granted.
        PermissionManager.getInstance().requestPermissions2(context, requestCode, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // EXTRA_VIDEO_QUALITY 1 asks the recorder for high quality; the camera-facing
                    // extra is not part of the MediaStore API, so its effect depends on the camera
                    // app.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (videoCameraInvertible)
                        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                    context.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    public void showFileSourceDialog(Activity context, final int javaToJsCode, final FileChooserCallback callback) {
        this.mActivity = context;
        this.callback = callback;
        android.app.AlertDialog.Builder sourceSelect = new android.app.AlertDialog.Builder(context);
        sourceSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // This listener reads the field rather than the parameter, so it reports to
                // whichever callback is stored when the dialog is cancelled.
                if (ActivityFileChooser.this.callback != null) {
                    ActivityFileChooser.this.callback.onReceiveValue(null, null);
                }
            }
        });
        final String cameraString = CursorUtils.getString(R.string.multexpression_item_camera);
        final String choosePictureString = CursorUtils.getString(R.string.contact_choose_picture);
        final String selectFileString = CursorUtils.getString(R.string.myfile_select_file);
        String[] items = {cameraString, choosePictureString,
                selectFileString};
        sourceSelect.setTitle(CursorUtils.getString(R.string.ext_173)).setItems(
                items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same choices as the image dialog, plus a third item that opens the
                        // system file picker with fileRequest.
                        switch (which) {
                            case 0:
                                launchCamera(javaToJsCode == cameraKind ? cameraRequestFromKind : cameraRequest);
                                break;
                            case 1:
                                launchImagePicker(javaToJsCode == cameraKind ? pickRequestFromKind
                                        : pickRequest);
                                break;
                            case 2:
                                launchFilePicker(fileRequest);
                                break;
                        }
                    }
                });
        sourceSelect.create().show();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reaches the handlers; RESULT_CANCELED reports (null, null), and any other
        // result code is ignored.
        if (mActivity != null && callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                // The "FromKind" codes skip cropping, while cameraRequest and pickRequest start a
                // crop whose result returns as cropCameraRequest. Only the camera-capture,
                // multi-image and gallery handlers supply the returned boolean; the other branches
                // return false.
                if (requestCode == cameraRequestFromKind) {
                    handleCameraResult(resultCode, data);
                } else if (requestCode == cameraRequest) {
                    return handleCameraCapture(resultCode, data);
                } else if (requestCode == pickRequestFromKind) {
                    return handleMultiImageResult(resultCode, data);
                } else if (requestCode == pickRequest) {
                    return handleGalleryResult(resultCode, data);
                } else if (requestCode == cropRequest) {
                    handleCropResult(resultCode, data);
                } else if (requestCode == cropCameraRequest) {
                    handleCropCameraResult(resultCode, data);
                } else if (requestCode == fileRequest) {
                    handleFileResult(resultCode, data);
                } else if (requestCode == genericRequest) {
                    // A genericRequest result gives back its data Uri as both the single value and
                    // a one-element array; missing data gives (null, null).
                    final Uri result = data == null ? null : data.getData();
                    final Uri[] uris = result == null ? null : new Uri[]{result};
                    if (callback != null) {
                        callback.onReceiveValue(result, uris);
                    }
                } else {
                    // Unknown request codes still answer the callback with (null, null).
                    if (callback != null) {
                        callback.onReceiveValue(null, null);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (callback != null) {
                    callback.onReceiveValue(null, null);
                }
            }
        }
        return false;
    }

    private boolean handleGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // crop picked photo
            file = createImageFile();
            Uri uri = data.getData();    // 相册
            Intent intent = DensityUtils.buildCropIntent(
                    mActivity, file,  // 裁剪后输出文件
                    uri,          // 图片源路径
                    false);
            mActivity.startActivityForResult(intent, cropCameraRequest);
            return true;
        } else if (callback != null) {
            callback.onReceiveValue(null, null);
        }
        return false;
    }

    /**
     * 处理相机拍照,并进行裁切<br>
     */
    private boolean handleCameraCapture(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A null file means no capture path was stored, and the callback then gets (null,
            // null).
            if (null != file) {
                // 刷新媒体库
                notifyMediaScanner(file);
                Intent intent;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    File tmpFile = file;
                    Uri uri = FileProvider.getUriForFile(mActivity, ServerConfig.fileProviderAuthority, file);
                    intent = DensityUtils.buildCropIntent(mActivity.getApplicationContext(), tmpFile, uri, true);
                } else {
                    // Before API 24 the capture is renamed to "<path>.tmp" and file points at a
                    // new createImageFile path, so the crop reads the tmp copy and writes a
                    // separate output.
                    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                    file.renameTo(tmpFile);    // 将源文件重命名
                    file = createImageFile(); // 创建裁剪输出文件
                    Uri uri =  FileUriUtils.fromFile(tmpFile);
                    intent = DensityUtils.buildCropIntent(mActivity, file,  // 裁剪后输出文件
                            uri,          // 图片源路径
                            true);
                }
                mActivity.startActivityForResult(intent, cropCameraRequest);
                return true;
            }
            if (callback != null) {
                callback.onReceiveValue(null, null);
            }
        }
        return false;
    }

    public File createImageFile() {
        // Builds names "IMG_yyyyMMdd_HHmmss_N.jpg" in FileUtils2.imagesDir from one timestamp,
        // trying N from 0 to 99 and keeping the first name not on disk. Example: if _0 and _1
        // exist, _2 is returned. If all 100 exist, the loop ends on the _99 name, which already
        // exists. The file itself is not created.
        File image = null;
        final Date present = new Date(System.currentTimeMillis());
        final SimpleDateFormat FORMATTER = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");

        for (int suffixIndex = 0; suffixIndex < 100; suffixIndex++) {
            final String suffix = "_" + suffixIndex;
            image = new File(FileUtils2.imagesDir, FORMATTER.format(present) + suffix
                    + ".jpg");
            if (!image.exists()) {
                break;
            }
        }
        return image;
    }
}
