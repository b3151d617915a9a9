/*
 * Runs the outdoor sign-out screen. It shows the location handed in by the caller, lets the user
 * relocate, attach up to five photos and pick one visit type, then submits the sign-out and
 * reports back through the activity result. readIntentExtras must run before the views are set up,
 * because it fills the location fields, the visit list and the helpers that setupViews and the
 * submit path use. On submit, uploadPhotos sends photos without a file id one at a time; once
 * every photo has an id, the sign-out goes to OutdoorSignOfflineHelper, whose callbacks land in
 * onSignOutResult or onSignOutError. After a second upload failure a clock token is fetched and
 * the sign-out is stored offline through CheckinPersistenceModel instead. The result intent
 * carries a mobile_newcheckin_sign_state of 1 for online success, 2 for an offline result and 3
 * when the caller must relocate, while cancelAndFinish returns RESULT_CANCELED with no state.
 */
package com.galvonex.checkin.mobilesign;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.common.util.NetworkUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.data.CheckinGetClockTokenNetBean;
import com.galvonex.checkin.data.CheckinSignOutNetBean;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.homepage.signin.OutdoorSignOfflineHelper;
import com.galvonex.checkin.homepage.signin.CheckinPersistenceModel;
import com.galvonex.checkin.homepage.signin.ClockTokenFetcher;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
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
import java.util.Map;

/**
 * Implements OutdoorSignCallback so the sign-out helper created in readIntentExtras can report
 * back to onSignOutResult and onSignOutError.
 */
public class CheckinSignOutActivity extends SwipeBackActivity implements OutdoorSignOfflineHelper.OutdoorSignCallback {

