/*
 * Drives the check-in home screen: it follows the device location, matches it against the
 * configured company points and attendance Wi-Fi to pick a sign type, and sends the single sign
 * button into an inner, outdoor or photo sign flow. Results come back through callbacks from the
 * config, sign-list, token, network-status and photo helpers, which init2 registers, and through
 * onActivityResult as chains of request codes across camera, filter, picture and location pages.
 * Those callbacks share state such as curLatitude/curLongitude, signType, currentFeature and
 * photoFile. The host constructs this object, calls init2, and then forwards onCreate, onResume,
 * onPause, onDestroy, onActivityResult and onRequestPermissionsResult. Sign data is applied only
 * after both the config result and the sign-list result have arrived, and each outcome is shown
 * through CheckinPresenter as a CheckinSignListData row.
 */
package com.galvonex.checkin.homepage.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.ReportEntry;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.FileUtils2;
import com.galvonex.common.util.NetworkUtils;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.LocationResultHandler;
import com.galvonex.checkin.activity.MobileSignAndUploadPictureActivity;
import com.galvonex.checkin.activity.MobileSignPictureActivity;
import com.galvonex.checkin.data.CheckinAttendanceNetBean;
import com.galvonex.checkin.data.CheckinSignConfigNetBean;
import com.galvonex.checkin.data.CheckinSignInNetBean;
import com.galvonex.checkin.data.CheckinSignListData;
import com.galvonex.checkin.data.CheckinSignListNetBean;
import com.galvonex.checkin.data.CheckinSignOutNetBean;
import com.galvonex.checkin.data.CheckinSignPhotoNetBean;
import com.galvonex.checkin.data.CheckinUserSignConfig;
import com.galvonex.checkin.data.database.CheckinSignOfflineData;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.homepage.CheckinPresenter;
import com.galvonex.checkin.homepage.control.CheckinPopupManager;
import com.galvonex.checkin.homepage.control.CheckinStatusCard;
import com.galvonex.checkin.locationtrisomic.TrisomicLocator;
import com.galvonex.checkin.mobilesign.CheckinSignOutActivity;
import com.galvonex.checkin.selectlocation.CheckinSelectLocationActivity;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.location.LocationResult;
import com.galvonex.location.base.LocationOffset;
import com.galvonex.logsdk.LogSdk2;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.ShortcutHelper;
import com.galvonex.utils.SoundPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 签到逻辑管理类
 */
public class CheckinSignModel implements ClockTokenFetcher.TimeCallback, CheckinSignConfigModel.SignConfigCallback, CheckinSignInPresenter.SignInCallback, CheckinSignListModel.SignListListener, CheckInStatusHolder.OfflineSignCallback, CheckInStatusHolder.OfflineSignTask, PhotoSignHelper.PhotoSignCallback {
    /**
     * Static, so it is shared by every instance. onResume sets it to true when
     * CheckinRemindHelper.showCommonTeamRemind returns true. Nothing in this class sets it back to
     * false, but any code can do so through the public setter.
     */
    private static boolean signFlagOne = false;

    /**
     * Set together with signFlagOne in onResume and read the same way, through a static getter.
     */
    private static boolean signFlagTwo = false;

    /**
     * Used as the context for every helper and as the caller of startActivityForResult, so every
     * page result has to be forwarded back through onActivityResult.
     */
    private Activity activity; // 宿主Activity引用
    private CheckinPresenter signView; // 签到视图接口

    /**
     * Holds the company points that updateSignConfig rebuilds. Location matching in doSignByType
     * and in the location callback reads its list. It is created here and is never set to null
     * anywhere in this class.
     */
    private CheckinUserSignConfig userSignConfig; // 用户签到配置
    /**
     * Cleared by the first moveMap call. That call can come from doSignWithCompany as well as from
     * the end of the location callback. While it is true, the location callback takes its
     * first-time branch and moveMap recenters with updateMapLocation.
     */
    private boolean firstLocate = true; // 首次定位标识
    /**
     * Set by onConfigResult. It gates initSignData and the later-location branch of the location
     * callback, together with offlineListReady.
     */
    private boolean listReady = false;
    /**
     * Set by onSignListLoaded. It is the second half of the readiness pair that initSignData
     * checks.
     */
    private boolean offlineListReady = false;
    /**
     * Value consumed by doOneKeySign. 1 selects the inner sign flow, 3 the outdoor flow and 5
     * photo sign. 0, the value before any match, and 4, set for a single attendance SSID, lead to
     * no flow.
     */
    private int signType = 0; // 当前签到类型
    private CheckinSignConfigModel signSettings; // 签到配置管理器
    private CheckinSignListModel signListManager; // 签到列表管理器
    private CheckinSignFacade signNetManager; // 签到网络管理器
    private ClockTokenFetcher signDataManager; // 签到时间令牌管理器
    private CheckinPersistenceModel offlineDataManager; // 离线数据管理器
    private File photoFile = null; // 照片文件缓存
    private CheckinPopupManager signDialogControl; // 签到弹窗控制器
    /**
     * Overwritten from the picture page result. handleInnerPhotoResult maps 1 to sign-in type 5
     * and every other value to type 6.
     */
    private int inCompany = 5; // 公司位置标识
    /**
     * Stamped with the current time when a picture or upload result arrives, and used as the sign
     * time for photo uploads.
     */
    private long photoTime = 0; // 照片拍摄时间
    private String photoRemark = ""; // 照片备注
    private ArrayList<StatusAttachment> attachments; // 照片附件列表
    /**
     * Set when doOneKeySign handles an outdoor sign, and passed to the sign-out page as the
     * mobile_sign_lastlocationtime extra.
     */
    private long lastLocationTime = 0; // 上次定位时间

