/*
 * Lets a light-app page pick an image from the camera or the gallery, crop it, and receive it back
 * as base64 JPEG data. execute shows a chooser dialog whose choice starts the camera or the
 * gallery. onActivityResult routes each returned request code to a handler, and the handler chains
 * into a crop started with requestCode06 and then into uploadAvatar. The field file is shared
 * state across these steps: it is assigned before the camera or crop starts and read when the
 * result returns, so each step relies on the previous one having set it. uploadAvatar runs through
 * RequestManager, where run computes a compressed path and success encodes it and replies through
 * mResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.ui.util.Base64Utils;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/*
    * 轻应用网页中从相机或者图库选择图片并上传
    * */
public class ImagePickOperation extends BaseOperation implements ActivityResultListener {

    /**
     * Holds the output path of the most recent capture or crop; every createImageFile call in the
     * flow replaces it.
     */
    private File file;

    public ImagePickOperation(Activity mActivity, Object... params) {
        super(mActivity, params);
    }

    //创建一个不重名的图片文件
    private File createImageFile() {
        File img = null;
        // The timestamp has one-second resolution, so a counter suffix tells apart files created
        // within the same second.
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text, giving names such as IMG_yyyyMMdd_HHmmss_0.jpg, then
        // _1 if that file exists, and so on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        // Suffixes _0 to _99 are tried in order; if all of them exist, the loop ends and the
        // existing _99 file is returned.
        for (int i = 0; i < 100; i++) {
            String number = "_" + i;
            img = new File(FileUtils2.imagesDir, dateFormat.format(date) + number + ".jpg");
            if (!img.exists()) break;
        }
        return img;
    }

    //执行webview的请求方法
    @Override
    public void execute(final JsRequest request, final JsResponse jsResponse) throws Exception {
        // execute returns as soon as the dialog is scheduled, and the page's reply comes later
        // from the onActivityResult handlers.
        jsResponse.setKeepCallback(true);
        post(new Runnable() {
            @Override
            public void run() {
                // Because requestCode18 is not requestCode17, the dialog maps the camera choice to
                // requestCode11 and the gallery choice to requestCode05.
                showPickDialog(RequestCodes.requestCode18);
            }
        });
    }

    private void showPickDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final String[] items = new String[]{SystemUtils.getString2(R.string.multexpression_item_camera), SystemUtils.getString2(R.string.contact_choose_picture)};
        builder.setTitle(SystemUtils.getString2(R.string.ext_173)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 is the camera entry and 1 is the gallery entry;
                // any other value does nothing.
                switch (which) {
                    case 0:
                        takePhoto(requestCode == RequestCodes.requestCode17 ? RequestCodes.requestCode12 : RequestCodes.requestCode11);
                        break;
                    case 1:
                        pickFromGallery(requestCode == RequestCodes.requestCode17 ? RequestCodes.requestCode10 : RequestCodes.requestCode05);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();

    }

    //跳转到相机
    private void takePhoto(int requestCode) {
        // file is set before the camera starts so that the result handlers can find the captured
        // photo at this path.
        file = createImageFile();
        DensityUtils.startCameraCapture(mActivity, requestCode, file);
    }

    //从相册选择图片
    private void pickFromGallery(int requestCode) {
        Intent intent = DensityUtils.createPickImageIntent(mActivity);
        // When no picker intent is available, no activity starts and this path sends no reply.
        if (intent != null) mActivity.startActivityForResult(intent, requestCode);
    }


    //判断回调结果
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 12 uploads the photo directly, code 11 crops it first, code 05 crops the picked
        // gallery image, and code 06 uploads the crop output. true is returned for every code,
        // including ones not listed.
        if (requestCode == RequestCodes.requestCode12) {
            onCameraResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode11) {
            onEditImageResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode05) {
            onGalleryResult(resultCode, data);
        } else if (requestCode == RequestCodes.requestCode06) {
            onAvatarResult(resultCode, data);
        }
        return true;
    }

    private void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A fresh file becomes the crop output, while the picked picture is passed by its Uri
            // as the crop source.
            file = createImageFile();
            Uri picUri = data.getData();
            Intent intent = DensityUtils.buildCropIntent(mActivity, file, picUri, false);
            mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
        } else {
            mResponse.onFail("");
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // In this path the photo is uploaded as taken, with no crop step.
            refreshGallery(file);
            if (file != null) {
                uploadAvatar(file);
            } else {
                mResponse.onFail("");
            }
        }
    }

    private void onEditImageResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && file != null) {
            refreshGallery(file);
            Intent intent;
            //传统裁剪
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent = DensityUtils.buildCropIntent(mActivity.getApplicationContext(), file, FileProvider.getUriForFile(mActivity, ServerConfig.fileProviderAuthority, file), true);
            } else {
                File tmpFile = new File(file.getAbsolutePath() + ".tmp");
                file.renameTo(tmpFile);
                file = createImageFile();
                intent = DensityUtils.buildCropIntent(mActivity, file, FileUriUtils.fromFile(tmpFile), true);
            }
            // The crop result returns as requestCode06 and is handled by onAvatarResult.
            mActivity.startActivityForResult(intent, RequestCodes.requestCode06);
        }
    }

    private void onAvatarResult(int resultCode, Intent data) {
        // A cancelled or failed crop answers the page with onFail("").
        if (resultCode == Activity.RESULT_OK) {
            if (file != null) {
                uploadAvatar(file);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail("");
        }
    }

    private void refreshGallery(File file) {
        if (file != null) {
            String path = file.getAbsolutePath();
            // Has the media scanner pick up the rewritten image.
            MediaScanUtils.scanMediaFile(mActivity, path);
        }
    }

    private void uploadAvatar(final File file) {
        // The callback's run stores the compressed path, and success then loads, compresses and
        // encodes the image; the string arguments they receive are not used.
        RequestManager.request(null, new RequestManager.RequestCallback() {

            // Carries the compressed file path from run to success; despite its name, it holds a
            // path, not encoded data.
            private String base64Data;

            @Override
            public void fail(Object obj, AbsException e) {
                onError((String) obj, e);
            }

            public void onError(String obj, AbsException e) {
            }

            public void sendAvatarData(String data) {
                try {
                    // The bitmap is loaded from the compressed path, compressed again by
                    // ImageUtils, and Base64-encoded.
                    String fileData = Base64Utils.encode(ImageUtils.compressBitmap(BitmapUtils.loadBitmap(mActivity, base64Data)));
                    JSONObject jsonObject = new JSONObject();
                    // The page receives {"fileExt":"jpg","fileData":<base64>}.
                    jsonObject.put("fileExt", "jpg");
                    jsonObject.put("fileData", fileData);
                    if (jsonObject != null) {
                        mResponse.succeed(jsonObject);
                    }
                } catch (Exception e) {
                    // A failure while encoding is only logged, so the page gets no reply from this
                    // path.
                    Logger.error("WebActivity", "toJumpFetchAvatar:" + e.getMessage());
                }
            }

            public void encodeAvatarFile(String data) throws AbsException {
                String path = file.getAbsolutePath();
                // The compressed path comes from BitmapUtils based on the captured or cropped
                // file's path.
                String compressPath = BitmapUtils.getCompressedPath(path);
                base64Data = compressPath;
            }

            @Override
            public void run(Object obj) throws AbsException {
                encodeAvatarFile((String) obj);
            }

            @Override
            public void success(Object obj) {
                sendAvatarData((String) obj);
            }
        });
    }
}