    /**
     * Shared by every progress dialog that startRelocate creates; cancelling only dismisses the
     * dialog and does not stop the location request, so a later callback can still update the
     * location fields.
     */
    private android.content.DialogInterface.OnCancelListener onCancelListener = new android.content.DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
        }
    };
    /**
     * 进度对话框
     */
    private LoadingDialog progressDlg = null;

    private AdapterGridLayout photosGrid;
    private ListView mListView;

    private AttachmentGridAdapter mGridAdapter;

    private TextView mRemarkSizeTextview;
    private TextView mAddressTextview;
    private TextView mLocationTextview;
    private TextView tvCaptureSign;
    private EditText mRemarkEdittext;

    private TextView tvAddRemark;

    private ImageView mIvRefreshAddress;

    private LinearLayout mCaptureSignLayout;
    private LinearLayout mRemarkSizeLayout;

    /**
     * Target file of the current camera capture; it is saved in the instance state so the result
     * for request code 1 still finds the file if the activity is recreated while the camera is
     * open.
     */
    private File mCameraOutput;

    private VisitListAdapter mListAdapter;

    private boolean isNeedChooseExtras;

    /**
     * Read from mobile_sign_open_extra_picture; when true the capture tip is shown and submitSign
     * refuses to continue with zero photos.
     */
    private boolean needSignImageEnable;

    /**
     * The two visit types built by initVisitItems; the list click handler keeps at most one of
     * them checked.
     */
    private List<ReportEntry> mList = null;

    /**
     * Photos attached so far; the upload loop fills in their file ids, and addAttachments hides
     * the add button once the list holds five.
     */
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<>();

    /**
     * Set from mobile_sign_newcheckin_crmvip; onResume shows the visit list and its label only
     * when it is true.
     */
    private boolean mIsVip = false;
    /**
     * Position in mAttachments of the photo being uploaded; uploadPhotos sets it to the index of
     * the first attachment without a file id before each request.
     */
    private int uploadIndex = 0;
    private String mRemark = "";
    private double mLatitude = 0;
    private double mLongitude = 0;
    private String mFeature = "";
    private String featureDetail = "";
    private String mConfigId = "";
    /**
     * Upload failures since the last submit tap, reset in submitSign; the second failure, on any
     * photo, switches to the offline path.
     */
    private int mUploadFailCount = 0;

    /**
     * A non-zero value hides the relocation icon in setupViews.
     */
    private int mExtraRange;

    private OutdoorSignOfflineHelper mSignOutPresenter = null;
    public CheckinPersistenceModel offlinePresenter = null;
    private ClockTokenFetcher clockTokenPresenter = null;

    /**
     * Wall-clock millis of the last location fix, taken from the intent and refreshed by a
     * successful relocation; 0 disables the five-minute expiry check in submitSign.
     */
    private long lastRelocationTime;

    /**
     * Main-looper handler that addAttachments uses to change the attachment list on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private View.OnClickListener relocateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            startRelocate();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_signout);
        initTitleBar(this);

        // Extras come first because setupViews passes mList to the list adapter and writes
        // mFeature and featureDetail into the text views; initViews must precede setupViews and
        // setupListeners, which use the fields it fills.
        readIntentExtras();
        initViews();
        setupViews();
        setupListeners();
    }

    private void initViews() {
        mAddressTextview = (TextView) findViewById(R.id.tv_add_remark_address);
        mLocationTextview = (TextView) findViewById(R.id.tv_add_remark_location);
        mIvRefreshAddress = (ImageView) findViewById(R.id.iv_sign_relocation);
        tvCaptureSign = (TextView) findViewById(R.id.tv_capture_sign_tips);

        mRemarkEdittext = (EditText) findViewById(R.id.add_remark_et_remark);
        mRemarkSizeTextview = (TextView) findViewById(R.id.tv_add_remark_size);
        mCaptureSignLayout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        mRemarkSizeLayout = (LinearLayout) findViewById(R.id.layout_addremark_size);

        photosGrid = new AdapterGridLayout(mCaptureSignLayout);

        tvAddRemark = (TextView) findViewById(R.id.tv_addremark);
        mListView = (ListView) findViewById(R.id.lv_visit);

        mIvRefreshAddress.setOnClickListener(relocateListener);

    }

    private void setupViews() {
        mLocationTextview.setText(mFeature);
        mAddressTextview.setText(featureDetail);

        mGridAdapter = new AttachmentGridAdapter(getApplicationContext());
        mListAdapter = new VisitListAdapter(getApplicationContext(), mList);

        mGridAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        mGridAdapter.setSpacing(ImageLoader.cornersRadius);

        mGridAdapter.setAttachments(mAttachments);

        // Five columns, matching the five-photo limit in addAttachments.
        photosGrid.setColumnCount(5);
        photosGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        photosGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        photosGrid.setAdapter(mGridAdapter);

        mListView.setAdapter(mListAdapter);
        // The visit list and its label start hidden; onResume or setVisitVisible reveal them.
        tvAddRemark.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.INVISIBLE);

        tvCaptureSign.setVisibility(needSignImageEnable ? View.VISIBLE : View.GONE);

        // 判断是否需要显示重定位图标
        mIvRefreshAddress.setVisibility(mExtraRange != 0 ? View.GONE : View.VISIBLE);
    }

    private void setupListeners() {

        photosGrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each cell's tag holds its adapter position. An UNKNOWN item is the add cell and
                // starts the camera through showCameraTip, while an IMAGE opens the photo viewer
                // with request code 2, answered in onActivityResult case 2.
                int position = (Integer) v.getTag();

                StatusAttachment item = (StatusAttachment) mGridAdapter.getItem(position);

                /* 添加图片 */
                if (item.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    TrackUtils.reportSigninOutsideAddPhoto();
                    showCameraTip(getString(R.string.checkin_sign_add_remark_camera_tip));

                    TrackUtils.reportSimple("signin_photo");

                }
                /* 查看图片 */
                else if (item.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    DensityUtils.openPhotoFilter(CheckinSignOutActivity.this, mAttachments, 2,
                            position);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Single-choice toggle: the tapped entry flips and every other entry is unchecked.
                // Example: with the first checked, tapping the second checks it and clears the
                // first; tapping the second again leaves none checked. Each toggle is logged with
                // the entry title mapped to the choose or cancel text.
                for (int i = 0; i < mList.size(); i++) {
                    ReportEntry bean = mList.get(i);
                    if (position == i) {
                        bean.setIsCheck(!bean.isCheck());
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(bean.getTitle(), bean.isCheck() ? SystemUtils.getString2(R.string.choose)
                                : SystemUtils.getString2(R.string.cancel));
                        TrackUtils.logEvent("sign_visit", map);
                    } else {
                        bean.setIsCheck(false);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Starts a location request whose handler below updates the shown location and closes the
     * progress dialog.
     */
    private void startLocating() {

        // 获取定位结果接口
        LocationResultHandler resultHandler = new LocationResultHandler() {

            @Override
            public void onLocationFailed(@NonNull LocationClient client, int errorCode, @NonNull LocationError errorType,
                          @Nullable String errorMessage) {
                // Nothing is touched once the activity has started finishing.
                if (ActivityUtils.isActivityFinishing(CheckinSignOutActivity.this)) {
                    return;
                }
                // On failure the previous location stays in place and only the dialog is closed.
                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }

            }

            @Override
            public void onLocationReceived(@NonNull LocationClient client, @NonNull KDLocation location) {
                if (ActivityUtils.isActivityFinishing(CheckinSignOutActivity.this)) {
                    return;
                }
                Logger.fine("CheckinSignOutActivity", location.toString());
                // On success, the location fields, their text views and the relocation time are
                // updated. The progress dialog closes on both success and failure.
                if (location != null) {
                    mFeature = location.getFeatureName();
                    featureDetail = location.getAddress();
                    mLatitude = location.getLatitude();
                    mLongitude = location.getLongitude();
                    mLocationTextview.setText(mFeature);
                    mAddressTextview.setText(featureDetail);
                    // A fresh fix restarts the five-minute window that submitSign checks.
                    lastRelocationTime = System.currentTimeMillis();
                }

                if (progressDlg != null && progressDlg.isShowing()) {
                    progressDlg.dismiss();
                }

            }

        };
        LocationHelper.getInstance(this).startLocation(resultHandler);
    }

    /**
     * An empty clock token means there is no offline fallback, so the user is told whether the
     * network is missing or the sign-out failed, and the screen closes as cancelled. With a token,
     * error code 1006 (compared ignoring case) also cancels, with a wrong-time toast.
     */
    @Override
    public void onSignOutError(double latitude, double longitude, String featureName, String featureDetail, String configId, String remark, String photoIds, String clockTokenNetBean, long location, String error) {
        if (TextUtils.isEmpty(clockTokenNetBean)) {
            if (!NetworkUtils.isNetworkAvailable(MelvenixApplication.getContext())) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(),
                        CursorUtils.getString(R.string.mobilesign_hasnot_network));
            } else {
                ToastUtils.showShortToast(MelvenixApplication.getContext(),
                        CursorUtils.getString(R.string.mobile_signout_failed));
            }
            cancelAndFinish();
        } else {
            // 判断返回结果
            if ("1006".equalsIgnoreCase(error)) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
                // 报时间有误的时候取消签退
                cancelAndFinish();
            } else {
                // Any other error ends with state 2 and the offline flag, built from the values
                // the helper passed in.
                returnSignResult(featureName, featureDetail, remark, photoIds, clockTokenNetBean, location,
                        true);
            }
        }

    }

    /**
     * 重新定位
     */
    public void startRelocate() {
        // Relocation needs the network; without it a toast is shown and no dialog or request is
        // started.
        if (!CursorUtils.NetworkHelper.isNetworkAvailable()) {
            ToastUtils.showShortToast(this, getString(R.string.ext_159));
            return;
        }

        // A new dialog is created on each call, with the shared cancel listener, and either
        // location callback closes it.
        progressDlg = new LoadingDialog(this, R.style.v9DialogStyle);
        progressDlg.setMessage(getString(R.string.ext_160));
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();
        progressDlg.setOnCancelListener(onCancelListener);
        startLocating();

    }

    /**
     * Online success from the helper finishes with state 1 and the response bean.
     */
    @Override
    public void onSignOutResult(CheckinSignOutNetBean bean) {
        returnSignSuccess(bean);
    }

    @Override
    protected void setupTitleBar() {

        super.setupTitleBar();

        titleBar.setTopTitle(R.string.checkin_sign_add_remark_title);
        titleBar.setRightBtnText(SystemUtils.getString2(R.string.act_mobile_sign_add_remark_btn_remark_confirm_text));

        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setSystemStatusBg(this);
        // The right title-bar button is the submit action.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮
                submitSign();
            }
        });
    }

    /**
     * Only reveals the list; passing false leaves the current visibility as it is.
     */
    public void setVisitVisible(boolean isShow) {
        if (isShow) {
            mListView.setVisibility(View.VISIBLE);
            tvAddRemark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled camera, viewer or filter screen changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 1 comes from takePhoto. The adapter icon first switches to its add variant,
            // then the captured file is compressed and the path returned by compressImage goes to
            // the filter screen, whose result comes back as request 5.
            case 1:
                // 打开拍照后的图片
                if (mCameraOutput != null) {
                    if (mGridAdapter != null) {
                        mGridAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                    }
                    String path = mCameraOutput.getAbsolutePath();
                    path = BitmapUtils.compressImage(path);
                    openPhotoFilter(path);
                } else {
                    ToastUtils.showShortToast(this, getString(R.string.checkin_sign_add_remark_toast_1));
                }
                break;

            // Request 2 comes from the photo viewer opened by the grid. The returned list replaces
            // the current one when mdp is zero or more or the counts differ; otherwise the list is
            // kept. The clear happens at once, while addAttachments posts the refill.
            case 2:
                ArrayList<StatusAttachment> sl_f = null;
                Serializable srObject_f = data.getSerializableExtra("sl");
                int mdp = data.getIntExtra("mdp", -1);
                if (srObject_f != null) {
                    sl_f = (ArrayList<StatusAttachment>) srObject_f;
                    if (mdp >= 0 || mAttachments.size() != sl_f.size()) {
                        mAttachments.clear();
                        addAttachments(sl_f);
                    }
                }
                break;

            // Request 5 is the filter screen; its attachments are appended to the current list.
            case 5:
                ArrayList<StatusAttachment> sl = (ArrayList<StatusAttachment>) data
                        .getSerializableExtra("sl");
                addAttachments(sl);
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the main looper so the list and adapter change on the UI thread. The add button
     * is hidden at five photos.
     */
    private void addAttachments(final ArrayList<StatusAttachment> sl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: three photos plus two returned gives five, so the add button is hidden;
                // a later viewer result that leaves four shows it again. The size text is
                // refreshed on every change.
                mAttachments.addAll(sl);
                // / 切记，最多5个
                if (mAttachments.isEmpty()) {// 一张图片没有
                    mGridAdapter.setHideAddButton(false);
                } else if (mAttachments.size() < 5) {
                    mGridAdapter.setHideAddButton(false);
                } else {
                    mGridAdapter.setHideAddButton(true);
                }

                mGridAdapter.notifyDataSetChanged();
                updatePhotoSizeText();
            }
        });
    }

    /**
     * Wraps the single compressed image in an ImageUrl, with the rotation read from the file, and
     * opens PhotoFilterActivity in watermark mode using the current location text as the
     * watermark; the result arrives as request code 5.
     */
    private void openPhotoFilter(String path) {
        ArrayList<ImageUrl> sl = new ArrayList<ImageUrl>();
        int rotateDegree = BitmapUtils.getRotateDegree(path);
        ImageUrl item = new ImageUrl(path);
        item.setThumbUrl(path);
        item.setRotateDegree(rotateDegree);
        sl.add(item);

        Intent intent = new Intent();
        intent.setClass(this, PhotoFilterActivity.class);
        intent.putExtra("sl", sl);

        intent.putExtra("from", "from_amend");
        intent.putExtra("fromwhere", "waterMark");

        intent.putExtra("waterMark_location", mLocationTextview.getText().toString());
        startActivityForResult(intent, 5);
    }

    /**
     * Each capture gets a new file name in the images directory, and onActivityResult case 1 reads
     * the file back through mCameraOutput.
     */
    private void takePhoto() {
        mCameraOutput = new File(FileUtils2.imagesDir, DensityUtils.createImageFileName());
        DensityUtils.startCameraCapture(this, 1, mCameraOutput);
    }

    /**
     * The camera is launched first and the tip toast is shown right after.
     */
    private void showCameraTip(String tip) {
        takePhoto();
        ToastUtils.showShortToast(this, tip);
    }

    @Override
    protected void onDestroy() {
        photosGrid.recycle();
        photosGrid = null;
        super.onDestroy();

        // Stops any location request that startRelocate started.
        LocationHelper.getInstance(this).stopLocation();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restores the camera target saved in onSaveInstanceState so a pending camera result still
        // has its file.
        Serializable obj = savedInstanceState.getSerializable("mobilecheckinaddremarkimgoutputkey");
        if (obj != null) {
            mCameraOutput = (File) obj;
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsVip) {
            mListView.setVisibility(View.VISIBLE);
            tvAddRemark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mCameraOutput != null) {
            outState.putSerializable("mobilecheckinaddremarkimgoutputkey", mCameraOutput);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 令牌请求结果回调
     */
    private void postOfflineCondition(final ClockTokenFetcher.ClockTokenCallback callback) {
        clockTokenPresenter
                .requestClockTokenAsync(new ClockTokenFetcher.ClockTokenCallback() {
                    @Override
                    public void onTokenLoaded(CheckinGetClockTokenNetBean clockTokenNetBean) {
                        callback.onTokenLoaded(clockTokenNetBean);
                    }

                    @Override
                    public void onTokenFailed() {
                        callback.onTokenFailed();
                    }
                });

    }

    /**
     * 图片上传失败后，保存离线签退数据并返回结果
     */
    private void submitSignWithPhotos() {
        // Runs after the second upload failure. Both outcomes close the loading dialog; a failed
        // request or empty token data keeps the screen open with an upload-failed toast.
        postOfflineCondition(new ClockTokenFetcher.ClockTokenCallback() {
                    @Override
                    public void onTokenLoaded(CheckinGetClockTokenNetBean clockTokenNetBean) {

                        LoadingDialogHelper.getInstance().dismissDialog();
                        if (clockTokenNetBean == null || clockTokenNetBean.getData() == null) {
                            ToastUtils.showShortToastById(CheckinSignOutActivity.this,
                                    R.string.checkin_pic_upload_failed);
                            return;
                        }

                        // Uploaded photos add their file id and the rest their local thumb path,
                        // each followed by a comma. Example: ids a and b plus one unsent photo at
                        // /x.jpg give a,b,/x.jpg, with a trailing comma.
                        StringBuilder builder = new StringBuilder();
                        for (StatusAttachment statusAttachment : mAttachments) {
                            if (!TextUtils.isEmpty(statusAttachment.getFileId())) {
                                builder.append(statusAttachment.getFileId() + ",");
                            } else {
                                builder.append(statusAttachment.getThumbUrl() + ",");
                            }
                        }

                        // The record is stored before the result is returned, so the caller gets
                        // state 2 with the same token and time as the saved record.
                        saveOfflineSign(mLatitude, mLongitude, mFeature, featureDetail, builder.toString(),
                                mConfigId, mRemarkEdittext.getText().toString().trim(), clockTokenNetBean.getData().getToken(),
                                clockTokenNetBean.getData().getTime());
                        returnSignResult(mFeature, featureDetail, builder.toString(), mConfigId,
                                clockTokenNetBean.getData().getToken(), clockTokenNetBean.getData().getTime(), true);
                    }

                    @Override
                    public void onTokenFailed() {
                        LoadingDialogHelper.getInstance().dismissDialog();
                        ToastUtils.showShortToastById(CheckinSignOutActivity.this, R.string.checkin_pic_upload_failed);
                    }
                });
    }

    /**
     * Copies the sign-out fields into a CheckinSignOfflineData with clockInType 2 and inserts it
     * through the persistence model. The parameters shadow the fields of the same names, so the
     * values passed in are the ones stored.
     */
    private void saveOfflineSign(final double mLatitude, final double mLongitude,
                                 final String feature, final String featureDetail, final String photoIds,
                                 final String configId, final String remark, final String clockToken, final long clockTime) {
        CheckinSignOfflineData signOffline = new CheckinSignOfflineData();
        signOffline.lat = mLatitude;
        signOffline.lng = mLongitude;
        signOffline.feature = feature;
        signOffline.featureDetail = featureDetail;
        signOffline.photoIds = photoIds;
        signOffline.configId = configId;
        signOffline.remark = remark;
        signOffline.token = clockToken;
        signOffline.time = clockTime;
        signOffline.clockInType = 2;
        offlinePresenter.insertSignOfflineData(signOffline);
    }

    /**
     * Finishes with RESULT_OK and state 2, carrying the location text, photo ids, config id, clock
     * token, time, offline flag and the checked visit from the list adapter.
     */
    private void returnSignResult(String featureName, String featureDetail,
                                  String photoIds, String configId, String clockTokenNetBean, long clocktime, boolean isOffline) {
        Intent intent = new Intent();
        intent.putExtra("mobile_newcheckin_sign_state", 2);
        intent.putExtra("mobile_sign_feature", featureName);
        intent.putExtra("mobile_sign_featuredetail", featureDetail);
        intent.putExtra("mobile_sign_newcheckin_configid", configId);
        intent.putExtra("mobile_sign_newcheckin_photoids", photoIds);
        intent.putExtra("mobile_sign_newcheckin_token", clockTokenNetBean);
        intent.putExtra("mobile_sign_newcheckin_time", clocktime);
        intent.putExtra("mobile_sign_newcheckin_offline", isOffline);
        intent.putExtra("mobile_sign_visit", mListAdapter.getCheckedVisit());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The checks run in order: stale location, then network, then photos. Example: a fix taken 301
     * seconds ago gives a diff of 301000 ms, which is over 300000, so the screen finishes with
     * state 3 before the network is checked.
     */
    private void submitSign() {
        // 距上次定位超过5分钟需要重新定位，没有网络不能提交
        final int SIGN_TIME_EXPIRE = 5 * 60 * 1000;
        if (lastRelocationTime != 0) {
            long diff = System.currentTimeMillis() - lastRelocationTime;
            if (diff > SIGN_TIME_EXPIRE) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getString(R.string.mobilesign_relocate));
                finishForRelocate();
                return;
            }
        }

        // Without network nothing is submitted and the screen stays open.
        if (!SessionConfig.isNetworkAvailable()) {
            ToastUtils.showToastRes(CheckinSignOutActivity.this, R.string.checkin_pic_upload_failed_notnetwork, Toast.LENGTH_SHORT);
            return;
        }
        // When photos are required, zero photos stops with a tip. Whenever photos exist, required
        // or not, the upload loop starts with the failure count reset.
        if (needSignImageEnable) {
            if (mAttachments.size() == 0) {
                ToastUtils.showToastRes(CheckinSignOutActivity.this, R.string.checkout_take_photo_tip, Toast.LENGTH_SHORT);
            } else {
                LoadingDialogHelper.getInstance().showDialog(CheckinSignOutActivity.this, MelvenixApplication
                        .getContext().getString(R.string.checkin_pic_upload_solving));
                mUploadFailCount = 0;
                uploadPhotos();
            }
        } else if (mAttachments.size() > 0) {
            LoadingDialogHelper.getInstance().showDialog(CheckinSignOutActivity.this, MelvenixApplication
                    .getContext().getString(R.string.checkin_pic_upload_solving));
            mUploadFailCount = 0;
            uploadPhotos();
        } else {
            // Without photos the sign-out is sent at once, with an empty photo id string and the
            // trimmed remark.
            String inputremark = mRemarkEdittext.getText().toString().trim();
            if (!StringUtils2.isNotEmpty(inputremark)) {
                inputremark = "";
            }
            mRemark = inputremark;
            mSignOutPresenter.submitSignOut(mLatitude, mLongitude, "", mFeature,
                    featureDetail, inputremark, mConfigId);
        }
    }

    /**
     * State 3 with no other extras tells the caller to relocate; the result code is still
     * RESULT_OK.
     */
    private void finishForRelocate() {
        Intent intent = new Intent();
        intent.putExtra("mobile_newcheckin_sign_state", 3);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 图片上传完成后提交签退
     */
    private void submitSignWithoutPhotos() {
        String inputremark = mRemarkEdittext.getText().toString().trim();
        if (!StringUtils2.isNotEmpty(inputremark)) {
            inputremark = "";
        }
        mRemark = inputremark;
        StringBuilder builder = new StringBuilder();
        for (StatusAttachment statusAttachment : mAttachments) {
            builder.append(statusAttachment.getFileId() + ",");
        }
        mSignOutPresenter.submitSignOut(mLatitude, mLongitude, builder.toString(), mFeature,
                featureDetail, inputremark, mConfigId);
    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller gets no state.
     */
    private void cancelAndFinish() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void returnSignSuccess(CheckinSignOutNetBean checkInNetBean) {
        Intent intent = new Intent();
        intent.putExtra("mobile_newcheckin_sign_state", 1);
        intent.putExtra("mobile_newcheckin_sign_bean", checkInNetBean);
        intent.putExtra("mobile_sign_visit", mListAdapter.getCheckedVisit());

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 逐张上传还没有fileId的图片，成功后记录返回的fileId
     */
    private void uploadPhotos() {
        ArrayList<String> paths = new ArrayList<>();
        uploadIndex = 0;
        for (StatusAttachment statusAttachment : mAttachments) {
            if (!TextUtils.isEmpty(statusAttachment.getFileId())) {
                uploadIndex += 1;
                continue;
            } else {
                paths.add(statusAttachment.getThumbUrl());
                break;
            }
        }
        // Nothing is left to upload, so the dialog closes and the sign-out is sent with the
        // collected ids.
        if (paths.size() <= 0) {
            if (mAttachments.size() > 0) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
            submitSignWithoutPhotos();
            return;
        }

        UploadFileRequest request = new UploadFileRequest(new NetworkResponse2.RequestCallback<List<KdFile>>() {
            @Override
            protected void onError(NetworkException exception) {
                // The failure count covers the whole submission, not a single photo: the first
                // failure retries and the second goes offline through submitSignWithPhotos.
                mUploadFailCount += 1;
                if (mUploadFailCount > 1) {
                    submitSignWithPhotos();
                } else {
                    uploadPhotos();
                }
            }

            @Override
            protected void onSuccess(List<KdFile> ss) {
                // An empty reply, or an index past the end of the list, counts as a failure just
                // as in onError.
                if (ss == null || ss.size() <= 0 || mAttachments == null || (mAttachments.size() <= uploadIndex)) {
                    mUploadFailCount += 1;
                    if (mUploadFailCount > 1) {
                        submitSignWithPhotos();
                    } else {
                        uploadPhotos();
                    }
                    return;
                }
                StatusAttachment localFile = mAttachments.get(uploadIndex);
                // Only the first returned file id is used; the recursive call then moves on to the
                // next photo without an id.
                localFile.setFileId(ss.get(0).getFileId());
                uploadPhotos();

            }
        });
        request.setFilePaths(paths);
        request.setTag(request.toString());
        Logger.fine("checkin", "amendcheckin sendsharelocalfilerequest: filePath:" + paths);
        RequestManager.getInstance().executeAsync(request);
    }

    /**
     * Sums the attachment sizes and shows 0.6 of the total; the compound assignment truncates the
     * result back to long. Example: 1000 and 2500 bytes give 3500, shown as 2100 through
     * formatFileSize. With no attachments the size row is hidden.
     */
    private void updatePhotoSizeText() {
        if (mAttachments == null || mAttachments.isEmpty()) {
            mRemarkSizeLayout.setVisibility(View.GONE);
            return;
        }

        long size = 0;
        // 计算图片大小
        for (int i = 0; i < mAttachments.size(); i++) {
            size += mAttachments.get(i).getSize();
        }

        size *= 0.6;
        String strSize = StringUtils2.formatFileSize(size);
        mRemarkSizeTextview.setText(getString(R.string.checkin_sign_add_remark_add_pic_size, strSize));
        mRemarkSizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the two visit entries, typed CUSTOMER_VISIT and LOOK_STORE; the customer follow-up is
     * added first, so it appears above the store tour.
     */
    private void initVisitItems() {
        mList = new ArrayList<ReportEntry>();
        ReportEntry storeBean = new ReportEntry();
        storeBean.setTitle(getString(R.string.checkin_sign_add_remark_shop_tour));
        storeBean.setType("LOOK_STORE");

        ReportEntry visitBean = new ReportEntry();
        visitBean.setTitle(getString(R.string.checkin_sign_add_remark_customer_follow_up));
        visitBean.setType("CUSTOMER_VISIT");

        mList.add(visitBean);
        mList.add(storeBean);
    }

    /**
     * Missing extras fall back to 0, false or null, and a zero mobile_sign_lastlocationtime
     * disables the expiry check. The helpers are created here, and the sign-out helper gets this
     * activity as its callback before any submit can happen.
     */
    private void readIntentExtras() {
        initVisitItems();

        mLatitude = getIntent().getDoubleExtra("mobile_sign_latitude", 0);
        mLongitude = getIntent().getDoubleExtra("mobile_sign_longitude", 0);

        mFeature = getIntent().getStringExtra("mobile_sign_feature");
        featureDetail = getIntent().getStringExtra("mobile_sign_featuredetail");
        mConfigId = getIntent().getStringExtra("mobile_sign_newcheckin_configid");
        mIsVip = getIntent().getBooleanExtra("mobile_sign_newcheckin_crmvip", false);
        needSignImageEnable = getIntent().getBooleanExtra("mobile_sign_open_extra_picture", false);
        isNeedChooseExtras = getIntent().getBooleanExtra("mobile_sign_has_company_list", false);
        mExtraRange = getIntent().getIntExtra("mobile_sign_extra_range", 0);
        lastRelocationTime = getIntent().getLongExtra("mobile_sign_lastlocationtime", 0);
        mSignOutPresenter = new OutdoorSignOfflineHelper(this);
        offlinePresenter = new CheckinPersistenceModel(this);
        clockTokenPresenter = new ClockTokenFetcher(this);
        mSignOutPresenter.setCallback(this);
    }
}
