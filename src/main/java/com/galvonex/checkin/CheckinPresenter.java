/*
 * Sits between the check-in screen and two helpers: a check-in manager that submits signs and a
 * list presenter that loads and syncs stored signs. The screen constructs it, calls start() to
 * register as listener of both and load local then offline data, and calls stop() to unregister.
 * startLocation() fills the current coordinates that every submit method sends. Results come back
 * through the listener callbacks; most of them prepend the new sign to the shared in-memory list
 * and pass the list or the event on to the view. Most callbacks do nothing once the context is
 * finishing.
 */
package com.galvonex.checkin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hqy.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.presenter.CheckInManager;
import com.galvonex.checkin.presenter.SignListPresenter;
import com.galvonex.location.LocationClient;
import com.galvonex.location.LocationError;
import com.galvonex.location.LocationHelper;
import com.galvonex.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckinPresenter implements SignListPresenter.SignListCallback, CheckInManager.CheckInListener {
    public interface CheckinView {
        void onLocationUpdated();

        void onLocationFailed(@NonNull LocationError errorCode);

        void onSignSubmitted(boolean isOnLine, Sign sign);

        void onSignRetried(boolean isOnline, Sign sign);

        void onSignQueuedNotice(Sign sign);

        void onWifiChanged(boolean isOnWifi);

        void onSignErrorCode(int errcode);

        void onSignListChanged(List<Sign> signList, boolean isQueued);

        void onSignRemoved(Sign sign);
    }

    /**
     * The time of the last successful check-in, in milliseconds. It is 0 until the first success,
     * so that first success never counts as recent.
     */
    private long lastLocationTime;
    /**
     * Set when two successful check-ins land within 60 seconds. It is sent with the next sign or
     * photo upload and then reset to false, so it applies to one request only.
     */
    private boolean recentSign = false;

    private CheckinView view;
    private Context context;

    private CheckInManager signManager;            //签到管理器
    private SignListPresenter signDataManager; //本地签到数据管理器
    private List<Sign> signList;               //本地的签到数据

    /**
     * ============Location#变量开始============
     **/
    private double mLat = 0.0D;
    private double mLon = 0.0D;
    /**
     * The original located fix. setLatLon() changes only mLat/mLon, so amendment requests can send
     * both the picked point and the real fix.
     */
    private double mOrgLat = 0.0D;
    private double mOrgLon = 0.0D;
    private KDLocation location;
    /**
     * ============Location#变量结束==========
     **/

    /**
     * 离线签到 ：同步考勤数据
     */
    private void syncSigns() {
        signDataManager.queryCanSetAttPoint();
    }

    /**
     * 读取本地的签到数据
     */
    private void loadLocalSigns() {
        signDataManager.notifySignList();
    }

    public void amendPhotoCheckIn(String reason, String remark, int status, ArrayList<StatusAttachment> mListAttachments) {
        signManager.amendPhotoCheckIn(reason, remark, status,mListAttachments);
    }

    public void amendSignWithAbnormalLocation(String reason, String remark, String abnormalLocation,
                                              ArrayList<StatusAttachment> mListAttachments) {
        // Sends the picked point (mLat/mLon) together with the located fix (mOrgLat/mOrgLon). Both
        // stay 0.0 until a location arrives or setLatLon is called.
        signManager.amendLocationWithAttachments(mLat, mLon, mOrgLat, mOrgLon, reason, remark, abnormalLocation,
                                                  mListAttachments);
    }

    @Override
    public void onAmendSuccess(boolean isOnline, Sign sign) {
        if (!ActivityUtils.isContextFinishing(context)) {
            // New signs go to index 0, so the view always receives the list newest first. The true
            // flag tells the view this change is a local insert, not a reload.
            signList.add(0, sign);
            view.onSignListChanged(signList, true);
            view.onSignRetried(isOnline, sign);
        }
    }

    public void refreshSignState() {
        signDataManager.fetchSignList();
    }

    //刷新地理位置
    public void updateLocation() {
        signManager.queryAttendanceLabel(mLat, mLon);
    }

    /**
     * 签到
     */
    public void signIn() {
        // Coordinates are the last fix or picked point. The recent flag is consumed here so it
        // applies to this one submission.
        signManager.signIndoorManual(mLat, mLon, recentSign);
        recentSign = false;
    }

    /**
     * 取消提交签到请求
     */
    public void cancelSubmit() {
        signManager.cancelRequest();
    }

    /**
     * @return 返回当前签到地址
     */
    public String getCurrentAddress() {
        // Returns an empty string rather than null when no manager exists.
        return signManager == null ? "" : signManager.getFeatureName();
    }

    /**
     * @return 定位成功的结果
     */
    public KDLocation getLocation() {
        return location;
    }

    public int getSignCount() {
        return (signList != null && !signList.isEmpty()) ? signList.size() : 0;
    }

    @Override
    public void onPhotoSuccess(Sign sign) {
        if (!ActivityUtils.isContextFinishing(context)) {
            signList.add(0, sign);
            view.onSignListChanged(signList, true);
            view.onSignQueuedNotice(sign);
        }
    }

    @Override
    public void onCheckInSuccess(boolean isSuccess, Sign sign) {
        if (!ActivityUtils.isContextFinishing(context)) {
            if (!isSuccess) {
                // A failed check-in is still kept locally at the top of the list so the view can
                // show it as queued.
                signList.add(0, sign);
                view.onSignListChanged(signList, true);
            } else {
                // recentSign becomes true when under 60,000 ms have passed since the previous
                // success. For example, successes 30 s apart give true, and 90 s apart give false.
                // The timestamp is then moved to now.
                recentSign = !((System.currentTimeMillis() - lastLocationTime) >= 60 * 1000);
                lastLocationTime = System.currentTimeMillis();
            }
            view.onSignSubmitted(isSuccess, sign);
        }
    }

    @Override
    public void onOfflineSaved(Sign sign) {
        if (!ActivityUtils.isContextFinishing(context)) {
            signList.add(0, sign);
            view.onSignListChanged(signList, true);
            ToastUtils.showShortToastById(context, R.string.mobilesign_offlinesign_save);
        }
    }

    @Override
    public void onSignListLoaded(boolean isSuccess, List<Sign> signList) {
        if (isSuccess) {
            // On success the loaded list replaces the field, and later prepends modify that list
            // object. On failure the view is re-sent the existing list so it can stop loading.
            this.signList = signList;
            view.onSignListChanged(this.signList, false);
        } else {
            view.onSignListChanged(this.signList, false);
        }
    }

    @Override
    public void onSignRejected(Sign sign) {
        if (!ActivityUtils.isContextFinishing(context)) {
            view.onSignRemoved(sign);
        }
    }

    @Override
    public void onCheckInTypeGet(int error) {
        if (!ActivityUtils.isContextFinishing(context)) {
            view.onSignErrorCode(error);
        }
    }

    @Override
    public void onCheckInFailed(boolean isOnWifi) {
        if (!ActivityUtils.isContextFinishing(context)) {
            view.onWifiChanged(isOnWifi);
        }
    }

    /**
     * 设置详情纬度
     */
    public void setLatLon(double lat, double lon) {
        // Overrides only the coordinates that will be sent. The located fix kept in
        // mOrgLat/mOrgLon is left as it was.
        mLat = lat;
        mLon = lon;
    }

    /**
     * A photo sign from the picture screen: its remark, the manager to report to and the in-company
     * flag go with the photos.
     */
    public void submitSign(String remark, String managerOId, int inCompany, ArrayList<StatusAttachment> attachments) {
        signManager.amendPhotoCheckIn(remark, managerOId, inCompany, attachments);
    }

    /**
     * An outdoor sign at the place picked on the map (setLatLon), sent with the located fix.
     */
    public void submitLocationSign(String featureName, String remark, String detailAddress,
                                   ArrayList<StatusAttachment> attachments) {
        signManager.amendLocationWithAttachments(mLat, mLon, mOrgLat, mOrgLon, featureName, remark, detailAddress,
                attachments);
    }

    public void submitAttachments(ArrayList<StatusAttachment> mListAttachments) {
        // Returns early on a null or empty list, so recentSign is not consumed when there is
        // nothing to upload.
        if (mListAttachments == null || mListAttachments.size() == 0) {
            return;
        }
        signManager.uploadCheckInPhotos(mLat, mLon, recentSign,mListAttachments);
        recentSign = false;
    }

    public CheckinPresenter(Context context, CheckinView view) {
        this.context = context;
        signManager = new CheckInManager(context);
        signDataManager = new SignListPresenter(context);
        this.view = view;
        signList = new ArrayList<>();
    }

    /**
     * Must run before any callback can arrive, because the listener registration happens here.
     * Local signs are loaded before the offline sync starts.
     */
    public void start() {
        //签到管理器
        signManager.addListener(this);

        //签到数据列表管理器
        signDataManager.setCallback(this);
        loadLocalSigns();  //加载本机的签到数据
        syncSigns();   //同步离线签到考勤数据
    }

    public void startLocation() {
        LocationHelper.getInstance(context).startLocation(new LocationResultHandler() {
            @Override
            public void onLocationFailed(@NonNull LocationClient locationClient, int id, @NonNull LocationError locationError, @Nullable String desc) {
                // The failure is reported with the masked phone, client description, error name
                // and detail joined by "->". This happens even when the screen is closing; only
                // the view notification is skipped then.
                TrackUtils.reportException("location/" + PhoneUtils.maskPhone(
                        CurrentUser.get().defaultPhone) + "->" + locationClient.getDesc() + "->" + locationError.name() + "->" + desc);
                if (!ActivityUtils.isContextFinishing(context)) {
                    view.onLocationFailed(locationError);
                }
            }

            @Override
            protected void onLocationReceived(@NonNull LocationClient locationClient, @NonNull KDLocation location) {
                if (!ActivityUtils.isContextFinishing(context)) {
                    // A fresh fix overwrites both the sent coordinates and the original fix,
                    // discarding any point picked earlier with setLatLon.
                    mLat = location.getLatitude();
                    mLon = location.getLongitude();
                    mOrgLat = location.getLatitude();
                    mOrgLon = location.getLongitude();
                    CheckinPresenter.this.location = location;
                    view.onLocationUpdated();
                }
            }
        });
    }

    public void stop() {
        // Undoes start(): removes this presenter from the manager's listeners and releases the
        // list presenter's callback.
        signManager.removeListener(this);
        signDataManager.release(this);
    }

    public void stopLocation() {
        LocationHelper.getInstance(context).stopLocation();
    }
}