    /**
     * Set by locationRunnable and cleared by onPause. onResume posts the runnable only while this
     * is false and it is the first resume.
     */
    private boolean locationRunning = false; // 定位运行状态
    /**
     * Bound to the main looper, so location callbacks can post here and reach the UI thread.
     * Message 1 is the 4000 ms location timeout that startLocation posts. Message 2 is a sign
     * failure posted by startInnerSign or onSignInReady.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 处理定位超时
                    if (signSettings != null) {
                        // No location arrived within 4 seconds, so the config check runs with zero
                        // coordinates rather than waiting any longer.
                        signSettings.checkSignConfig(0, 0);
                    }
                    break;
                case 2: // 处理定位失败
                    // Each delivery counts toward retryCount, so repeated failures end up opening
                    // the camera directly.
                    showLocationErrorDialog();
                    break;
            }
        }
    };
    /**
     * Posted from onResume. Because it runs through uiHandler, startLocation also runs on the main
     * thread.
     */
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            locationRunning = true;
            startLocation();
        }
    };

    /**
     * True while the inner-sign locating dialog is showing. Cancelling the dialog clears it, so a
     * location result or failure that arrives later is ignored instead of starting a sign.
     */
    private boolean locating = false; // 定位中标识
    /**
     * Coordinates sent with sign-in requests. They come from the current position, from the fresh
     * inner-sign location, or from the sign_in extras returned by the select-location page.
     */
    private double latitude = 0; // 纬度
    private double longitude = 0; // 经度
    /**
     * Last location with LocationOffset added. It feeds company matching, config checks and map
     * moves.
     */
    private double curLatitude = 0; // 当前纬度
    private double curLongitude = 0;// 当前经度
    private float direction = 0; // 方向
    /**
     * Raw position without the offset. It is passed to the select-location page and supplies the
     * feature and address for the sign-out page.
     */
    private KDLocation lastLocation = null; // 上次位置信息
    /**
     * Counts the location-error dialogs shown. Nothing in this class resets it, so from the fourth
     * failure on, showLocationErrorDialog goes straight to the camera.
     */
    private int retryCount = 0; // 重试计数

    /**
     * Feature of the matched company point, or empty when the position is outside every point. It
     * is sent with sign-in requests and passed to the inner photo filter.
     */
    private String currentFeature = ""; // 当前签到点特征
    /**
     * Set by init2 only when GPS is on. initSignData consumes it once signType is non-zero.
     */
    private boolean pendingOneKeySign = false; // 待处理的一键签到标识
    /**
     * True only until the end of the first onResume. That call starts location, and later calls
     * re-check the config instead.
     */
    private boolean firstResume = true; // 首次恢复标识
    /**
     * Requests and stops use the same tag, checkinhomepage, which is how onPause stops the request
     * startLocation made.
     */
    private TrisomicLocator locationHelper = new TrisomicLocator();

    /**
     * Builds every helper from the same activity. The callback listeners are attached later in
     * init2, so init2 must run before any helper results are expected.
     */
    public CheckinSignModel(Activity activity, CheckinPresenter signView) {
        this.activity = activity;
        this.signView = signView;
        userSignConfig = new CheckinUserSignConfig();
        signSettings = new CheckinSignConfigModel(this.activity);
        signListManager = new CheckinSignListModel(this.activity);
        signNetManager = new CheckinSignFacade(this.activity);
        signDataManager = new ClockTokenFetcher(this.activity);
        offlineDataManager = new CheckinPersistenceModel(this.activity);
        signDialogControl = new CheckinPopupManager(this.activity);
        // 注册监听
        CheckInStatusHolder.getInstance().addCallback("CheckinModel", (CheckInStatusHolder.OfflineSignCallback) this);
        CheckInStatusHolder.getInstance().addTask("CheckinModel", (CheckInStatusHolder.OfflineSignTask) this);
        // 加载签到音效
        SoundPlayer.getInstance().loadSounds();
    }

    /**
     * 处理室外签到结果
     */
    private void handleOutdoorResult(Intent data) {
        // The sign_cancel extra means the user backed out of the select-location page, so nothing
        // more is done.
        if (data == null || data.hasExtra("sign_cancel")) {
            return;
        }
        // The page asked to sign in at the returned coordinates. A zero on either axis skips the
        // sign-in: for example, lat 0 with lon 116 is ignored.
        if (data.hasExtra("sign_in")) {
            double lat = data.getDoubleExtra("sign_in_lat", 0);
            double lon = data.getDoubleExtra("sign_in_lon", 0);
            if (lat != 0 && lon != 0) {
                signInByLocation(lat, lon);
            }
            return;
        }
        // The capture request is checked before the selected location. If it matches, the camera
        // opens and the location extra is never read.
        if (handleCameraCancel(data)) {
            return;
        }
        if (handleOutdoorSign(data)) {
            LogSdk2.i("CheckinModel", "外勤签到");
        }
    }

    /**
     * 处理签到返回结果
     */
    private void handleSignResult(Intent data) {
        if (data != null) {
            // A missing flag defaults to 2, so an intent without it is handled as an offline sign
            // result. That path shows nothing unless a token is present.
            int checkInFlag = data.getIntExtra("mobile_newcheckin_sign_state", 2);
            if (checkInFlag == 1) { //说明是室外签退成功，把新的签退记录添加进签到列表中
                handleSignOutResult(data);
            } else if (checkInFlag == 2) {
                handleOfflineSignResult(data);
            }
        }
    }

    /**
     * 处理室外签退结果
     */
    private void handleSignOutResult(Intent data) {
        CheckinSignOutNetBean signOutBean = (CheckinSignOutNetBean) data.getSerializableExtra("mobile_newcheckin_sign_bean");
        // A bean without data leaves the list, the man hours and the shared status untouched.
        if (signOutBean != null && signOutBean.getData() != null) {
            addSignOutRecord(signOutBean);
            // The man-hours text is built from the inner and outer work durations the server
            // returned with this sign-out.
            String manHoursText = signNetManager.formatManHours(signOutBean.getData().getInnerWorkLong(), signOutBean.getData().getOuterWorkLong());
            showSignSuccess(manHoursText);
            ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, 0);
            ReportEntry vistEntry = (ReportEntry) data.getSerializableExtra("mobile_sign_visit");
            // The visit page opens only when a visit entry came back, the CRM flag is on and the
            // server gave a record id.
            if (vistEntry != null && signSettings.isCrmVip2() && !TextUtils.isEmpty(signOutBean.getData().getRecordId())) {
                String url = vistEntry.getVisitUrl(signOutBean.getData().getRecordId());
                ActivityUtils.openNewsWebView(activity, url, vistEntry.getTitle());
            }
            // Tells CheckInStatusHolder that the sign state changed. Its offline task then leads
            // back to execute, which reloads the sign list.
            notifySignChanged();
        }
    }

    /**
     * 处理室外签到数据
     */
    private boolean handleOutdoorSign(Intent data) {
        boolean isSuccess = false;
        KDLocation selectedLocation = (KDLocation) data.getSerializableExtra("location");
        if (selectedLocation != null) {
            double lat = selectedLocation.getLatitude();
            double lon = selectedLocation.getLongitude();
            String feature = selectedLocation.getFeatureName();
            String address = selectedLocation.getAddress();
            // The detail falls back to the feature name when the address is blank.
            String details = DensityUtils.isBlank(address) ? feature : address;
            boolean crmVip = signSettings.isCrmVip2();
            boolean openPic = signSettings.isOpenExtraPicture2();
            // hasCompany is true when at least one company point is configured.
            startSignOutActivity(lat, lon, feature, details, crmVip, userSignConfig.getCompanyLatLngList().size() > 0, openPic, signSettings.getExtraRange2());
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 处理拍照签到请求
     */
    private boolean handleCameraCancel(Intent data) {
        boolean isCapture = false;
        // The capyure extra asks for the inner camera chain, which starts at request code 31.
        if (data.getBooleanExtra("capyure", false)) {
            openCameraForInner(CursorUtils.getStringById(R.string.mobilesign_locatefailed_opencamera_sign));
            isCapture = true;
        }
        return isCapture;
    }

    /**
     * 移动地图到指定位置
     */
    private void moveMap(double lat, double lon, float dir, int flag) {
        LatLng latLng = new LatLng(lat, lon);
        // The first call recenters through updateMapLocation, and every later call uses
        // showMapLocation. Clearing firstLocate here also turns off the first-time branch of the
        // location callback.
        if (firstLocate) {
            signView.updateMapLocation(latLng, dir, flag);
            firstLocate = false;
        } else {
            signView.showMapLocation(latLng, dir, flag);
        }
    }

    /**
     * 启动签退页面
     */
    private void startSignOutActivity(double lat, double lon, String feature, String details, boolean crmVip, boolean hasCompany, boolean openPic, int scopeRule) {
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_lastlocationtime", lastLocationTime);
        intent.putExtra("mobile_sign_latitude", lat);
        intent.putExtra("mobile_sign_longitude", lon);
        intent.putExtra("mobile_sign_feature", feature);
        intent.putExtra("mobile_sign_featuredetail", details);
        intent.putExtra("mobile_sign_newcheckin_crmvip", crmVip);
        intent.putExtra("mobile_sign_has_company_list", hasCompany);
        intent.putExtra("mobile_sign_extra_range", scopeRule);
        intent.putExtra("mobile_sign_open_extra_picture", openPic);
        intent.putExtra("mobile_sign_newcheckin_configid", signSettings.getConfigId2());
        intent.setClass(activity, CheckinSignOutActivity.class);
        // Request code 60. The result comes back to handleSignResult through onActivityResult.
        activity.startActivityForResult(intent, 60);
    }

    /**
     * 添加签退记录到列表
     */
    private void addSignOutRecord(CheckinSignOutNetBean signOutBean) {
        CheckinSignListData dataItem = new CheckinSignListData();
        dataItem.setTime(DateUtils.formatDate(new Date(signOutBean.getData().getTime()), DateFormats.timeFormat));
        dataItem.setRecordId(signOutBean.getData().getRecordId());
        dataItem.setFeature(signOutBean.getData().getFeature());
        dataItem.setFeatureDetail(signOutBean.getData().getFeatureDetail());
        dataItem.setlTime(signOutBean.getData().getTime());
        // Row type 2 is a sign-out without photos and type 4 one with photo ids.
        // handleOfflineSignResult uses the same mapping.
        if (TextUtils.isEmpty(signOutBean.getData().getPhotoIds())) {
            dataItem.setType(2);
        } else {
            dataItem.setType(4);
            dataItem.setPhotoIds(signOutBean.getData().getPhotoIds());
        }
        signView.showSignDetails(dataItem);
    }

    /**
     * 更新位置信息
     */
    private void updateLocation(@NonNull LocationResult loc) {
        KDLocation kdLoc = new KDLocation(loc.getLatitude(), loc.getLongitude());
        kdLoc.setProvince(loc.getProvince());
        kdLoc.setCity(loc.getCity());
        kdLoc.setDistrict(loc.getDistrict());
        kdLoc.setStreet(loc.getStreet());
        kdLoc.setFeatureName(loc.getFeatureName());
        kdLoc.setAddress(loc.getAddress());
        kdLoc.setDirection(loc.getDirection());

        // Only the current coordinates get the offset. lastLocation keeps the provider's raw
        // values.
        curLatitude = loc.getLatitude() + LocationOffset.latitudeOffset;
        curLongitude = loc.getLongitude() + LocationOffset.longitudeOffset;
        lastLocation = kdLoc;
        direction = loc.getDirection();
    }

    /**
     * 获取当前照片路径
     */
    private String getPhotoPath() {
        // Null until a camera capture has been started, because each openCamera method and each
        // permission grant creates a new file.
        return photoFile != null ? photoFile.getAbsolutePath() : null;
    }

    /**
     * 添加签到快捷方式
     */
    private void initSignNotice() {
        // The persisted flag makes sure the shortcut is added only once, even though doOneKeySign
        // calls this on every tap.
        if (!AppSettings.isAddedSignShortCut()) {
            ShortcutHelper.addCheckInShortcut();
            AppSettings.setAddedSignShortCut(true);
        }
    }

    // 照片处理方法
    private void openFilterFromInner() {
        // Used after camera request 32. It opens the filter with request code 65, and that result
        // goes to handlePhotoResult. A missing or absent file means no filter page opens.
        String imagePath = getPhotoPath();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            PhotoFilterActivity.startWithLocation(activity, BitmapUtils.compressImage(getPhotoPath()), 65, "from_inner", currentFeature);
        }
    }

    /**
     * Used after camera request 31. It opens the filter with request code 61, which leads to the
     * upload page.
     */
    private void openFilterFromNotNetwork() {
        String imagePath = getPhotoPath();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            PhotoFilterActivity.startWithFrom(activity, BitmapUtils.compressImage(getPhotoPath()), 61, "from_not_network");
        }
    }

    /**
     * Used after camera request 33. It opens the filter with request code 63, which leads to the
     * picture page. It passes the same from tag as the 61 path.
     */
    private void openFilterFromOffline() {
        String imagePath = getPhotoPath();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            PhotoFilterActivity.startWithFrom(activity, BitmapUtils.compressImage(getPhotoPath()), 63, "from_not_network");
        }
    }

    /**
     * 启动室内签到流程，检查时间间隔限制后，获取定位并根据网络状态和配置决定是否拍照签到
     */
    private void startInnerSign() {
        LogSdk2.i("CheckinModel", "签到 内勤签到");
        // checkSignInterval records the click time only when the tap is allowed, so blocked taps
        // do not push the window forward.
        if (checkSignInterval()) {
            // Seeded from the current position. A successful fresh location below overwrites both
            // values.
            latitude = curLatitude;
            longitude = curLongitude;

            // Without a network only a toast is shown; this flow does not fall back to photo sign.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.mobilesign_hasnot_network));
            } else {
                locating = true;
                // The cancel listener is the only thing that clears locating before a result
                // arrives.
                signDialogControl.showMessage(R.string.mobilesign_locating, false, new CheckinPopupManager.CancelListener() {

                    @Override
                    public void onDialogCancel() {
                        locating = false;
                    }
                });
                LocationHelper.getInstance(activity).requestLocation(new LocationResultHandler() {
                    @Override
                    public void onLocationFailed(@NonNull LocationClient locationClient, int taskId, @NonNull LocationError error, @Nullable String errMsg) {
                        // Results that arrive after the activity starts finishing are dropped, so
                        // no dialog opens on a dead window.
                        if (!ActivityUtils.isActivityFinishing(activity)) {
                            signDialogControl.dismissDialog();
                            // A cancelled locate posts nothing. Otherwise message 2 goes through
                            // uiHandler and opens the error dialog.
                            if (locating) {
                                Message msg = new Message();
                                msg.what = 2;
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    protected void onLocationReceived(@NonNull LocationClient locationClient, @NonNull KDLocation loc) {
                        if (!ActivityUtils.isActivityFinishing(activity)) {
                            signDialogControl.dismissDialog();
                            if (locating) {
                                latitude = loc.getLatitude();
                                longitude = loc.getLongitude();
                                lastLocation = loc;
                                // When the config requires an inner photo, the flow goes through
                                // the camera chain at request code 32 instead of signing in
                                // directly.
                                if (signSettings.isNeedPhotoInner2()) {
                                    checkTakePhotoTip();
                                } else {
                                    signNetManager.signIn(latitude, longitude, currentFeature, signSettings.getConfigId2());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Blocks taps that come within the configured interval of the last allowed one. For example,
     * with a 30000 ms interval and a last click 12500 ms ago, 17500 ms remain, integer division
     * gives 17 and the toast shows 18 seconds. With 500 ms left the division gives 0, so 1 is
     * shown. A negative elapsed time means the clock moved backwards, and that shows the
     * time-wrong toast.
     */
    private boolean checkSignInterval() {
        long signInInterval = UserPrefs.getCheckinSignInInterval();
        long lastClick = UserPrefs.getLastClickSignButton();
        long interval = System.currentTimeMillis() - lastClick;
        if (interval < 0) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            return false;
        }
        if (interval < signInInterval) { // 小于间隔限制
            long time = (signInInterval - interval) / 1000;
            if (time > 0) {
                time += 1;
            } else {
                time = 1;
            }
            CursorUtils.showToast(String.format(activity.getString(R.string.checkin_sign_interval), time + ""));
            return false;
        }
        UserPrefs.setLastClickSignButton(System.currentTimeMillis());
        return true;
    }

    private void checkTakePhotoTip() {
        // The team flag is cleared before the dialog appears, so the hint is shown only once. Its
        // single button carries on to the photo sign.
        if (TeamSettings.isManagerInnerCheckInNeedTakePhoto()) {
            TeamSettings.setManagerInnerCheckInNeedTakePhoto(false);
            DialogUtils.showDialog(activity, activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_title), activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_content), activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_iknow), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    startInnerPhotoSign();
                }
            });
        } else {
            startInnerPhotoSign();
        }
    }

    public static boolean isSignFlagOne() {
        return signFlagOne;
    }

    public static boolean isSignFlagTwo() {
        return signFlagTwo;
    }

    /**
     * The inner photo sign uses camera request 32. From there the chain runs through filter 65 to
     * signInWithPhotos, with the current coordinates and feature.
     */
    private void startInnerPhotoSign() {
        LogSdk2.i("CheckinModel", "签到 内勤拍照签到");
        openCameraForOutdoor(CursorUtils.getStringById(R.string.mobile_check_in_need_take_photo));
    }

    /**
     * Photo sign uses camera request 33. From there the chain runs through filter 63, picture page
     * 64 and handleInnerPhotoResult.
     */
    private void startPhotoSign() {
        LogSdk2.i("CheckinModel", "签到 拍照签到");
        openCameraForPhoto(CursorUtils.getStringById(R.string.mobilesign_locatefailed_opencamera_sign));
    }

    private void startOutdoorSign() {
        // The outdoor flow refuses to start while the device time is not synced.
        if (!CheckinUtils.isDeviceTimeSynced()) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            return;
        }
        TrackUtils.reportSigninOutside();

        // Copies each company point's coordinates and radius into a plain list that can travel as
        // an intent extra.
        List<CheckinUserSignConfig.CompanyLocation> companyLocationList = new ArrayList<>();
        for (CheckinUserSignConfig.CompanyInfo companyInfo : userSignConfig.getCompanyLatLngList()) {
            CheckinUserSignConfig.CompanyLocation companyLocation = new CheckinUserSignConfig.CompanyLocation();
            companyLocation.mLat = companyInfo.mCompanyLatLng.getLatitude();
            companyLocation.mLon = companyInfo.mCompanyLatLng.getLongitude();
            companyLocation.mRadius = companyInfo.mCompanyRadius;
            companyLocationList.add(companyLocation);
        }
        LogSdk2.i("CheckinModel", "签到 外勤签到");
        Intent intent = new Intent();
        intent.putExtra("sign_location", lastLocation);
        // The company extra is added only when at least one point exists. The ArrayList makes the
        // Serializable cast valid.
        if (companyLocationList.size() > 0) {
            intent.putExtra("company_location", (Serializable) companyLocationList);
        }
        intent.putExtra("fromwhere", "fromsign");
        intent.setClass(activity, CheckinSelectLocationActivity.class);
        // Request code 30. The result comes back to handleOutdoorResult.
        activity.startActivityForResult(intent, 30);
    }

    /**
     * Proceeds only once both flags are true: listReady from onConfigResult and offlineListReady
     * from onSignListLoaded. Whichever callback arrives second does the work, and every later
     * callback runs it again.
     */
    private void initSignData() {
        if (!listReady || !offlineListReady) {
            return;
        }
        LogSdk2.i("CheckinModel", "签到 初始化数据");
        // The config state is applied in a fixed order: company points first, then the sign type
        // that depends on them, then the tips that depend on the list count.
        if (signSettings != null) {
            int matchType = signSettings.getMatchType();
            String tips = signSettings.getTips2();
            updateSignConfig(signSettings.getGpsAttendanceSets2());
            updateCompanyList();
            doSignByType(matchType);
            showSignTips(tips);
            // A pending one-key sign runs only after doSignByType has chosen a non-zero type. If
            // signType is still 0, the request stays pending for a later call.
            if (pendingOneKeySign && signType != 0) {
                LogSdk2.i("CheckinModel", "一键签到");
                pendingOneKeySign = false;
                doOneKeySign();
            }
        }
    }

    /**
     * Passing null tells the view there are no company points to draw.
     */
    private void updateCompanyList() {
        if (userSignConfig != null && userSignConfig.hasCompanyInfo()) {
            signView.showCompanyInfo(userSignConfig.getCompanyLatLngList());
        } else if (userSignConfig != null) {
            signView.showCompanyInfo(null);
        }
    }

    /**
     * True when the sign-list manager holds at least one record. It decides whether the tips
     * placeholder row is shown.
     */
    private boolean hasSignList() {
        return signListManager.getSignCount() > 0;
    }

    /**
     * Man hours from the list manager are shown only when the text is non-empty.
     */
    private void showSignListTip() {
        String text = signListManager.getManHoursText(); // 获取工时文本
        if (!TextUtils.isEmpty(text)) {
            signView.showManhours(text);
        }
    }

    /**
     * Man hours from the network manager are passed through even when empty, after each online
     * sign-in.
     */
    private void showSignListTipOnline() {
        if (signNetManager != null) {
            String text = signNetManager.getManHoursText(); // 获取工时文本
            signView.showManhours(text);
        }
    }

    /**
     * 刷新签到列表
     */
    private void refreshSignList() {
        List<CheckinSignOfflineData> offlineList = offlineDataManager.getSignOfflineData(); // 获取离线数据
        List<CheckinSignListNetBean.DataBean.SignsBean> onlineList = signListManager.getSigns2(); // 获取在线数据
        // When both lists are empty the view is left as it was, so an earlier list stays on
        // screen.
        if ((onlineList != null && onlineList.size() > 0) || (offlineList != null && offlineList.size() > 0)) {
            List<CheckinSignListData> combinedList = new ArrayList<>();
            addOnlineSignList(onlineList, combinedList);
            addOfflineSignList(offlineList, combinedList);
            // Online and offline rows are merged and then ordered by CheckinSignListData's own
            // compareTo.
            Collections.sort(combinedList);
            signView.showSignList(combinedList);
        }
    }

    /**
     * 显示位置错误对话框，提示重试或拍照签到
     */
    private void showLocationErrorDialog() {
        // retryCount values 0, 1 and 2 show the dialog and increment. Once the count reaches 3,
        // the next failure opens the camera directly. Both paths use camera request 33.
        if (retryCount >= 3) {
            openCameraForPhoto(CursorUtils.getStringById(R.string.mobilesign_badnetwork_opencamera_sign));
        } else {
            retryCount++;
            DialogUtils.showDialog(activity, CursorUtils.getStringById(R.string.checkin_dialog_signin_error), CursorUtils.getStringById(R.string.checkin_dialog_location_error_msg), CursorUtils.getStringById(R.string.checkin_dialog_signin_error_btn_left), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                }
            }, CursorUtils.getStringById(R.string.checkin_dialog_location_error_btn_right), new CommonDialog.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    openCameraForPhoto(CursorUtils.getStringById(R.string.mobilesign_badnetwork_opencamera_sign));
                }
            });
        }
    }

    /**
     * 处理网络返回的签到配置
     */
    private void updateSignConfig(List<CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean> configData) {
        // A null list leaves the current company points alone. Any non-null list replaces them, so
        // an empty list clears every point.
        if (configData != null) {
            if (userSignConfig == null) {
                userSignConfig = new CheckinUserSignConfig(); // 初始化用户签到配置
            } else {
                userSignConfig.clearCompanyInfoList(); // 清空公司信息列表
            }

            for (CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean item : configData) {
                LatLng latLng = new LatLng(item.getLat(), item.getLng());
                userSignConfig.addCompanyLatLng(latLng, item.getOffset(), item.getDistance(), item.getFeature());
            }
        }
    }

    /**
     * Sets the inner sign type and shows the Wi-Fi or location inner card. When both map
     * coordinates are zero, as with a Wi-Fi-only match, the map is centered with null instead of
     * on a company point.
     */
    private void doSignWithCompany(double lat, double lon, double mapLat, double mapLon) {
        signType = 1;
        if (signSettings != null && signSettings.isOnAttendanceWifi()) {
            CheckinStatusCard.InnerWifiStatus card = new CheckinStatusCard.InnerWifiStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(card);
        } else {
            CheckinStatusCard.InnerStatus status = new CheckinStatusCard.InnerStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(status);
        }
        // Moving the map here clears firstLocate when this is the first move.
        moveMap(lat, lon, direction, signType);
        if (mapLat == 0 && mapLon == 0) {
            signView.centerMap(null);
        } else {
            LatLng latLng = new LatLng(mapLat, mapLon);
            signView.centerMap(latLng);
        }
        AppSettings.setCheckinAmapFirstSignin(true);
    }

    /**
     * Called when the select-location page returns sign_in coordinates. It follows the same
     * photo-or-direct rule as startInnerSign, but without the locating dialog or the interval
     * check.
     */
    private void signInByLocation(double lat, double lon) {
        latitude = lat;
        longitude = lon;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.mobilesign_hasnot_network));
        } else {
            if (signSettings.isNeedPhotoInner2()) {
                checkTakePhotoTip();
            } else {
                signNetManager.signIn(latitude, longitude, currentFeature, signSettings.getConfigId2());
            }
        }
    }

    public static void setSignFlagOne(boolean flag) {
        signFlagOne = flag;
    }

    public static void setSignFlagTwo(boolean flag) {
        signFlagTwo = flag;
    }

    private void doSignOutOfRange(double lat, double lon) {
        // Marks the outdoor type and shows the outer card. The map is centered with null because
        // no company point is matched.
        signType = 3;
        CheckinStatusCard.OuterStatus status = new CheckinStatusCard.OuterStatus(MelvenixApplication.getContext());
        signView.showLocationInfo(status);
        signView.centerMap(null);
    }

    /**
     * Starts a time and token request for the given clock-in type. A successful result arrives in
     * onResult, which fetches the time and the token.
     */
    private void recordSignType(int type) {
        signDataManager.startRequest(type);
    }

    private void doSignByType(int matchType) {
        // Without a network the screen switches to photo sign (type 5) and skips all matching.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            signView.showTips(1, true, false);
            CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(card);
            signType = 5;
            return;
        }
        // Match type 2 is the Wi-Fi case. Being on an attendance Wi-Fi gives type 1 and returns
        // before location matching. More than one SSID shows tip 3 with type 3. Exactly one
        // non-empty SSID shows tip 4 with type 4.
        if (matchType == 2) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
                signView.showLocationInfo(card);
                signView.showTips(2, true, false);
                signType = 5;
                return;
            } else if (signSettings.isOnAttendanceWifi()) {
                CheckinStatusCard.InnerWifiStatus card = new CheckinStatusCard.InnerWifiStatus(MelvenixApplication.getContext());
                signView.showLocationInfo(card);
                signType = 1;
                return;
            } else if (signSettings.getWifiCount() > 1) {
                signView.showTips(3, true, false);
                signType = 3;
            } else {
                String ssid = "";
                if (signSettings != null && null != signSettings.getWifiAttendanceSets2() && signSettings.getWifiAttendanceSets2().size() == 1) {
                    ssid = signSettings.getWifiAttendanceSets2().get(0).getSsid();
                }
                if (!TextUtils.isEmpty(ssid)) {
                    signView.showCheckinTips(4, true, false);
                    signType = 4;
                }
            }
        }
        // userSignConfig is never null here, so this location match runs whenever the method has
        // not returned above. It replaces a type 3 or 4 set in the Wi-Fi branch with 1 for a
        // matched point, or with 3 otherwise.
        if (userSignConfig != null) {
            int matchIndex = CheckinUtils.findMatchingCompanyIndex(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
            // A non-negative index is the matched company point, whose coordinates become the map
            // center.
            if (matchIndex >= 0) {
                currentFeature = CheckinUtils.getMatchingCompanyFeature(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
                double compLat = userSignConfig.getCompanyLatLngList().get(matchIndex).mCompanyLatLng.getLatitude();
                double compLon = userSignConfig.getCompanyLatLngList().get(matchIndex).mCompanyLatLng.getLongitude();
                doSignWithCompany(curLatitude, curLongitude, compLat, compLon);
            } else {
                currentFeature = "";
                doSignOutOfRange(curLatitude, curLongitude);
            }
        }
    }

    /**
     * 添加离线签到列表
     */
    private void addOfflineSignList(List<CheckinSignOfflineData> offlineList, List<CheckinSignListData> combinedList) {
        // Only offline records dated today are added, and each is flagged as offline.
        if (offlineList != null && offlineList.size() > 0) {
            for (CheckinSignOfflineData offlineData : offlineList) {
                Date signDate = new Date(offlineData.time);
                if (com.galvonex.common.util.DateUtils.isToday(signDate)) {
                    CheckinSignListData item = new CheckinSignListData();
                    item.setType(offlineData.clockInType);
                    item.setToken(offlineData.token);
                    item.setRemark(offlineData.remark);
                    item.setlTime(offlineData.time);
                    item.setTime(DateUtils.formatDate(signDate, DateFormats.timeFormat));
                    item.setFeature(offlineData.feature);
                    item.setFeatureDetail(offlineData.featureDetail);
                    item.setRecordId(offlineData.recordId);
                    item.setPhotoIds(offlineData.photoIds);
                    item.setSignOffline(true);
                    List<CheckinSignListData.PhotoAttachment> photoAttachments = new ArrayList<>();
                    // Each stored attachment becomes a row attachment with its original and
                    // thumbnail URLs. A null attachment list leaves an empty list on the row.
                    if (offlineData.attachment != null) {
                        for (StatusAttachment attachment : offlineData.attachment) {
                            CheckinSignListData.PhotoAttachment photoAttachment = new CheckinSignListData.PhotoAttachment();
                            photoAttachment.setOriginalUrl(attachment.getOriginalUrl());
                            photoAttachment.setThumbUrl(attachment.getThumbUrl());
                            photoAttachments.add(photoAttachment);
                        }
                    }
                    item.setPhotoAttachments(photoAttachments);
                    combinedList.add(item);
                }
            }
        }
    }

    private void openCameraForInner(String tip) {
        // The tip toast is shown even when permission is missing. Permission request 51 later
        // starts camera 31 from the grant handler.
        ToastUtils.showPhotoTip(tip);
        if (!PermissionUtils.hasPermission(activity, "android.permission.CAMERA")) {
            PermissionUtils.requestPermissions(activity, 51, "android.permission.CAMERA");
        } else {
            // A new file name is used for each capture, and getPhotoPath reads this file when the
            // filter step starts.
            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
            DensityUtils.startCameraCapture(activity, 31, photoFile);
        }
    }

    private void openCameraForPhoto(String tip) {
        // This path shows permission tip 52 instead of a toast. Permission request 52 later starts
        // camera 33 from the grant handler.
        if (!PermissionUtils.hasPermission(activity, "android.permission.CAMERA")) {
            signView.showTips(52, true, true);
            PermissionUtils.requestPermissions(activity, 52, "android.permission.CAMERA");
        } else {
            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
            DensityUtils.startCameraCapture(activity, 33, photoFile);
        }
    }

    private void openCameraForOutdoor(String tip) {
        ToastUtils.showPhotoTip(tip);
        // Permission request 50 later starts camera 32 from the grant handler.
        if (!PermissionUtils.hasPermission(activity, "android.permission.CAMERA")) {
            PermissionUtils.requestPermissions(activity, 50, "android.permission.CAMERA");
        } else {
            photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
            DensityUtils.startCameraCapture(activity, 32, photoFile);
        }
    }

    private void showSignSuccess(String manhours) {
        signView.showManhours(manhours);
    }

    private void showSignTips(String tips) {
        // A placeholder row of type 0 that carries only the tips text appears only when there are
        // no sign records.
        if (!hasSignList() && !TextUtils.isEmpty(tips)) {
            CheckinSignListData item = new CheckinSignListData();
            item.setType(0);
            item.setTipsLine1(tips);
            List<CheckinSignListData> combinedList = new ArrayList<>();
            combinedList.add(item);
            signView.showSignList(combinedList);
        }
    }

    /**
     * Online rows get an empty remark and are not flagged as offline, unlike the rows from
     * addOfflineSignList.
     */
    private void addOnlineSignList(List<CheckinSignListNetBean.DataBean.SignsBean> onlineList, List<CheckinSignListData> combinedList) {
        if (onlineList != null && onlineList.size() > 0) {
            for (CheckinSignListNetBean.DataBean.SignsBean onlineData : onlineList) {
                CheckinSignListData item = new CheckinSignListData();
                item.setType(onlineData.getClockInType());
                item.setRemark("");
                item.setlTime(onlineData.getTime());
                item.setTime(DateUtils.formatDate(new Date(onlineData.getTime()), DateFormats.timeFormat));
                item.setFeature(onlineData.getFeature());
                item.setFeatureDetail(onlineData.getFeatureDetail());
                item.setRecordId(onlineData.getRecordId());
                item.setPhotoIds(onlineData.getPhotoIds());
                combinedList.add(item);
            }
        }
    }

    private void startLocation() {

        // Message 1 is the timeout fallback. A successful location removes it, and if none arrives
        // within 4000 ms the handler runs the config check with zero coordinates.
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessageDelayed(msg, 4000);

        // Cached config draws the company points before the first location arrives.
        if (signSettings.loadLocalConfig()) {
            List<CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean> list = signSettings.getLocalGpsAttendanceSets();
            if (list != null) {
                updateSignConfig(list);
                updateCompanyList();
            }
        }
        locationHelper.requestLocation("checkinhomepage", new TrisomicLocator.LocationCallback() {
            @Override
            public void onFailure(@NonNull LocationClient locationClient, int taskId, @NonNull LocationError error, @Nullable String errMsg) {
                // A location failure only shows the no-network card and leaves signType unchanged.
                if (!ActivityUtils.isActivityFinishing(activity)) {
                    CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
                    signView.showLocationInfo(card);
                }
            }

            @Override
            public void onSuccess(@NonNull LocationClient locationClient, @NonNull LocationResult loc) {
                LogSdk2.i("CheckinModel", "签到定位 " + loc.toString());
                if (!ActivityUtils.isActivityFinishing(activity)) {
                    // The timeout is removed before the zero check, so a location with a zero
                    // coordinate still cancels the fallback while updating nothing.
                    if (uiHandler.hasMessages(1)) {
                        uiHandler.removeMessages(1);
                    }

                    if (loc.getLatitude() == 0 || loc.getLongitude() == 0) {
                        return;
                    }

                    updateLocation(loc);
                    int matchType;


                    // First-time branch: match the position against the locally cached config for
                    // an immediate sign type, then ask for fresh config with the new coordinates.
                    // The arguments go longitude first, the same order used in onResume and
                    // onStatusChanged.
                    if (firstLocate) {
                        LogSdk2.i("CheckinModel", "签到 开始获取配置文件 lat:" + curLatitude + " lon:" + curLongitude);
                        if (signSettings.loadLocalConfig()) {
                            List<CheckinSignConfigNetBean.DataBean.GpsAttendanceSetsBean> list = signSettings.getLocalGpsAttendanceSets();
                            updateSignConfig(list);
                            updateCompanyList();

                            boolean isOnWifi = signSettings.isOnAttendanceWifi();
                            matchType = CheckinUtils.findMatchingCompanyIndex(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
                            // A Wi-Fi match with no company point leaves the match coordinates at
                            // zero, so doSignWithCompany centers with null.
                            if (matchType >= 0 || isOnWifi) {
                                currentFeature = CheckinUtils.getMatchingCompanyFeature(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
                                double matchLatitude = 0;
                                double matchLongitude = 0;
                                if (userSignConfig.getCompanyLatLngList().size() > 0 && matchType >= 0) {
                                    matchLatitude = userSignConfig.getCompanyLatLngList().get(matchType).mCompanyLatLng.getLatitude();
                                    matchLongitude = userSignConfig.getCompanyLatLngList().get(matchType).mCompanyLatLng.getLongitude();
                                }
                                doSignWithCompany(curLatitude, curLongitude, matchLatitude, matchLongitude);
                            } else {
                                currentFeature = "";
                                doSignOutOfRange(curLatitude, curLongitude);
                            }
                        }
                        // 检查签到配置信息
                        signSettings.checkSignConfig(curLongitude, curLatitude);
                    } else if (listReady && offlineListReady && NetworkUtils.isNetworkAvailable(activity)) {
                        signView.showTips(1, false, false);
                        signView.showTips(2, false, false);
                        boolean isOnWifi = signSettings.isOnAttendanceWifi();
                        matchType = CheckinUtils.findMatchingCompanyIndex(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
                        if (matchType >= 0 || isOnWifi) {
                            currentFeature = CheckinUtils.getMatchingCompanyFeature(curLatitude, curLongitude, userSignConfig.getCompanyLatLngList());
                            double matchLatitude = 0;
                            double matchLongitude = 0;
                            if (userSignConfig.getCompanyLatLngList().size() > 0 && matchType >= 0) {
                                matchLatitude = userSignConfig.getCompanyLatLngList().get(matchType).mCompanyLatLng.getLatitude();
                                matchLongitude = userSignConfig.getCompanyLatLngList().get(matchType).mCompanyLatLng.getLongitude();
                            }
                            doSignWithCompany(curLatitude, curLongitude, matchLatitude, matchLongitude);
                        } else {
                            currentFeature = "";
                            doSignOutOfRange(curLatitude, curLongitude);
                        }
                    }
                    // Every accepted location moves the map with the current signType.
                    moveMap(curLatitude, curLongitude, direction, signType);
                }
            }
        });
    }

    /**
     * Result of filter 65 in the inner photo chain. The sl extra holds the image list, and the
     * sign-in uses the coordinates and feature already stored.
     */
    private void handlePhotoResult(Intent data) {
        if (data == null) {
            LogSdk2.i("CheckinModel", "内勤签到 内勤拍照签到获取照片 失败。");
            return;
        }
        if (!data.hasExtra("sl")) {
            LogSdk2.i("CheckinModel", "内勤签到 内勤拍照签到获取照片 失败。");
            return;
        }
        ArrayList stringList = (ArrayList) data.getSerializableExtra("sl");
        if (stringList == null) {
            LogSdk2.i("CheckinModel", "内勤签到 内勤拍照签到获取照片 失败。");
            return;
        }
        signNetManager.signInWithPhotos(latitude, longitude, currentFeature, stringList, signSettings.getConfigId2());
    }

    /**
     * Result of picture page 64. The remark, attachments and in-company flag are kept in fields
     * before the sign is sent.
     */
    private void handleInnerPhotoResult(Intent data) {
        if (data != null) {
            MobileSignPictureActivity.SignPictureResult result = (MobileSignPictureActivity.SignPictureResult) data.getSerializableExtra("pic_forresultkey");
            if (result != null) {
                photoRemark = result.mRemark;
                attachments = result.mAttachmentList;
                inCompany = result.mInCompany;
                photoTime = System.currentTimeMillis();
                int signinType;
                if (inCompany == 1) {
                    signinType = 5;
                } else {
                    signinType = 6;
                }
                // With GPS off, the photos go through saveOfflinePhotoSign with an empty last argument;
                // otherwise they go through uploadAttachments.
                if (!CheckinUtils.isGpsEnabled()) {
                    signNetManager.saveOfflinePhotoSign(attachments, photoRemark, signinType, photoTime, signSettings.getConfigId2(), "");
                } else {
                    signNetManager.uploadAttachments(attachments, signinType, photoRemark, signSettings.getConfigId2(), photoTime);
                }
            }
        }
    }

    /**
     * Result of filter 63. Its images go to the picture page with request code 64.
     */
    private void handleFilterResult(Intent data) {
        if (data != null) {
            ArrayList stringList = (ArrayList) data.getSerializableExtra("sl");
            MobileSignPictureActivity.start(activity, stringList, 64);
        }
    }

    /**
     * Result of upload page 62. The token is attached only when the upload reported failure, and
     * photo ids only when present.
     */
    private void handleUploadResult(Intent data) {
        if (data != null) {
            photoTime = System.currentTimeMillis();
            MobileSignAndUploadPictureActivity.SignResult result = (MobileSignAndUploadPictureActivity.SignResult) data.getSerializableExtra("pic_forresultkey");
            if (result != null) {
                CheckinSignListData item = new CheckinSignListData();
                item.setTime(DateUtils.formatDate(new Date(result.mTime), DateFormats.timeFormat));
                item.setlTime(result.mTime);
                item.setFeature(result.mFeature);
                item.setType(result.mType);
                if (!result.mSuccess) {
                    item.setToken(result.mToken);
                }
                if (!TextUtils.isEmpty(result.mPhotoIds)) {
                    item.setPhotoIds(result.mPhotoIds);
                }
                signView.showSignDetails(item);
            }
        }
    }

    /**
     * Result of filter 61. Its images go to the upload page with request code 62 and the current
     * config id.
     */
    private void handleUploadPhoto(Intent data) {
        if (data != null) {
            ArrayList stringList = (ArrayList) data.getSerializableExtra("sl");
            MobileSignAndUploadPictureActivity.start(activity, stringList, signSettings.getConfigId2(), 62);
        }
    }

    @Override
    public void onConfigResult(int type, boolean needRefresh) {
        if (!needRefresh) {
            listReady = true;
            initSignData();
        } else {
            listReady = true;
            initSignData();
        }
    }

    /**
     * Builds a row only when a token came back. The time defaults to 0 when missing, and the row
     * type is 2 or 4 depending on photo ids.
     */
    public void handleOfflineSignResult(Intent data) {
        String feature = data.getStringExtra("mobile_sign_feature");
        String detail = data.getStringExtra("mobile_sign_featuredetail");
        String photoIds = data.getStringExtra("mobile_sign_newcheckin_photoids");
        String token = data.getStringExtra("mobile_sign_newcheckin_token");
        long signTime = data.getLongExtra("mobile_sign_newcheckin_time", 0L);
        boolean isOffline = data.getBooleanExtra("mobile_sign_newcheckin_offline", false);
        if (!TextUtils.isEmpty(token)) {
            CheckinSignListData item = new CheckinSignListData();
            String time = DateUtils.formatDate(new Date(signTime), DateFormats.timeFormat);
            item.setTime(time);
            item.setlTime(signTime);
            item.setFeature(feature);
            item.setToken(token);
            item.setSignOffline(isOffline);
            item.setFeatureDetail(detail);
            if (TextUtils.isEmpty(photoIds)) {
                item.setType(2);
            } else {
                item.setType(4);
                item.setPhotoIds(photoIds);
            }
            signView.showSignDetails(item);
        }
    }

    @Override
    public void onSignInReady(double lat, double lon, String feature, String detail, String remark, String photoIds, String signInId, List<StatusAttachment> attachments, String token, long time) {
        // A failed result with error code 1004 or 1005 switches to the outdoor flow. Code 1006
        // only shows the time-wrong toast. Any other failure goes on to the token check below.
        CheckinSignInNetBean netBean = signNetManager.getSignInResult();
        if (netBean != null && !netBean.isSuccess()) {
            if ("1004".equalsIgnoreCase(netBean.getErrorCode()) || "1005".equalsIgnoreCase(netBean.getErrorCode())) {
                startOutdoorSign();
                return;
            } else if ("1006".equalsIgnoreCase(netBean.getErrorCode())) {
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
                return;
            }
        }
        // Without a token the failure goes through message 2, which opens the retry dialog or the
        // camera.
        if (TextUtils.isEmpty(token)) {
            Message msg = new Message();
            msg.what = 2;
            uiHandler.sendMessage(msg);
        } else {
            CheckinSignListData item = new CheckinSignListData();
            String itemTime = DateUtils.formatDate(new Date(time), DateFormats.timeFormat);
            item.setToken(token);
            item.setTime(itemTime);
            item.setlTime(time);
            item.setFeature(feature);
            // A token-based row is always flagged as offline and not uploading.
            item.setSignOffline(true);
            item.setUploading(false);
            // Type 1 means no photos. Type 3 is used when photo ids or attachments exist; ids take
            // precedence, and attachments are converted to row attachments only when there are no
            // ids.
            if (TextUtils.isEmpty(photoIds) && (attachments == null || attachments.size() <= 0)) {
                item.setType(1);
            } else {
                if (!TextUtils.isEmpty(photoIds)) {
                    item.setType(3);
                    item.setPhotoIds(photoIds);
                } else {
                    item.setType(3);
                    List<CheckinSignListData.PhotoAttachment> photoAttachments = new ArrayList<>();
                    for (StatusAttachment attachment : attachments) {
                        CheckinSignListData.PhotoAttachment photoAttachment = new CheckinSignListData.PhotoAttachment();
                        photoAttachment.setOriginalUrl(attachment.getOriginalUrl());
                        photoAttachment.setThumbUrl(attachment.getThumbUrl());
                        photoAttachments.add(photoAttachment);
                    }
                    item.setPhotoAttachments(photoAttachments);
                }
            }
            signView.showSignDetails(item);
        }
    }

    @Override
    public void onSignInResult(CheckinSignInNetBean netBean) {
        // Reads the time, record id and feature from netBean's data without a null check, so a
        // result without data cannot be handled here.
        CheckinSignListData signItem = new CheckinSignListData();
        String time = DateUtils.formatDate(new Date(netBean.getData().getTime()), DateFormats.timeFormat);
        signItem.setTime(time);
        signItem.setlTime(netBean.getData().getTime());
        signItem.setRecordId(netBean.getData().getRecordId());
        signItem.setFeature(netBean.getData().getFeature());
        if (TextUtils.isEmpty(netBean.getData().getPhotoIds())) {
            signItem.setType(1);
        } else {
            signItem.setType(3);
            signItem.setPhotoIds(netBean.getData().getPhotoIds());
        }
        signView.showSignDetails(signItem);
        showSignListTipOnline();
        CheckinAttendanceNetBean atd = signNetManager.getAttendance();
        // showSignResult returning false means no result dialog was shown, so a plain success
        // toast is shown instead.
        if (!signDialogControl.showSignResult(netBean, atd)) { // 显示签到提示
            ToastUtils.showToastRes(MelvenixApplication.getContext(), R.string.checkin_success, 0);
        }
        notifySignChanged();
    }

    @Override
    public void onSignSuccess(PhotoSignHelper.PhotoSignParams params) {
        CheckinSignPhotoNetBean netBean = signNetManager.getSignPhoto();
        if (netBean == null || netBean.getData() == null) {
            return;
        }
        CheckinSignListData signItem = new CheckinSignListData();
        String time = DateUtils.formatDate(new Date(netBean.getData().getTime()), DateFormats.timeFormat);
        signItem.setTime(time);
        signItem.setlTime(netBean.getData().getTime());
        signItem.setFeature(netBean.getData().getFeature());
        signItem.setType(netBean.getData().getClockInType());
        signItem.setPhotoIds(params.getPhotoIds());
        signItem.setSignOffline(params.signOffline);
        signItem.setRecordId(netBean.getData().getRecordId());
        signView.showSignDetails(signItem);
    }

    public void refreshOfflineList() {
        // Reloads the sign list; the result comes back through onSignListLoaded.
        signListManager.loadSignList(true);
    }

    /**
     * Hands the change to CheckInStatusHolder's offline data handling, which is shared with every
     * registered callback.
     */
    public void notifySignChanged() {
        CheckInStatusHolder.getInstance().signOfflineData2();
    }

    public void clearSignCache() {
        AppSettings.incrementCheckinCount();
    }

    /**
     * Always recenters through updateMapLocation and does not touch firstLocate, unlike moveMap.
     */
    public void moveToCurrentLocation() {
        double lat = curLatitude;
        double lon = curLongitude;
        LatLng latLng = new LatLng(lat, lon);
        signView.updateMapLocation(latLng, direction, signType);
    }

    public void doOneKeySign() {
        TrackUtils.reportSigninNewButton();
        // Without a network the type is forced to 5 before the switch, so an offline tap always
        // goes to photo sign.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            signView.showTips(1, true, false);
            CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(card);
            signType = 5;
        }
        switch (signType) {
            case 1: // 内勤签到
                startInnerSign();
                break;

            case 3:
                lastLocationTime = System.currentTimeMillis();
                // With extra range 0 and a known position, the sign-out page opens straight from
                // the current location with extra range 0. Otherwise the user first picks a place
                // on the select-location page.
                if (signSettings.getExtraRange2() == 0 && lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    String feature = lastLocation.getFeatureName();
                    String address = lastLocation.getAddress();
                    String featureDetail = DensityUtils.isBlank(address) ? feature : address;
                    boolean crmVip = signSettings.isCrmVip2();
                    boolean hasCompanyList = userSignConfig.getCompanyLatLngList().size() > 0;
                    boolean openExtraPicture = signSettings.isOpenExtraPicture2();
                    int extraRange = 0;
                    startSignOutActivity(latitude, longitude, feature, featureDetail, crmVip, hasCompanyList, openExtraPicture, extraRange);
                } else {
                    startOutdoorSign();
                }
                break;

            case 5:// 拍照签到
                startPhotoSign();//拍照签到
                break;
        }
        // Runs after every tap, including types 0 and 4 that start no flow.
        initSignNotice(); // 添加签到快捷方式
    }

    public void openSignPage() {
        LightAppLauncher.openSignInRecord(activity, null);
    }

    public List<CheckinSignConfigNetBean.DataBean.WifiAttendanceSetsBean> getWifiSets() {
        return signSettings.getWifiAttendanceSets2();
    }

    @Override
    public void execute() {
        LogSdk2.i("CheckinModel", "onSignOfflineFinish()");
        signListManager.loadSignList(true);
    }

    @Override
    public void onSignFailure(PhotoSignHelper.PhotoSignParams params) {
        // A failed photo sign starts a time and token request for its clock-in type before the
        // failed row is shown.
        recordSignType(params.clockInType);
        CheckinSignListData signItem = new CheckinSignListData();
        String time = DateUtils.formatDate(new Date(params.getTime()), DateFormats.timeFormat);
        signItem.setTime(time);
        signItem.setlTime(params.getTime());
        signItem.setFeature(params.getFeature());
        signItem.setType(params.getClockInType());
        signItem.setPhotoIds(params.getPhotoIds());
        signItem.setSignOffline(params.isSignOffline());
        // Attachments are copied only when present. Otherwise the row keeps whatever photo
        // attachments it started with.
        if (params.getAttachments() != null) {
            List<CheckinSignListData.PhotoAttachment> photoAttachments = new ArrayList<>();
            for (StatusAttachment attachment : params.getAttachments()) {
                CheckinSignListData.PhotoAttachment photoAttachment = new CheckinSignListData.PhotoAttachment();
                photoAttachment.setOriginalUrl(attachment.getOriginalUrl());
                photoAttachment.setThumbUrl(attachment.getThumbUrl());
                photoAttachments.add(photoAttachment);
            }
            signItem.setPhotoAttachments(photoAttachments);
        }
        signView.showSignDetails(signItem);
    }

    /**
     * Request code chains: 30 is select location and 60 is the sign-out page. 31 is camera, then
     * filter 61, then the upload page 62. 33 is camera, then filter 63, then the picture page 64.
     * 32 is camera, then filter 65, then sign-in with photos.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 30) { // 外勤签到
            handleOutdoorResult(data);
        } else if (requestCode == 60) { // 签退
            handleSignResult(data);
        } else if (requestCode == 31) {
            // A cancelled capture ends the chain and leaves photoFile pointing at a file that may
            // not exist.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            openFilterFromNotNetwork();
        } else if (requestCode == 61) {
            handleUploadPhoto(data);
        } else if (requestCode == 62) {
            handleUploadResult(data);
        } else if (requestCode == 33) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            openFilterFromOffline();
        } else if (requestCode == 63) {
            handleFilterResult(data);
        } else if (requestCode == 64) {
            handleInnerPhotoResult(data);
        } else if (requestCode == 32) {
            // Request 32 has no cancel check. openFilterFromInner still does nothing when the
            // photo file is missing.
            openFilterFromInner();
        } else if (requestCode == 65) {
            handlePhotoResult(data);
        }
    }

    @Override
    public void onResult(boolean success, int type) {
        // The time is fetched before the token, and only for a successful request.
        if (success) {
            signDataManager.getTime();
            signDataManager.getToken();
        }
    }

    /**
     * Must run once, after construction and before any helper result arrives, because it attaches
     * every listener. With GPS off it switches to photo sign and drops the one-key request instead
     * of keeping it pending.
     */
    public void init2(boolean oneKeySign) {
        // 设置签到回调
        signNetManager.setSignInListener((CheckinSignInPresenter.SignInCallback) this);
        signNetManager.setPhotoListener((PhotoSignHelper.PhotoSignCallback) this);
        // 设置签到配置回调
        signSettings.setCallback(this);
        // 设置签到列表回调
        signListManager.setListener(this);
        // 设置时间令牌回调
        signDataManager.setCallback(this);

        // The first list load goes through onSignListLoaded, which sets offlineListReady.
        signListManager.loadSignList(false);
        boolean gpsEnabled = CheckinUtils.isGpsEnabled();
        if (!gpsEnabled) {
            signView.showTips(1, true, false);
            CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(card);
            signType = 5;
        } else {
            pendingOneKeySign = oneKeySign;
        }
    }

    @Override
    public void onSignListLoaded(boolean signChanged) {
        LogSdk2.i("CheckinModel", "onGetSignList() " + signChanged);
        signView.stopRefresh();
        refreshSignList();
        if (!signChanged) {
            offlineListReady = true;
            initSignData();
        } else {
            offlineListReady = true;
            showSignListTip();
            initSignData();
        }
    }

    @Override
    public void onStatusChanged(boolean isOnline) {
        if (isOnline) {
            signView.showTips(1, false, false);
            signView.showTips(2, false, false);
            signSettings.checkSignConfig(curLongitude, curLatitude);
        } else {
            signView.showTips(1, true, false);
            CheckinStatusCard.NoNetworkStatus card = new CheckinStatusCard.NoNetworkStatus(MelvenixApplication.getContext());
            signView.showLocationInfo(card);
            signType = 5;
        }
    }

    public void onCreate() {
        LogSdk2.i("CheckinModel", "onCreate: >>> ");
        // Request code 100. The permission handler maps its result to location tip 5.
        if (!PermissionUtils.hasPermission(MelvenixApplication.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            PermissionUtils.requestPermissions(activity, 100, "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    public void onDestroy() {
        LogSdk2.i("CheckinModel", "onDestroy: >>> ");
        // Uses the same key the constructor registered with. LocationHelper is the locator used by
        // startInnerSign; the home-screen locator is stopped in onPause.
        CheckInStatusHolder.getInstance().removeCallback("CheckinModel");
        CheckInStatusHolder.getInstance().removeTask("CheckinModel");
        LocationHelper.getInstance(activity).stopLocation();
    }

    public void onPause() {
        // onResume posts locationRunnable only on the first resume, so after this stop no code in
        // this class starts home-screen location again.
        locationRunning = false;
        locationHelper.stopLocation("checkinhomepage");
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                // Each camera permission code restarts the capture its request came from: 51 to
                // camera 31, 50 to 32 and 52 to 33, each with a new photo file.
                if (51 == requestCode) {
                    photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
                    DensityUtils.startCameraCapture(activity, 31, photoFile);
                } else if (50 == requestCode) {
                    photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
                    DensityUtils.startCameraCapture(activity, 32, photoFile);
                } else if (52 == requestCode) {
                    photoFile = new File(FileUtils2.imagesDirRef, DensityUtils.createImageFileName());
                    DensityUtils.startCameraCapture(activity, 33, photoFile);
                } else if (100 == requestCode) {
                    signView.showTips(5, false, false);
                } else if (52 == requestCode) {
                    signView.showTips(52, false, false);
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                // Denying location shows tip 5, and denying camera for photo sign shows tip 52.
                if (100 == requestCode) {
                    signView.showTips(5, true, true);
                } else if (52 == requestCode) {
                    signView.showTips(52, true, false);
                }
            }
        });
    }

    public void onResume() {
        LogSdk2.i("CheckinModel", "onResume: >>> ");
        if (CheckinRemindHelper.showCommonTeamRemind(activity)) {
            setSignFlagOne(true);
            setSignFlagTwo(true);
        }

        // Location and camera tips are hidden on every resume when the permission has been
        // granted, and the GPS tip shows when GPS is off.
        if (PermissionUtils.hasPermission(MelvenixApplication.getContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            signView.showTips(5, false, false);
        }

        // 检查GPS信号是否打开，如果没有，则弹出提示框
        if (!SystemUtils.isGpsEnabled(MelvenixApplication.getContext())) {
            signView.showTips(6, true, false);
        }
        if (PermissionUtils.hasPermission(MelvenixApplication.getContext(), "android.permission.CAMERA")) {
            signView.showTips(52, false, true);
        }

        // Location starts only on the first resume, and only if it is not already running.
        if (!locationRunning && firstResume) {
            uiHandler.post(locationRunnable);
        }
        // Later resumes re-check the config with the last known coordinates and refresh whether
        // attendance points can be set.
        if (firstResume) {
            firstResume = false;
        } else {
            // 检查签到配置
            signSettings.checkSignConfig(curLongitude, curLatitude);
            signSettings.fetchCanSetAttPoint();
        }
    }
}
