/*
 * Collects one or more camera photos and a required remark, uploads the photos and submits a photo
 * check-in, then hands a SignResult back to the caller through setResult. Photos come from the
 * camera (request 8), are compressed and passed through PhotoFilterActivity (request 5), and edits
 * from the grid preview come back under request 2. Each change to the list goes through
 * refreshAttachments, which also restarts the ten-minute photo timer. Submitting uploads the files
 * one at a time, then passes the comma-joined file ids to CheckinSignFacade, whose
 * PhotoSignCallback calls land in onSignSuccess or onSignFailure. When the online sign or an
 * upload fails, a clock token is fetched, the sign is stored through CheckinPersistenceModel and
 * it is returned with mSuccess false.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.view2.LinearGridView;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.homepage.signin.ClockTokenFetcher;
import com.galvonex.checkin.homepage.signin.CheckinPersistenceModel;
import com.galvonex.checkin.homepage.signin.CheckinSignFacade;
import com.galvonex.checkin.homepage.signin.PhotoSignHelper;
import com.galvonex.checkin.request.WifiClockInAvailableRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.SoundPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements PhotoSignCallback so signSubmitter can report the online sign outcome; initData
 * registers this activity with setPhotoListener.
 */
public class MobileSignAndUploadPictureActivity extends SwipeBackActivity implements PhotoSignHelper.PhotoSignCallback {
    private EditText remarkEdit;
    private LinearLayout sizeLayout;
    private TextView sizeText;
    private TextView typeText;
    private LinearGridView photoGrid;
    private AttachmentGridAdapter attachmentAdapter;
    private LinearLayout signLayout;
    /**
     * Current photos in display order; uploadPendingPhotos writes file ids back into these
     * entries, and this list is what each SignResult carries.
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();
    /**
     * Wall-clock millis of the last refreshAttachments call; onSubmitClicked rejects the photos
     * once 600000 ms have passed since then.
     */
    private long startTime;
    /**
     * Holds 1 or 2; it is set by initViews, the type dialog and loadSignType, and the results map
     * 1 to 5 and anything else to 6.
     */
    private int signType = 2; // 签到类型（1/2）

    private CheckinSignFacade signSubmitter;
    public CheckinPersistenceModel offlineStore;
    private ClockTokenFetcher tokenFetcher;

    // 相机拍照，拍照后存储至应用沙盒，将文件URL传给图片编辑处理界面
    private File outputFile;

    /**
     * mFeature is read from remarkEdit only when submitting; mConfigId comes from the launching
     * intent and is empty if absent.
     */
    private String mFeature = "", mConfigId = "";

    /**
     * Position in mAttachments of the photo being uploaded, which equals the number of
     * already-uploaded entries before the first one without a file id.
     */
    private int uploadIndex = 0;

    /**
     * Serializable payload put under pic_forresultkey. It is built after an online success
     * (mSuccess true, no token or config id) and after the offline fallback (mSuccess false, with
     * token and config id).
     */
    public static class SignResult implements Serializable {
        private static final long serialVersionUID = 3632897128560691587L;

        public ArrayList<StatusAttachment> mAttachmentList;

        /** 图片id */
        public String mPhotoIds;

        /** 拍照过程中用户填写的文本内容 */
        public String mFeature;

        public String mConfigId;

        public long mTime;

        public String mToken;

        /** 签到类型 */
        public int mType = 0;

        /** 签到结果，true成功，false失败 */
        public boolean mSuccess = true;

        /**
         * A fresh result reads time 0, type 0 and success true until the setters run; the
         * attachment list is kept as passed in.
         */
        public SignResult(ArrayList<StatusAttachment> attachments) {
            mTime = 0;
            mSuccess = true;
            mType = 0;
            mAttachmentList = attachments;
        }

        public void setPhotoIds(String ids) {
            mPhotoIds = ids;
        }

        public void setSuccess(boolean success) {
            mSuccess = success;
        }

        public void setType(int type) {
            mType = type;
        }

        public void setFeature(String feature) {
            mFeature = feature;
        }

        public void setConfigId(String configId) {
            mConfigId = configId;
        }

        public void setTime(long time) {
            mTime = time;
        }

