/*
 * Collects photos, a remark and a visit type for a mobile sign-in and returns them, with the
 * location passed in, as the activity result. Camera shots (request code 1) go through
 * PhotoFilterActivity (request code 5) and are appended to mAttachments. On confirm, attachments
 * without a file id are uploaded one per request, each success triggering the next, and the
 * activity finishes only when none remain. The visit list stays hidden unless the user counts as a
 * CRM VIP, read from an intent extra in the new check-in flow and fetched through the presenter
 * otherwise.
 */
package com.galvonex.checkin.mobilesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.ReportEntry;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.adapter.AttachmentGridAdapter;
import com.melvenix.android.ui.adapter.VisitListAdapter;
import com.melvenix.android.ui.view2.AdapterGridLayout;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.UploadFileRequest;
import com.galvonex.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileSignAddRemarkActivity extends SwipeBackActivity implements MobileSignContract.View2 {
    /**
     * Target file of the current camera capture; it is saved and restored with the instance state
     * so the request-code-1 result can still find the image.
     */
    private File cameraFile;
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();
    private boolean isNewCheckin = false;//是否是新打卡流程
    private boolean isCrmVip = false;
    /**
     * Position in mAttachments of the attachment being uploaded; set by uploadStatusAttachment and
     * read by its upload callback to store the returned file id.
     */
    private int uploadIndex = 0;
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private String mFeature = "";
    private String featureAddress = "";

    private TextView addressText;
    private TextView locationText;
    private TextView picSizeText;
    private EditText remarkInput;
    /**
     * Bound to the main looper, so attachment changes posted from results are applied on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private AttachmentGridAdapter photoAdapter;
    private LinearLayout captureLayout;
    private AdapterGridLayout captureView;
    private LinearLayout picSizeLayout;

    private TextView addRemarkText;
    private ListView visitList;
    private VisitListAdapter visitAdapter;
    private List<ReportEntry> visitItems;

    private MobileSignContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_sign_add_remark);
        // 初始化标题栏
        initTitleBar(this);
        // readIntentExtras must run before setupViews, because the visit adapter is built from the
        // visitItems list it creates.
        readIntentExtras();
        bindViews();
        setupViews();
        setupListeners();

        // Created after the views are bound; onResume may call it to request VIP status.
        presenter = new MobileSignAddRemarkPresenter(this);
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.checkin_sign_add_remark_title);
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.act_mobile_sign_add_remark_btn_remark_confirm_text));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void bindViews() {
        addressText = (TextView) findViewById(R.id.tv_add_remark_address);
        locationText = (TextView) findViewById(R.id.add_remark_tv_location);
        remarkInput = (EditText) findViewById(R.id.add_remark_et_remark);

        picSizeText = (TextView) findViewById(R.id.tv_add_remark_size);
        captureLayout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        picSizeLayout = (LinearLayout) findViewById(R.id.layout_addremark_size);

        // Wraps the capture layout as a grid of attachment cells; onDestroy recycles it.
        captureView = new AdapterGridLayout(captureLayout);

        addRemarkText = (TextView) findViewById(R.id.tv_addremark);
        visitList = (ListView) findViewById(R.id.lv_visit);

    }

    private void setupViews() {
        mFeature = getIntent().getStringExtra("mobile_sign_feature_name");
        featureAddress = getIntent().getStringExtra("mobile_sign_address");
        locationText.setText(mFeature);
        addressText.setText(featureAddress);

        photoAdapter = new AttachmentGridAdapter(getApplicationContext());
        visitAdapter = new VisitListAdapter(getApplicationContext(), visitItems);
        photoAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        photoAdapter.setSpacing(ImageLoader.cornersRadius);
        photoAdapter.setAttachments(mAttachments);
        captureView.setColumnCount(5);
        captureView.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        captureView.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        captureView.setAdapter(photoAdapter);

        visitList.setAdapter(visitAdapter);
        // The visit section starts invisible and is revealed only by onResume or
        // setVisitVisible(true).
        addRemarkText.setVisibility(View.INVISIBLE);
        visitList.setVisibility(View.INVISIBLE);
    }

    private void setupListeners() {
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each grid cell carries its position as its tag; an UNKNOWN item launches the
                // camera, while an IMAGE item opens the photo filter over all attachments starting
                // at that position.
                int pos = (int) v.getTag();
                StatusAttachment item = (StatusAttachment) photoAdapter.getItem(pos);
                if (item.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    TrackUtils.reportSigninOutsideAddPhoto();
                    showCameraTip(getString(R.string.checkin_sign_add_remark_camera_tip));
                    TrackUtils.reportSimple("signin_photo");
                } else if (item.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    int type = 2;
                    DensityUtils.openPhotoFilter(MobileSignAddRemarkActivity.this, mAttachments, type,
                            pos);
                }
            }
        });
        visitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice that can be cleared: tapping an item toggles it and unchecks every
                // other one. With follow-up checked, tapping tour checks tour and clears
                // follow-up; tapping tour again leaves nothing checked.
                for (int pos = 0; pos < visitItems.size(); pos++) {
                    ReportEntry visitEntry = visitItems.get(pos);
                    if (position == pos) {
                        visitEntry.setIsCheck(!visitEntry.isCheck());

                        HashMap<String, String> logMap = new HashMap<>();
                        // Logs the tapped title with the localized choose or cancel text,
                        // depending on its new state.
                        logMap.put(visitEntry.getTitle(), visitEntry.isCheck() ? SystemUtils.getString2(R.string.choose) : SystemUtils.getString2(R.string.cancel));
                        TrackUtils.logEvent("sign_visit", logMap);

                    } else {
                        visitEntry.setIsCheck(false);
                    }
                }
                visitAdapter.notifyDataSetChanged();
            }
        });
    }


    private void readIntentExtras() {
        // Builds the two fixed visit choices, customer follow-up first and shop tour second, and
        // that order is the list order.
        visitItems = new ArrayList<>();

        ReportEntry tour = new ReportEntry();
        tour.setTitle(getString(R.string.checkin_sign_add_remark_shop_tour));
        tour.setType("LOOK_STORE");

        ReportEntry followUp = new ReportEntry();
        followUp.setTitle(getString(R.string.checkin_sign_add_remark_customer_follow_up));
        followUp.setType("CUSTOMER_VISIT");

        visitItems.add(followUp);
        visitItems.add(tour);

        mLatitude = getIntent().getDoubleExtra("mobile_sign_latitude", 0.0);
        mLongitude = getIntent().getDoubleExtra("mobile_sign_longitude", 0.0);
        // isNewCheckin depends only on the extra being present, not on its value, while the VIP
        // flag stays false unless its own extra is present.
        if (getIntent().hasExtra("mobile_sign_newcheckin")) {
            isNewCheckin = true;
        }
        if (getIntent().hasExtra("mobile_sign_newcheckin_crmvip")) {
            isCrmVip = getIntent().getBooleanExtra("mobile_sign_newcheckin_crmvip", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // If no capture file was created or restored, a toast is shown and nothing is
                    // added.
                    if (cameraFile != null) {
                        if (photoAdapter != null) {
                            photoAdapter
                                    .setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                        }
                        // The captured file is compressed first and the returned path is sent
                        // through the photo filter, whose result comes back as request code 5.
                        openPhotoFilter(BitmapUtils.compressImage(cameraFile.getAbsolutePath()));
                    } else {
                        ToastUtils.showShortToast(this, getString(R.string.checkin_sign_add_remark_toast_1));
                    }
                    break;
                case 5:
                    // The filter returns its attachments under "sl"; they are appended to the
                    // current list.
                    ArrayList<StatusAttachment> tempImgUrls = (ArrayList<StatusAttachment>) data
                            .getSerializableExtra("sl");
                    addAttachments(tempImgUrls);
                    break;
                case 2:
                    Serializable serializable = data.getSerializableExtra("sl");
                    if (serializable != null) {
                        ArrayList<StatusAttachment> urlList = (ArrayList<StatusAttachment>) serializable;
                        //判断是否有发生任何改变
                        if (data.getIntExtra("mdp", -1) >= 0 || mAttachments.size() != urlList.size()) {
                            // Clears before re-adding because addAttachments appends; e.g. three
                            // attachments coming back as two replace the list, while three coming
                            // back as three with mdp -1 leave it untouched.
                            mAttachments.clear();
                            addAttachments(urlList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the pending capture file before the superclass restore, so a result delivered
        // after recreation can still locate the image.
        Serializable mobilecheckinimgoutputkey = savedInstanceState
                .getSerializable("mobilecheckinaddremarkimgoutputkey");
        if (mobilecheckinimgoutputkey != null) {
            cameraFile = (File) mobilecheckinimgoutputkey;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        captureView.recycle();
        captureView = null;
        super.onDestroy();
    }

    /**
     * 上传状态附件
     */
    private void uploadStatusAttachment() {

        // Finds the first attachment without a file id and records its position in uploadIndex;
        // only that one path is sent per call. E.g. with three attachments where only the first
        // has an id, uploadIndex becomes 1 and the second one's thumb path is uploaded.
        List<String> uploadFilesPath = new ArrayList<>();
        uploadIndex = 0;
        for (StatusAttachment attachment : mAttachments) {
            if (TextUtils.isEmpty(attachment.getFileId())) {
                uploadFilesPath.add(attachment.getThumbUrl());
                break;
            }
            uploadIndex++;
        }
        // No pending uploads: the dialog that onConfirmClick shows for a non-empty list is closed
        // and the result intent is assembled.
        if (uploadFilesPath.size() <= 0) {
            if (mAttachments.size() > 0) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
            Intent data = new Intent();
            // A blank or whitespace-only remark is sent as an empty string.
            String remark = remarkInput.getText().toString().trim();
            if (!StringUtils2.isNotEmpty(remark))
                remark = "";
            data.putExtra("mobile_sign_latitude", mLatitude);
            data.putExtra("mobile_sign_longitude", mLongitude);
            data.putExtra("mobile_sign_feature", mFeature);
            data.putExtra("mobile_sign_featuredetail", featureAddress);
            data.putExtra("mobile_sign_statusment", mAttachments);
            data.putExtra("mobile_sign_remark", remark);
            // The checked visit comes from the adapter and reflects the single choice made in the
            // list.
            data.putExtra("mobile_sign_visit", visitAdapter.getCheckedVisit());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {
                @Override
                protected void onError(NetworkException exception) {
                    LoadingDialogHelper.getInstance().dismissDialog();
                    ToastUtils.showShortToastById(MobileSignAddRemarkActivity.this, R.string.checkin_pic_upload_failed);
                }

                @Override
                protected void onSuccess(List<KdFile> data) {
                    // Stores the returned id on the attachment at uploadIndex and calls
                    // uploadStatusAttachment again, which skips it and moves to the next; the
                    // chain ends in the finish branch once every attachment has an id.
                    if (data != null && data.size() > 0 && mAttachments != null && mAttachments.size() > uploadIndex) {
                        StatusAttachment item = mAttachments.get(uploadIndex);
                        item.setFileId(data.get(0).getFileId());
                        uploadStatusAttachment();
                    } else {
                        ToastUtils.showShortToastById(MobileSignAddRemarkActivity.this, R.string.checkin_pic_upload_failed);
                    }
                }
            });
            request.setFilePaths(uploadFilesPath);
            request.setTag(request.toString());
            Logger.fine("checkin", "amendcheckin sendsharelocalfilerequest: filePath:"
                    + uploadFilesPath);
            RequestManager.getInstance().executeAsync(request);
        }
    }

    private void onConfirmClick() {
        // Without a network nothing is uploaded and the screen stays open.
        if (!SessionConfig.isNetworkAvailable()) {
            ToastUtils.showToastRes(this, R.string.checkin_pic_upload_failed_notnetwork, 1);
        } else {
            // The loading dialog is shown only when there are attachments, matching the dismiss
            // condition in uploadStatusAttachment.
            if (mAttachments.size() > 0) {
                LoadingDialogHelper.getInstance().showDialog(this,
                        MelvenixApplication.getContext().getString(R.string.checkin_pic_upload_solving));
            }
            uploadStatusAttachment();
        }
    }

    private void addAttachments(final ArrayList<StatusAttachment> attachments) {
        // Posted to the main thread so the list and the adapter are changed on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAttachments.addAll(attachments);
                if (!mAttachments.isEmpty()) {
                    // Below five photos the add button is shown. At five or more it is hidden.
                    if (mAttachments.size() < 5) {
                        photoAdapter.setHideAddButton(false);
                    } else {
                        photoAdapter.setHideAddButton(true);
                    }
                } else {
                    photoAdapter.setHideAddButton(false);
                }
                photoAdapter.notifyDataSetChanged();
                // The size label is recomputed after each change to the list.
                refreshPicSize();
            }
        });
    }

    private void refreshPicSize() {
        // An empty list hides the size row.
        if (mAttachments == null || mAttachments.isEmpty()) {
            picSizeLayout.setVisibility(View.GONE);
        } else {
            // Sums the attachment sizes and shows 60% of the total; e.g. sizes 500000 and 300000
            // give 800000, which is shown as the formatted 480000.
            long size = 0;
            for (int i = 0; i < mAttachments.size(); i++) {
                size += mAttachments.get(i).getSize();
            }
            size = (long) (size * 0.6);
            String contentTxt = StringUtils2.formatFileSize(size);
            String sizeContent = getString(R.string.checkin_sign_add_remark_add_pic_size, contentTxt);
            picSizeText.setText(sizeContent);
            picSizeLayout.setVisibility(View.VISIBLE);
        }
    }


    private void showCameraTip(String text) {
        // Opens the camera first, then shows the tip text as a toast.
        launchCamera();
        ToastUtils.showPhotoTip(text);
    }

    private void launchCamera() {
        // Each capture gets a new file in the images directory; its path is kept in cameraFile for
        // the request-code-1 result.
        cameraFile = new File(FileUtils2.imagesDir, DensityUtils.createImageFileName());
        DensityUtils.startCameraCapture(this, 1, cameraFile);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending capture file under the key that onRestoreInstanceState reads back.
        if (cameraFile != null) {
            outState.putSerializable("mobilecheckinaddremarkimgoutputkey", cameraFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume: outside the new check-in flow the VIP status is fetched again
        // through the presenter, while in the new flow the intent flag decides and no request is
        // made.
        if (!isNewCheckin) {
            presenter.loadCrmVip();
        } else {
            if (isCrmVip) {
                visitList.setVisibility(View.VISIBLE);
                addRemarkText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setVisitVisible(boolean isVisible) {
        // Only shows the section; a false result leaves it in its current state.
        if (isVisible) {
            visitList.setVisibility(View.VISIBLE);
            addRemarkText.setVisibility(View.VISIBLE);
        }
    }

    private void openPhotoFilter(String path1) {
        List<ImageUrl> urls = new ArrayList<>();
        // 获取原图真实旋转角度
        int rotateDegree = BitmapUtils.readImageDegree(path1);
        // Wraps the single image path, used as both main and thumb url, together with its rotation
        // into a one-item list for the filter.
        ImageUrl url = new ImageUrl(path1);
        url.setThumbUrl(path1);
        url.setRotateDegree(rotateDegree);
        urls.add(url);

        Intent intent = new Intent();
        intent.setClass(this, PhotoFilterActivity.class);
        intent.putExtra("sl", (ArrayList<ImageUrl>) urls);
        intent.putExtra("from", "from_amend");
        intent.putExtra("fromwhere", "waterMark");
        // The current location text is passed for the watermark, and the filter's result returns
        // as request code 5.
        intent.putExtra("waterMark_location", locationText.getText().toString());
        startActivityForResult(intent, 5);
    }

}
