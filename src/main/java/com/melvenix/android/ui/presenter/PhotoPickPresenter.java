/*
 * Lets the user take or pick a photo, crops it, uploads it and then sets the uploaded file as the
 * network logo. showPicker opens a dialog whose choice starts the camera or the album picker.
 * onActivityResult chains the results: a camera or album result starts a crop, and a crop result
 * starts the upload. The field file is shared across these steps as the target image and is
 * replaced by createImageFile. The upload runs through RequestManager.request, and the result goes
 * to the ErrorView as a title or subtitle.
 */
package com.melvenix.android.ui.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.view.ErrorView;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.dornemex.eas.eclite.message.openserver.NetworkLogoChangeRequest;
import com.dornemex.eas.eclite.message.openserver.NetworkLogoResponse;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.util.StringUtils;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoPickPresenter implements PhotoPickView {
    private Context context;
    private Activity activity;
    ErrorView view;

    /**
     * These request codes also serve as the case labels in onActivityResult, so each step's result
     * returns to the matching branch.
     */
    public final int requestCodeCamera = 10;
    public final int requestCodeAlbum = 11;
    public final int requestCodeCrop = 12;

    /**
     * Holds the album result, the image the crop starts from.
     */
    private Uri uri = null;
    /**
     * The current target image: the camera writes into it, the crop writes its output into it and
     * the upload reads it.
     */
    File file;
    private String imagePath;

    public PhotoPickPresenter(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws.
        this.activity = (Activity)context;
    }

    private void showPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] operations = new String[]{context.getString(R.string.contact_takepicture), context.getString(R.string.contact_choose_picture)};
        builder.setTitle(context.getString(R.string.contact_please_choose_operation)).setItems(operations, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the take-picture text and item 1 the choose-picture text, in the order
                // of the operations array.
                switch (which) {
                case 0:
                    openCamera();
                    break;
                case 1:
                    Intent choosePictureIntent = DensityUtils.createPickImageIntent(context);
                    // No album request is made when no pick intent can be built.
                    if (choosePictureIntent != null) {
                        activity.startActivityForResult(choosePictureIntent, requestCodeAlbum);
                    }
                    break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openCamera() {
        // A new file is made for every capture, so the camera never writes over an earlier image.
        createImageFile();
        DensityUtils.startCameraCapture(activity, requestCodeCamera, file);
    }

    private void startCropCapture() {
        // Adds the captured file to the media scanner before it is cropped.
        scanMediaFile(file);

        Intent cropPictureIntent = null;
        // Android 7.0 and later refuse file URIs handed to other apps, so there the crop reads the
        // file through a FileProvider content URI and writes back into the same file.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            Uri oldUri = FileProvider.getUriForFile(activity, ServerConfig.fileProviderAuthority, file);
            cropPictureIntent = DensityUtils.buildCropIntent(activity.getApplicationContext(), file, oldUri, true);
        } else {
            //兼容低版本
            File oldFile = new File(file.getAbsolutePath() + ".tmp");
            // Older systems move the photo to "<name>.tmp" and create a new file, so the crop
            // reads the old copy and writes to a different path.
            file.renameTo(oldFile);
            createImageFile();
            cropPictureIntent = DensityUtils.buildCropIntent(context, file, FileUriUtils.fromFile(oldFile), true);
        }
        activity.startActivityForResult(cropPictureIntent, requestCodeCrop);
    }

    /**
     * An empty path starts no request.
     */
    private void uploadImage(final String filePath) {
        if (!StringUtils.isEmpty(filePath)) {
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

                private NetworkResponse2<List<KdFile>> uploadResponse;
                NetworkLogoResponse logoResponse = new NetworkLogoResponse();

                @Override
                public void fail(Object returnValue, AbsException exception) {
                    view.showSubtitle(exception.getMessage());
                }

                @Override
                public void run(Object arg0) throws AbsException {
                    // A single path makes a list of one, so the count check below only passes when
                    // exactly one file is returned.
                    if (!StringUtils.isEmpty(filePath)) {
                        String filePaths = filePath;
                        List<String> files = new ArrayList<>();
                        if (!TextUtils.isEmpty(filePaths)) {
                            files.add(filePaths);
                        }
                        UploadFileRequest uploadRequest = new UploadFileRequest(null);
                        uploadRequest.setFilePaths(files);

                        try {
                            // Runs synchronously inside run, so the logo change below is sent only
                            // after the upload has returned.
                            uploadResponse = com.galvonex.networksdk.transport.RequestManager.getInstance().executeSync(uploadRequest);
                            List<KdFile> result = uploadResponse.getResult();
                            int count = files.size();
                            if (uploadResponse.isSuccess() && result != null) {
                                if (count == result.size()) {
                                    // The first returned file's id becomes the logo id, with the
                                    // user and network ids read from UserPrefs.
                                    String fileId = result.get(0).getFileId();
                                    // 上 传 图 片 后 调 用 修 改 接 口
                                    NetworkLogoChangeRequest logoRequest = new NetworkLogoChangeRequest();
                                    logoRequest.userId = UserPrefs.getWbUserId();
                                    logoRequest.networkId = UserPrefs.getNetworkId();
                                    logoRequest.logoId = fileId;

                                    // logoResponse is a callback field, so success reads the
                                    // result that this send fills in.
                                    NetworkSender.send(logoRequest, logoResponse);
                                }
                            }
                        } catch (Exception e) {
                            // Any upload or logo error is only logged here, so success still runs
                            // afterward and reports through logoResponse.
                            Logger.d("NavorgManagePresenter", e.getMessage());
                        }
                    }
                }

                @Override
                public void success(Object arg0) {
                    // A success with an empty logoURL shows the local file path as the title
                    // instead.
                    if (logoResponse.isSuccess()) {
                        if (!StringUtils.isEmpty(logoResponse.logoURL))
                            view.showTitle(logoResponse.logoURL);
                        else
                            view.showTitle(filePath);
                    } else {
                        view.showSubtitle(logoResponse.getError());
                    }
                }
            });
        }
    }

    private void scanMediaFile(File file) {
        if (null != file) {
            BitmapUtils.notifyMediaScanner(
                    context, file);
        }
    }

    /**
     * Names the file "IMG_<date>_<time>_<n>.jpg" in FileUtils2.imagesDir and tries n from 0 to 99,
     * keeping the first name that does not exist. Two captures in the same second get _0 and then
     * _1.
     */
    public void createImageFile() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        File img = null;
        // If all 100 names exist, the loop ends on the _99 name.
        for (int i = 0; i < 100; i++) {
            String suffix = "_" + i;
            img = new File(FileUtils2.imagesDir, sdf.format(d) + suffix + ".jpg");
            if (!img.exists()) {
                break;
            }
        }
        // Only the path is chosen here; no file is created on disk.
        file = img;
    }

    @Override
    public void showPicker() {
        showPickDialog();
    }

    @Override
    public void setView(ErrorView view) {
        this.view = view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, and unknown request codes, stop the chain with no further
        // step.
        switch (requestCode) {
        case requestCodeCamera: {
            if (activity.RESULT_OK == resultCode)
                startCropCapture();
            break;
        }
        case requestCodeAlbum: {
            // The album result must carry data, since the picked image's URI is read from it.
            if (data != null && activity.RESULT_OK == resultCode) {
                createImageFile();
                uri = data.getData();
                // A new file is made first so the crop writes to a fresh path while it reads from
                // the picked URI.
                Intent cropIntent = DensityUtils.buildCropIntent(activity.getApplicationContext(), file, uri, false);
                activity.startActivityForResult(cropIntent, requestCodeCrop);
            }
            break;
        }
        case requestCodeCrop: {
            // Requires file to be set, which one of the earlier steps has done.
            if (activity.RESULT_OK == resultCode && file != null) {
                imagePath = file.getAbsolutePath();
                uploadImage(imagePath);
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void start() {

    }
}