        public void setToken(String token) {
            mToken = token;
        }
    }

    /**
     * Reads the config id and any photos passed by start, drops photos whose files are gone, then
     * creates the sign, offline-store and token helpers and registers this activity for sign
     * callbacks.
     */
    private void initData() {

        Bundle bundle = getIntent().getExtras();
        mConfigId = bundle.getString("mobile_checkin_configid", "");
        // The unchecked cast expects an ArrayList of StatusAttachment under this key, which is
        // what start puts there.
        ArrayList<?> list = (ArrayList<?>) bundle.getSerializable("pic_sign_listkey");
        if (list != null) {
            mAttachments.addAll((ArrayList<StatusAttachment>) list);
        }
        refreshAttachments();

        signSubmitter = new CheckinSignFacade(this);
        offlineStore = new CheckinPersistenceModel(this);
        tokenFetcher = new ClockTokenFetcher(this);
        signSubmitter.setPhotoListener(this);
    }

    /**
     * Builds the five-column photo grid over signLayout and defaults both the type label and
     * signType to the second choice; loadSignType may later change signType.
     */
    private void initViews() {
        remarkEdit = (EditText) findViewById(R.id.et_mobilesign_takepicture);
        signLayout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        sizeLayout = (LinearLayout) findViewById(R.id.layout_picsign_size);
        photoGrid = new LinearGridView(signLayout);

        typeText = (TextView) this.findViewById(R.id.tv_type);
        sizeText = (TextView) this.findViewById(R.id.tv_picsign_size);

        attachmentAdapter = new AttachmentGridAdapter(getApplicationContext());
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
        attachmentAdapter.setSpacing(ImageLoader.cornersRadius);
        attachmentAdapter.setAttachments(mAttachments);

        photoGrid.setColumnCount(5);
        photoGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        photoGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        photoGrid.setAdapter(attachmentAdapter);
        photoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each grid cell carries its position as its tag, and that position indexes the
                // adapter.
                int item = (Integer) v.getTag();

                StatusAttachment attachment = (StatusAttachment) attachmentAdapter.getItem(item);
                // An UNKNOWN item opens the camera. An IMAGE item opens the preview under request
                // 2, and onActivityResult handles what it returns.
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    retakePhotoWithToast(CursorUtils.getStringById(R.string.mobilesign_locatefailed_opencamera_sign));
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    DensityUtils.openPhotoFilter(MobileSignAndUploadPictureActivity.this, mAttachments, 2, item);
                }
            }
        });

        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignTypeDialog();
            }
        });

        typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_2));
        signType = 2;
    }

    /**
     * Only plays a sound; onSignSuccess calls it just before finishing.
     */
    private void resetSession() {
        SoundPlayer.getInstance().playCalypso();
    }

    /**
     * With a null requestCode the activity is started plainly and the caller receives no
     * SignResult. The config id extra is always written, so initData finds an extras bundle.
     */
    public static void start(Activity activity, @Nullable ArrayList<StatusAttachment> attachments, String configId, @Nullable Integer requestCode) {
        Intent intent = new Intent(activity, MobileSignAndUploadPictureActivity.class);
        if (attachments != null) {
            intent.putExtra("pic_sign_listkey", attachments);
        }
        intent.putExtra("mobile_checkin_configid", configId);
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Forwards both callbacks unchanged; the callers' handlers dismiss the loading dialog
     * themselves.
     */
    private void fetchClockToken(final ClockTokenFetcher.ClockTokenCallback callback) {
        tokenFetcher.requestClockTokenAsync(new ClockTokenFetcher.ClockTokenCallback() {
            @Override
            public void onTokenLoaded(CheckinGetClockTokenNetBean netBean) {
                callback.onTokenLoaded(netBean);
            }

            @Override
            public void onTokenFailed() {
                callback.onTokenFailed();
            }
        });
    }

    /**
     * Finishes with RESULT_OK even though the sign is marked unsuccessful, so callers must read
     * mSuccess. Type 1 maps to 5 and any other value to 6, the same mapping saveOfflineSign uses.
     */
    private void returnSignResult(String feature, String photoIds, int clockInType, String configId, String token, long time) {
        SignResult result = new SignResult(mAttachments);
        result.setPhotoIds(photoIds);
        result.setFeature(feature);
        result.setConfigId(configId);
        result.setTime(time);
        result.setToken(token);
        if (clockInType == 1) {
            result.setType(5);
        } else {
            result.setType(6);
        }
        result.setSuccess(false);

        Intent intent = new Intent();
        intent.putExtra("pic_forresultkey", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Offline fallback used when an upload fails; it needs a token reply with data, and without
     * one it only shows a failure toast and the screen stays open. Each photo contributes its file
     * id or, if it was never uploaded, its local thumb path, so ids a and b followed by path p
     * give "a,b,p,". That string is stored offline before the result is returned.
     */
    private void submitSign() {
        fetchClockToken(new ClockTokenFetcher.ClockTokenCallback() {
            @Override
            public void onTokenLoaded(CheckinGetClockTokenNetBean netBean) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (netBean == null || netBean.getData() == null) {
                    ToastUtils.showShortToastById(MobileSignAndUploadPictureActivity.this, R.string.checkin_pic_upload_failed);
                    return;
                }
                StringBuilder photoIds = new StringBuilder();
                for (StatusAttachment attachment : mAttachments) {

                    if (!TextUtils.isEmpty(attachment.getFileId())) {
                        photoIds.append(attachment.getFileId() + ",");
                    } else {
                        photoIds.append(attachment.getThumbUrl() + ",");
                    }

                }
                //增加离线存储key（反馈内容，附件，签到类型，签到点Id，token,当前时间)
                saveOfflineSign(mFeature, photoIds.toString(), signType, mConfigId, netBean.getData().getToken(), netBean.getData().getTime());

                returnSignResult(mFeature, photoIds.toString(), signType, mConfigId, netBean.getData().getToken(), netBean.getData().getTime());

            }

            @Override
            public void onTokenFailed() {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToastById(MobileSignAndUploadPictureActivity.this, R.string.checkin_pic_upload_failed);
            }
        });
    }

    /**
     * Vibrates for 200 ms after a successful sign; the null check covers a missing vibrator
     * service.
     */
    private void vibrate() {
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Runs after every change to mAttachments: it prunes photos whose files are gone, sets the add
     * button, redraws, resets startTime and refreshes the size label, so adding or removing any
     * photo restarts the ten-minute window.
     */
    private void refreshAttachments() {

        removeMissingFiles(mAttachments);

        // The add button is shown below five photos and hidden at five or more.
        if (!mAttachments.isEmpty()) {
            if (mAttachments.size() < 5) {
                attachmentAdapter.setHideAddButton(false);
            } else {
                attachmentAdapter.setHideAddButton(true);
            }
        } else {
            attachmentAdapter.setHideAddButton(false);
        }

        attachmentAdapter.notifyDataSetChanged();

        startTime = System.currentTimeMillis();
        updatePicSizeText();
    }

    /**
     * Runs WifiClockInAvailableRequest and dismisses the loading dialog on either outcome. A
     * nonzero Integer result sets signType to 1; zero or an error keeps the current value. Only
     * the field changes, not typeText.
     */
    private void loadSignType() {
        RequestManager.getInstance().executeAsync(new WifiClockInAvailableRequest(new NetworkResponse2.RequestCallback<Integer>() {

            @Override
            protected void onError(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }

            @Override
            protected void onSuccess(Integer result) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (0 != result) {
                    signType = 1;
                }
            }
        }));
    }

    /**
     * Each capture gets a fresh file name in the images directory and starts under request 8;
     * outputFile must outlive that round trip, which onSaveInstanceState covers.
     */
    private void takePhoto() {
        // 拍照保存地址
        outputFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());

        // 拍照
        DensityUtils.startCameraCapture(this, 8, outputFile);
    }

    /**
     * Pre-selects row 0 when signType is 1 and row 1 otherwise. Picking a row updates both the
     * label and signType; Cancel leaves both as they were.
     */
    private void showSignTypeDialog() {

        final String[] signTypes = new String[] { getString(R.string.checkin_sign_pic_dialog_item_1), getString(R.string.checkin_sign_pic_dialog_item_2) };
        int currentItem = signType == 1 ? 0 : 1;

        new AlertDialog.Builder(this).setTitle(R.string.checkin_sign_pic_dialog_title_type)
            .setSingleChoiceItems(signTypes, currentItem, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_1));
                        signType = 1;
                    } else {
                        typeText.setText(getString(R.string.checkin_sign_pic_dialog_item_2));
                        signType = 2;
                    }

                    dialog.dismiss();
                }
            })
            .setNegativeButton(CursorUtils.getStringById(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create()
            .show();
    }

    /**
     * Sums getSize over all photos and shows 70 percent of it. The compound assignment truncates
     * back to long, so sizes 1000 and 501 give 1501 * 0.7 = 1050.7, which is stored as 1050 before
     * formatFileSize. An empty list hides the row.
     */
    private void updatePicSizeText() {
        if (mAttachments == null || mAttachments.isEmpty()) {
            sizeLayout.setVisibility(View.GONE);
        } else {
            long totalSize = 0;
            for (int i = 0; i < mAttachments.size(); i++) {
                totalSize += mAttachments.get(i).getSize();
            }
            totalSize *= 0.7;

            String formatSize = StringUtils2.formatFileSize(totalSize);
            sizeText.setText(CursorUtils.getFormattedString(R.string.checkin_sign_add_remark_add_pic_size, formatSize));
            sizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: at least one photo, then the photo age, then a non-blank remark. The
     * age limit is 10 * 60 * 1000 = 600000 ms from startTime, and at or past it every photo is
     * dropped. mFeature is captured and the loading dialog shown only after all checks pass.
     */
    private void onSubmitClicked() {
        if (mAttachments == null || mAttachments.isEmpty()) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_sign_pic_toast_least_one_photo));
            return;
        }

        // 拍照超过10分钟视为超时，需重新拍照
        if (System.currentTimeMillis() - startTime >= 10 * 60 * 1000) {
            mAttachments.clear();
            attachmentAdapter.setHideAddButton(false);
            attachmentAdapter.notifyDataSetChanged();

            ToastDisplay.showOkDialog(this, getString(R.string.checkin_sign_pic_toast_timeout));
            return;
        }

        mFeature = remarkEdit.getText().toString();
        if (StringUtils2.isBlank(mFeature)) {
            ToastUtils.showShortToast(this, getString(R.string.checkin_sign_pic_toast_remark_location));
            return;
        }
        if (mAttachments.size() > 0) {
            LoadingDialogHelper.getInstance().showDialog(this, MelvenixApplication.getContext().getString(R.string.checkin_pic_upload_solving));
        }
        uploadPendingPhotos();
    }

    /**
     * 逐个上传尚未上传的图片
     */
    private void uploadPendingPhotos() {
        // Uploads one photo per call. The loop stops at the first entry without a file id and
        // leaves uploadIndex at its position. With ids [x, empty, empty] only the second path is
        // sent and uploadIndex is 1; on success that id is stored and the method calls itself,
        // which then picks index 2. When every entry has an id, it dismisses the dialog and signs
        // online.
        List<String> waitUploadFiles = new ArrayList<String>();

        uploadIndex = 0;
        for (StatusAttachment attach : mAttachments) {
            if (TextUtils.isEmpty(attach.getFileId())) {
                waitUploadFiles.add(attach.getThumbUrl());
                break;
            } else {
                uploadIndex++;
            }

        }

        if (waitUploadFiles.size() <= 0) {
            if (mAttachments.size() > 0) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
            submitSignRequest();

        } else {
            UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {

                @Override
                protected void onSuccess(List<KdFile> result) {
                    // An empty reply, or a list now no longer than uploadIndex, falls back to the
                    // offline sign just as a network error does.
                    if (result != null && result.size() > 0 && mAttachments != null && mAttachments.size() > uploadIndex) {
                        mAttachments.get(uploadIndex).setFileId(result.get(0).getFileId());
                        uploadPendingPhotos();
                    } else {
                        submitSign();
                    }

                }

                @Override
                protected void onError(NetworkException exception) {

                    submitSign();

                }
            });

            request.setFilePaths(waitUploadFiles);
            request.setTag(request.toString());
            RequestManager.getInstance().executeAsync(request);
        }
    }

    /**
     * Every entry has a file id at this point, so the string is each id followed by a comma, e.g.
     * "a,b,". The sign time is the device clock, while the offline path uses the time from the
     * token reply.
     */
    private void submitSignRequest() {
        StringBuilder photoIds = new StringBuilder();
        for (StatusAttachment attachment : mAttachments) {
            photoIds.append(attachment.getFileId() + ",");
        }

        long currentTime = System.currentTimeMillis();
        signSubmitter.signWithPhotoIds(photoIds.toString(), signType, mFeature, mConfigId, currentTime);
    }

    /**
     * Stores the same fields that are returned to the caller, with clockInType mapped as 1 to 5
     * and anything else to 6.
     */
    private void saveOfflineSign(String feature, String photoIds, int clockInType, String configId, String token, long time) {
        CheckinSignOfflineData offlineData = new CheckinSignOfflineData();
        offlineData.feature = feature;
        offlineData.photoIds = photoIds;
        offlineData.configId = configId;
        offlineData.token = token;
        offlineData.time = time;
        if (clockInType == 1) {
            offlineData.clockInType = 5;
        } else {
            offlineData.clockInType = 6;
        }

        offlineStore.insertSignOfflineData(offlineData);
    }

    /**
     * Iterator.remove drops entries during the walk without a ConcurrentModificationException.
     * Only one toast is shown however many files are missing, and a null list is ignored.
     */
    private void removeMissingFiles(List<StatusAttachment> files) {
        if (files == null) {
            return;
        }

        boolean hasMissingFile = false;
        Iterator<StatusAttachment> iterator = files.iterator();
        while (iterator.hasNext()) {
            StatusAttachment file = iterator.next();
            if (!FileUtils2.isFileExist(file.getOriginalUrl())) {
                hasMissingFile = true;
                iterator.remove();
            }
        }

        if (hasMissingFile) {
            ToastUtils.showShortToastById(this, R.string.checkin_image_process_fail);
        }
    }

    /**
     * Wraps the compressed photo as a single ImageUrl with its rotation read from the file and
     * opens PhotoFilterActivity under request 5; the edited list comes back in the sl extra.
     */
    private void openPhotoFilter(String photoPath) {
        List<ImageUrl> mSelectedImages = new ArrayList<ImageUrl>();
        int degree = com.melvenix.android.image.BitmapUtils.getRotateDegree(photoPath);
        ImageUrl imageUrl = new ImageUrl(photoPath);
        imageUrl.setThumbUrl(photoPath);
        imageUrl.setRotateDegree(degree);
        mSelectedImages.add(imageUrl);
        Intent intent = new Intent();
        intent.setClass(this, PhotoFilterActivity.class);
        intent.putExtra("sl", (Serializable) mSelectedImages);
        intent.putExtra("from", "from_not_network");
        intent.putExtra("fromwhere", "waterMark");
        startActivityForResult(intent, 5);
    }

    /**
     * Starts the camera and shows the tip together; the tip does not wait for the capture.
     */
    private void retakePhotoWithToast(final String tip) {
        takePhoto();
        ToastUtils.showPhotoTip(tip);
    }

    /**
     * The right title button is the only caller of onSubmitClicked.
     */
    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setSystemStatusBg(this);

        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, false);
        titleBar.setLeftBtnText(getString(R.string.checkin_sign_pic_title_left));
        titleBar.setRightBtnText(getString(R.string.checkin_sign_pic_title_right));

        titleBar.setTopTitle(R.string.checkin_sign_pic_title);
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Ignores results other than RESULT_OK and request codes not listed. The camera result (8)
     * feeds the filter (5), whose photos are appended; the preview result (2) can replace the
     * whole list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:
                    // Without a capture path there is no file to compress, so the user is told and
                    // nothing is added.
                    if (outputFile == null) {
                        ToastUtils.showShortToast(this, CursorUtils.getStringById(R.string.checkin_sign_add_remark_toast_1));
                        return;
                    }
                    String originalPath = BitmapUtils.compressImage(outputFile.getAbsolutePath());
                    openPhotoFilter(originalPath);
                    break;
                case 2:

                    if (data == null) {
                        return;
                    }
                    Serializable serializable = data.getSerializableExtra("sl");
                    if (serializable != null) {
                        ArrayList<StatusAttachment> photos = (ArrayList<StatusAttachment>) serializable;

                        // The list is replaced only when the preview reports a deletion position
                        // of zero or more, or returns a different count; otherwise the current
                        // entries and their upload ids stay.
                        int deletePosition = data.getIntExtra("mdp", -1);
                        if (deletePosition >= 0 || mAttachments.size() != photos.size()) {
                            mAttachments.clear();
                            mAttachments.addAll(photos);
                            refreshAttachments();
                        }
                    }
                    break;
                case 5:
                    // Appends rather than replaces, so each filtered photo joins the earlier ones
                    // before the list is refreshed.
                    ArrayList<StatusAttachment> filteredList = (ArrayList<StatusAttachment>) data.getSerializableExtra("sl");
                    mAttachments.addAll(filteredList);

                    refreshAttachments();
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * initViews must precede initData because refreshAttachments uses the adapter and size views;
     * loadSignType runs last and may override the default type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_tackpicture);
        initTitleBar(this);
        initViews();
        initData();

        loadSignType();
    }

    /**
     * The grid is recycled and nulled before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        photoGrid.recycle();
        photoGrid = null;
        super.onDestroy();
    }

    /**
     * Restores the capture path saved in onSaveInstanceState so a camera result under request 8
     * can still find its file after the activity is recreated.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable photoUrl = savedInstanceState.getSerializable("mobilecheckinpicimgoutputkey");
        if (null != photoUrl) {
            outputFile = (File) photoUrl;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outputFile != null) {
            outState.putSerializable("mobilecheckinpicimgoutputkey", outputFile);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The online sign succeeded. The result carries success true, the photo ids, the remark, the
     * type mapped from signParams.clockInType and the time from signParams, but no token or config
     * id. The device vibrates and plays a sound before finishing.
     */
    @Override
    public void onSignSuccess(final PhotoSignHelper.PhotoSignParams signParams) {

        SignResult result = new SignResult(mAttachments);
        result.setPhotoIds((signParams.photoIds));
        result.setFeature(signParams.feature);
        if (signParams.clockInType == 1) {
            result.setType(5);
        } else {
            result.setType(6);
        }
        result.setTime(signParams.time);
        result.setSuccess(true);

        vibrate();
        resetSession();
        Intent intent = new Intent();
        intent.putExtra("pic_forresultkey", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The online sign failed. It follows the same path as submitSign (token fetch, offline save,
     * return), and it uses this activity's signType, remark and config id rather than the values
     * in signParams.
     */
    @Override
    public void onSignFailure(final PhotoSignHelper.PhotoSignParams signParams) {
        fetchClockToken(new ClockTokenFetcher.ClockTokenCallback() {
            @Override
            public void onTokenLoaded(CheckinGetClockTokenNetBean netBean) {
                LoadingDialogHelper.getInstance().dismissDialog();
                if (netBean == null || netBean.getData() == null) {
                    ToastUtils.showShortToastById(MobileSignAndUploadPictureActivity.this, R.string.checkin_pic_upload_failed);
                    return;
                }
                StringBuilder photoIds = new StringBuilder();
                for (StatusAttachment attachment : mAttachments) {

                    if (!TextUtils.isEmpty(attachment.getFileId())) {
                        photoIds.append(attachment.getFileId() + ",");
                    } else {
                        photoIds.append(attachment.getThumbUrl() + ",");
                    }

                }
                //增加离线存储key（反馈内容，附件，签到类型，签到点Id，token,当前时间)
                saveOfflineSign(mFeature, photoIds.toString(), signType, mConfigId, netBean.getData().getToken(), netBean.getData().getTime());

                returnSignResult(mFeature, photoIds.toString(), signType, mConfigId, netBean.getData().getToken(), netBean.getData().getTime());

            }

            @Override
            public void onTokenFailed() {
                LoadingDialogHelper.getInstance().dismissDialog();
                ToastUtils.showShortToastById(MobileSignAndUploadPictureActivity.this, R.string.checkin_pic_upload_failed);
            }
        });
    }
}
