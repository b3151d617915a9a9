/*
 * Bridges a web page's image request to the camera, the system gallery or a multi-image chooser,
 * optionally through a crop step, and answers with the file name of an image placed in
 * FileUtils2.localFileDir. execute stores the request options in fields and posts a Runnable that
 * either shows a camera/gallery choice dialog or starts one source directly, each launched with
 * one of the offset request codes below. onActivityResult routes the returned code to a handler
 * that either starts the crop activity or copies the image and calls mResponse.succeed with
 * "localId", or "localIds" for multiple picks. The file field carries the capture or crop target
 * from the launch to its result, and each new launch overwrites it.
 */
package com.dornemex.xuntong.lightapp.runtime.jsbridge.operation;

import android.app.Activity;
import com.welrirex.imagechoose.util.FilePathResolver;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.MediaScanUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.melvenix.android.util.SystemUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.webclient.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.ActivityResultListener;
import com.galvonex.utils.FileUriUtils;
import ru.truba.touchgallery.model.MediaItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImageOperation2 extends BaseOperation implements ActivityResultListener {
    /**
     * Each code is the shared RequestCodes value plus 100, and onActivityResult compares against
     * these offset values; only the multi-image chooser is launched and matched with the plain
     * RequestCodes.multiImageChoose.
     */
    private static final int requestChooseAll = 100 + RequestCodes.chooseAll;
    private static final int requestCameraCut = 100 + RequestCodes.cameraCut;
    private static final int requestCamera = 100 + RequestCodes.camera;
    private static final int requestPhotoCut = 100 + RequestCodes.photoCut;
    private static final int requestPhoto = 100 + RequestCodes.photo;
    private static final int requestPreview = 100 + RequestCodes.preview;
    private static final int requestCrop = 100 + RequestCodes.crop;
    /**
     * Target of the current camera capture or crop output; set by startCamera, onCameraCropResult
     * and onPhotoCropResult, and read later by the camera and crop result handlers.
     */
    private File file;
    /**
     * When true, a camera or gallery result goes to a crop activity before a localId is returned.
     */
    private boolean needCut = false;

    private boolean isMulti = false;
    /**
     * Defaults that execute overwrites from the "isMulti", "maxSelectCount" and "showOrigin" keys
     * whenever the request has params.
     */
    private int maxSelectCount = 9;
    private boolean showOrigin = true;

    public ChooseImageOperation2(Activity act, Object... obs) {
        super(act, obs);
    }

    /**
     * Handles a single gallery pick without cropping: it resolves the returned Uri to a file path,
     * then, through RequestManager, compresses and copies that file and reports its name. A
     * cancelled pick fails the response with an empty message, and the method returns false on
     * every path.
     */
    private boolean onPickFileResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            final String filePath = FilePathResolver.getPath(mActivity, data.getData());
            if (StringUtils.isNotEmpty(filePath)) {
                RequestManager.request(null, new RequestManager.RequestCallback() {
                    // Set to null after a failed copy, which makes notifySuccess skip succeed,
                    // because onFail has already been sent.
                    private String localFileName;

                    public void handleFailure(String result, AbsException e) {
                        mResponse.onFail(e.getMessage());
                    }

                    @Override
                    public void fail(Object requestObj, AbsException e) {
                        handleFailure((String) requestObj, e);
                    }

                    public void notifySuccess(String result) {
                        if (localFileName != null) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("localId", localFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mResponse.succeed(obj);
                        }
                    }

                    // Compresses the picked image, takes the file name of the path that
                    // compressImage returns, and copies that file under the same name into
                    // localFileDir, so the localId is the bare file name there. A copy exception
                    // clears localFileName and fails the response here rather than through fail.
                    public void copyFileInBackground(String result) throws AbsException {
                        String actualPath = BitmapUtils.compressImage(filePath);
                        File source = new File(actualPath);
                        localFileName = FilenameUtils.getName(actualPath);
                        File dest = new File(FileUtils2.localFileDir, localFileName);
                        try {
                            FileUtils.copyFile(source, dest);
                        } catch (Exception e) {
                            localFileName = null;
                            mResponse.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void run(Object requestObj) throws AbsException {
                        copyFileInBackground((String) requestObj);
                    }

                    @Override
                    public void success(Object result) {
                        notifySuccess((String) result);
                    }
                });
            }
        } else {
            mResponse.onFail("");
        }
        return false;
    }

    /**
     * Builds a free .jpg name in localFileDir from the current time, formatted as IMG_ plus date
     * and time to the second, followed by _i. It tries i from 0 to 99 and stops at the first name
     * with no existing file, so two captures in the same second get _0 and then _1. The file
     * itself is not created here.
     */
    public static File createImageFile() {
        String fileSuffix = ".jpg";
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat timeFormatter = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File file = null;
        String timeName = null;
        for (int i = 0; i < 100; i++) {
            timeName = timeFormatter.format(nowTime) + "_" + i + fileSuffix;
            file = new File(FileUtils2.localFileDir, timeName);
            if (!file.exists()) {
                break;
            }
        }
        return file;
    }

    /**
     * Handles a plain camera capture. The photo was written to the file set by startCamera, so on
     * RESULT_OK that file is first passed to the media scanner and then compressed and copied into
     * localFileDir in the same way as a gallery pick. Any other result code fails the response
     * with an empty message.
     */
    private void onCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            refreshMedia(file);
            if (file != null) {
                RequestManager.request(null, new RequestManager.RequestCallback() {
                    private String localFileName;

                    public void handleFailure(String result, AbsException e) {
                        mResponse.onFail(e.getMessage());
                    }

                    @Override
                    public void fail(Object requestObj, AbsException e) {
                        handleFailure((String) requestObj, e);
                    }

                    public void notifySuccess(String result) {
                        if (localFileName != null) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("localId", localFileName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mResponse.succeed(obj);
                        }
                    }

                    // Same compress-then-copy step as for a gallery pick, but it reads the
                    // captured file; on a copy exception localFileName is cleared, so
                    // notifySuccess sends nothing after onFail.
                    public void copyFileInBackground(String result) throws AbsException {
                        String actualPath = BitmapUtils.compressImage(file.getAbsolutePath());
                        File source = new File(actualPath);
                        localFileName = FilenameUtils.getName(actualPath);
                        File dest = new File(FileUtils2.localFileDir, localFileName);
                        try {
                            FileUtils.copyFile(source, dest);
                        } catch (Exception e) {
                            localFileName = null;
                            mResponse.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void run(Object requestObj) throws AbsException {
                        copyFileInBackground((String) requestObj);
                    }

                    @Override
                    public void success(Object result) {
                        notifySuccess((String) result);
                    }
                });
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail("");
        }
    }

    /**
     * The capture target is created before the camera starts, so the field already holds the path
     * the camera writes to when the result comes back.
     */
    private void startCamera(int requestCodeResultHandler) {
        file = createImageFile();
        DensityUtils.startCameraCapture(mActivity, requestCodeResultHandler, file);
    }

    /**
     * Launches the gallery picker with the given request code; the pick comes back through
     * onActivityResult.
     */
    private void startGallery(int resultCode) {
        Intent intent = DensityUtils.createPickImageIntent(mActivity);
        if (intent != null) {
            mActivity.startActivityForResult(intent, resultCode);
        }
    }

    /**
     * 预览页面回调
     */
    private void onPreviewResult(int resultCode, Intent arg2) {
        // Takes the first ImageUrl from the "sl" extra and answers with the file name of its thumb
        // path; a blank path fails the response with an empty message.
        if (Activity.RESULT_OK == resultCode) {
            ArrayList<ImageUrl> list = (ArrayList<ImageUrl>) arg2.getSerializableExtra("sl");

            if (list != null && list.size() > 0) {
                String path = list.get(0).getThumbUrl();

                File file = null;

                if (StringUtils.isNotEmpty(path)) {
                    file = new File(path);
                }

                if (file != null) {
                    callbackLocalId(file);
                } else {
                    mResponse.onFail("");
                }
            }
        }
    }

    /**
     * The cropped image was written to the file field set before the crop was launched, so success
     * answers with that file's name directly, with no compression or copy.
     */
    private void onCropResult(int resultCode, Intent arg2) {
        if (resultCode == Activity.RESULT_OK) {
            if (file != null) {
                callbackLocalId(file);
            } else {
                mResponse.onFail("");
            }
        } else {
            mResponse.onFail("");
        }
    }

    /**
     * A null file is ignored rather than passed to the media scanner.
     */
    private void refreshMedia(File file) {
        if (file != null) {
            MediaScanUtils.scanMediaFile(mActivity, file.getAbsolutePath());
        }
    }

    /**
     * Handles the multi-image chooser. The "result" extra holds MediaItem objects whose getData
     * values are the source paths, and "result_original" tells whether the user kept the
     * originals.
     */
    private void onMultiSelectResult(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final List<String> paths = new ArrayList<String>();
            final boolean isOrigin = data.getExtras().getBoolean("result_original", false);
            List results = (List) data.getExtras().get("result");

            for (Object obj : results) {
                MediaItem photo = (MediaItem) obj;
                paths.add(photo.getData());
            }

            RequestManager.request(null, new RequestManager.RequestCallback() {
                private List<String> localFileNames = new ArrayList<String>();

                public void handleFailure(String result, AbsException e) {
                    mResponse.onFail(e.getMessage());
                }

                @Override
                public void fail(Object requestObj, AbsException e) {
                    handleFailure((String) requestObj, e);
                }

                // Answers with the collected names, in pick order, as the "localIds" array; the
                // array is empty if no copy succeeded.
                public void notifySuccess(String result) {
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (String fileName : localFileNames) {
                        array.put(fileName);
                    }
                    try {
                        obj.put("localIds", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mResponse.succeed(obj);
                }

                // Each path is compressed unless originals were chosen, then copied into
                // localFileDir under its own file name. Only names whose copy succeeded are added,
                // so three picks with one failed copy answer with two names.
                public void copyFileInBackground(String result) throws AbsException {
                    for (String filePath : paths) {
                        String actualPath = filePath;
                        if (!isOrigin) {
                            actualPath = BitmapUtils.compressImage(filePath);
                        }
                        File source = new File(actualPath);
                        String localFileName = FilenameUtils.getName(actualPath);
                        File dest = new File(FileUtils2.localFileDir, localFileName);
                        try {
                            FileUtils.copyFile(source, dest);
                            localFileNames.add(localFileName);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void run(Object requestObj) throws AbsException {
                    copyFileInBackground((String) requestObj);
                }

                @Override
                public void success(Object result) {
                    notifySuccess((String) result);
                }
            });

        } else {
            mResponse.onFail("");
        }
    }

    /**
     * Reports only the last path segment of the file as "localId", matching the names the copy
     * handlers return.
     */
    private void callbackLocalId(File file) {
        JSONObject obj = new JSONObject();
        String fileName = FilenameUtils.getName(file.getAbsolutePath());
        try {
            obj.put("localId", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mResponse.succeed(obj);
    }

    /**
     * Handles camera-then-crop. After scanning the capture, it builds a crop intent whose output
     * is a file in localFileDir, starts it with requestCrop and returns true. A cancelled capture
     * or a null file fails the response and returns false.
     */
    private boolean onCameraCropResult(int resultCode, Intent arg2) {
        if (resultCode == Activity.RESULT_OK && file != null) {
            refreshMedia(file);

            Intent intent = null;

            // Above Android M the capture is handed to the crop activity as a FileProvider content
            // Uri, and the same file is also the crop output.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent = DensityUtils.buildCropIntent(mActivity.getApplicationContext(), file, FileProvider.getUriForFile(mActivity, ServerConfig.fileProviderAuthority, file), true);
            } else {
                // On older versions the capture is renamed to its name plus .tmp, and a new image
                // file becomes the crop output, so the field points at the output when
                // onCropResult reads it. The .tmp file is the crop source, passed through
                // FileUriUtils.fromFile.
                File tmp = new File(file.getAbsolutePath() + ".tmp");

                file.renameTo(tmp);

                file = createImageFile();
                intent = DensityUtils.buildCropIntent(mActivity, file, FileUriUtils.fromFile(tmp), true);
            }

            mActivity.startActivityForResult(intent, requestCrop);
            return true;
        }
        mResponse.onFail("");
        return false;
    }

    /**
     * Handles gallery-then-crop: the picked image's Uri is the crop source, and a fresh image file
     * becomes the output that onCropResult reads later.
     */
    private boolean onPhotoCropResult(int resultCode, Intent arg2) {
        if (resultCode == Activity.RESULT_OK) {
            file = createImageFile();
            Uri orignalUri = arg2.getData();
            Intent intent = DensityUtils.buildCropIntent(mActivity, file, orignalUri, false);
            mActivity.startActivityForResult(intent, requestCrop);
            return true;
        } else {
            mResponse.onFail("");
            return false;
        }
    }

    @Override
    public void execute(JsRequest request, JsResponse response) throws Exception {
        // The callback is kept open because the answer arrives later, from onActivityResult or
        // from the dialog's cancel listener. Without params the type is "all", and the option
        // fields keep their current values.
        mResponse.setKeepCallback(true);
        JSONObject params = request.getParams();
        String typeName = null;
        if (params == null) {
            typeName = "all";
        } else {
            typeName = params.optString("type", "all");

            needCut = params.optBoolean("needCut", false);

            isMulti = params.optBoolean("isMulti", false);
            maxSelectCount = params.optInt("maxSelectCount", 9);
            showOrigin = params.optBoolean("showOrigin", true);
        }
        response.setKeepCallback(true);

        final String type = typeName;
        post(new Runnable() {
            @Override
            public void run() {
                if ("all".equalsIgnoreCase(type)) {
                    // For "all", 0 stands for crop mode: showChooseDialog maps requestChooseAll to
                    // the plain codes and any other value, here 0, to the cut codes. isMulti only
                    // matters for "photo", where the chooser gets the count limit and the
                    // show-original flag.
                    showChooseDialog(needCut ? 0 : requestChooseAll);
                } else if ("camera".equalsIgnoreCase(type)) {
                    startCamera(needCut ? requestCameraCut : requestCamera);
                } else if ("photo".equalsIgnoreCase(type)) {
                    if (isMulti) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, MultiImageChooseActivity.class);
                        intent.putExtra("max", maxSelectCount);
                        intent.putExtra("extra_show_origin_choose", showOrigin);
                        mActivity.startActivityForResult(intent, RequestCodes.multiImageChoose);
                    } else {
                        startGallery(needCut ? requestPhotoCut : requestPhoto);
                    }
                }
            }
        });
    }

    /**
     * Shows a two-item list: item 0 opens the camera, and item 1 opens the gallery or, when
     * isMulti is set, the multi-image chooser with the "max" limit. Cancelling the dialog fails
     * the response with the js_bridge_1 string.
     */
    public void showChooseDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                mResponse.onFail(SystemUtils.getString2(R.string.js_bridge_1));
            }
        });

        String[] arrays = null;
        arrays = new String[]{SystemUtils.getString2(R.string.multexpression_item_camera), SystemUtils.getString2(R.string.contact_choose_picture)};

        builder.setTitle(SystemUtils.getString2(R.string.ext_173)).setItems(arrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // requestChooseAll selects the plain codes; any other value, such as the 0
                        // that execute passes when needCut is set, selects the cut codes.
                        startCamera(requestCode == requestChooseAll ? requestCamera : requestCameraCut);
                        break;
                    case 1:
                        if (isMulti) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, MultiImageChooseActivity.class);
                            intent.putExtra("max", maxSelectCount);
                            mActivity.startActivityForResult(intent, RequestCodes.multiImageChoose);
                        } else {
                            startGallery(requestCode == requestChooseAll ? requestPhoto : requestPhotoCut);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. Only the two crop-launching handlers can make it return
        // true, and only when they have started the crop activity; codes not listed fall through
        // and return false.
        if (requestCode == requestCamera) {
            onCameraResult(resultCode, data);
        } else if (requestCode == requestCameraCut) {
            return onCameraCropResult(resultCode, data);
        } else if (requestCode == requestPhoto) {
            return onPickFileResult(resultCode, data);
        } else if (requestCode == requestPhotoCut) {
            return onPhotoCropResult(resultCode, data);
        } else if (requestCode == requestPreview) {
            onPreviewResult(resultCode, data);
        } else if (requestCode == requestCrop) {
            onCropResult(resultCode, data);
        } else if (requestCode == RequestCodes.multiImageChoose) {
            onMultiSelectResult(resultCode, data);
        }

        return false;
    }
}
