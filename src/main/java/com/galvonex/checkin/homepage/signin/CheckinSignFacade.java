/*
 * Gives one activity a single entry point for signing in, signing out and photo signing. It builds
 * each helper with the activity, registers itself as their callback, and forwards their results to
 * the listeners the page sets. signIn, signInWithPhotos and signOut stop with a toast when the
 * device time is not synced; otherwise they show a progress dialog and delegate to the helper.
 * Sign-in and sign-out results dismiss the dialog, vibrate, play a sound and copy the inner and
 * outer work times before calling the page listener. The work times are kept in fields for
 * getManHoursText; photo methods pass straight through.
 */
package com.galvonex.checkin.homepage.signin;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.checkin.data.CheckinAttendanceNetBean;
import com.galvonex.checkin.data.CheckinSignInNetBean;
import com.galvonex.checkin.data.CheckinSignOutNetBean;
import com.galvonex.checkin.data.CheckinSignPhotoNetBean;
import com.galvonex.checkin.homepage.control.CheckinPopupManager;
import com.galvonex.checkin.util.CheckinUtils;
import com.galvonex.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * As all three helpers' callback, every result passes through here, where shared steps (dialog,
 * feedback, work times) happen before the page listener is called.
 */
public class CheckinSignFacade implements CheckinSignInPresenter.SignInCallback,
        OutdoorSignOfflineHelper.OutdoorSignCallback,
        PhotoSignHelper.PhotoSignCallback {
    private final String TAG = this.getClass().getSimpleName();

    //签到Model
    private CheckinSignInPresenter signInModel;

    //签退Model
    private OutdoorSignOfflineHelper signOutModel;

    //拍照签到Model
    private PhotoSignHelper photoModel;

    //本地存储
    private CheckinPersistenceModel signDataStore;

    /**
     * 签到 签退 结果回调
     */
    private CheckinSignInPresenter.SignInCallback signInListener;
    /**
     * Null until setSignOutListener is called; onSignOutResult and onSignOutError call it without
     * a null check, so it must be set before signOut.
     */
    private OutdoorSignOfflineHelper.OutdoorSignCallback signOutListener;

    /**
     * 内,外勤签到 工时
     */
    private long innerWorkMillis = 0;
    /**
     * Work time in milliseconds, paired with innerWorkMillis; 0 means none. Both are overwritten
     * by onSignInResult, onSignSuccess and onSignOutResult.
     */
    private long outerWorkMillis = 0;
    private Activity activity;
    private boolean enabled = false;
    //震动时长
    private long vibrateDuration = 200;
    private PhotoSignHelper.PhotoSignCallback photoListener;

    /**
     * Each helper gets this object as its callback right after construction, so results reach this
     * class before the page.
     */
    public CheckinSignFacade(Activity activity) {
        this.activity = activity;
        signDataStore = new CheckinPersistenceModel(this.activity);
        signInModel = new CheckinSignInPresenter(activity);
        signInModel.setCallback(this);
        signOutModel = new OutdoorSignOfflineHelper(activity);
        signOutModel.setCallback(this);
        photoModel = new PhotoSignHelper(activity);
        photoModel.setCallback(this);
    }

    /**
     * 签到完成后播放提示音
     */
    private void stopSignService() {
        //签到完成后提示音
        SoundPlayer.getInstance().playCalypso();
    }

    /**
     * 使手机震动
     */
    private void vibrate() {
        Vibrator v = (Vibrator) activity
                .getSystemService(Service.VIBRATOR_SERVICE);
        // getSystemService can return null when the device offers no vibrator; the vibration is
        // then skipped.
        if (v != null) {
            // Vibrates for vibrateDuration milliseconds, 200 by default.
            v.vibrate(vibrateDuration);
        }
    }

    public void signIn(final double locLat, final double locLng, String wifiSSID,
                       String wifiBSSID) {
        // Signing is refused while the device clock is not synced, since sign times come from the
        // device. No dialog is shown and no callback fires.
        if (!CheckinUtils.isDeviceTimeSynced()) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            return;
        }
        //加载弹窗
        CheckinPopupManager.showMessageDialog(activity, R.string.mobilesign_checking, false,
                new CheckinPopupManager.CancelListener() {
                    // The cancel handler does nothing, so cancelling the dialog does not stop the
                    // sign-in request.
                    @Override
                    public void onDialogCancel() {
                    }
                });
        // The outcome arrives later through onSignInReady or onSignInResult, both of which dismiss
        // the dialog shown above.
        signInModel.signIn(locLat, locLng, wifiSSID, wifiBSSID);
    }

    @Override
    public void onSignOutError(double latitude, double longitude, String bssid, String content, String photoList, String mobileSOS, String sosNumber, String attachments, long when, String remark) {
        // Dismissed before forwarding so the error path also clears the dialog opened by signOut.
        CheckinPopupManager.dismissProgressDialog();
        signOutListener.onSignOutError(latitude, longitude, bssid, content, photoList,
                mobileSOS, sosNumber, attachments, when, remark);
    }

    @Override
    public void onSignInReady(double lat, double lng, String address, String recordId, String longitude,
                              String locationDatails, String attendanceId, List<StatusAttachment> datas, String bssid,
                              long time) {
        // Only dismisses the dialog; unlike onSignInResult there is no vibration, sound or
        // work-time update.
        CheckinPopupManager.dismissProgressDialog();
        signInListener.onSignInReady(lat, lng, address, recordId, longitude, locationDatails,
                attendanceId, datas, bssid, time);
    }

    @Override
    public void onSignInResult(CheckinSignInNetBean bean) {
        CheckinPopupManager.dismissProgressDialog();
        //签到成功
        //震动
        vibrate();
        //播放提示音
        stopSignService();
        // 获取工时
        innerWorkMillis = signInModel.getInnerWorkTime();
        outerWorkMillis = signInModel.getOuterWorkTime();

        // Called last, so the listener sees updated work times through getManHoursText.
        signInListener.onSignInResult(bean);
    }

    public void setSignInListener(CheckinSignInPresenter.SignInCallback signInListener) {
        this.signInListener = signInListener;
    }

    public void setSignOutListener(OutdoorSignOfflineHelper.OutdoorSignCallback signOutListener) {
        this.signOutListener = signOutListener;
    }

    @Override
    public void onSignSuccess(PhotoSignHelper.PhotoSignParams photoSignBean) {
        // 获取工时
        innerWorkMillis = signInModel.getInnerWorkTime();
        // Photo-sign success takes the work times from signInModel, not from photoModel.
        outerWorkMillis = signInModel.getOuterWorkTime();
        // photoListener is called without a null check, so setPhotoListener must run before a
        // photo sign completes.
        photoListener.onSignSuccess(photoSignBean);

    }

    public void setPhotoListener(PhotoSignHelper.PhotoSignCallback photoListener) {
        this.photoListener = photoListener;
    }

    /**
     * Pure pass-through: no time check, dialog or feedback. The result comes back through
     * onSignSuccess or onSignFailure.
     */
    public void signWithPhotoIds(String photoIds, int clockInType, String recordId, String configId, long time) {
        photoModel.signWithPhotoIds(photoIds, clockInType, recordId, configId, time);
    }

    public void uploadAttachments(ArrayList<StatusAttachment> attachments,
                                  final int clockInType, final String recordId,
                                  final String configId,
                                  final long time) {
        photoModel.uploadAttachments(attachments, clockInType, recordId, configId, time);
    }

    public void saveOfflinePhotoSign(ArrayList<StatusAttachment> attachments,
                                     String remark, int clockInType,
                                     long time, String recordId, String configId) {
        photoModel.saveOfflinePhotoSign(attachments, remark, clockInType, time, recordId, configId);
    }

    /**
     * 获取工时
     */
    public String getManHoursText() {
        // Four cases: both zero gives an empty string; both set uses the combined template; only
        // one set uses its own template. For example, innerWorkMillis 9000000 with outerWorkMillis
        // 0 uses the inner-only template filled from hoursPart and minutesPart. The inner time is
        // formatted with hoursPart/minutesPart and the outer time with hoursText/minutesText.
        if (innerWorkMillis == 0 && outerWorkMillis == 0) {
            return "";
        } else if (innerWorkMillis != 0 && outerWorkMillis != 0) {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours),
                    CheckinUtils.hoursPart(innerWorkMillis),
                    CheckinUtils.minutesPart(innerWorkMillis),
                    CheckinUtils.hoursText(outerWorkMillis),
                    CheckinUtils.minutesText(outerWorkMillis));
        } else if (innerWorkMillis != 0) {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours_inner),
                    CheckinUtils.hoursPart(innerWorkMillis),
                    CheckinUtils.minutesPart(innerWorkMillis));
        } else {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours_outer),
                    CheckinUtils.hoursText(outerWorkMillis),
                    CheckinUtils.minutesText(outerWorkMillis));
        }
    }


    /**
     * 获取拍照签到的结果数据
     */
    public CheckinSignPhotoNetBean getSignPhoto() {
        // Returns what the photo helper last holds; this class keeps no copy.
        return photoModel.getPhotoSignResult();
    }

    /**
     * 获取考勤数据
     */
    public CheckinAttendanceNetBean getAttendance() {
        return signInModel.getAttendance();
    }

    /**
     * 获取签到结果数据
     */
    public CheckinSignInNetBean getSignInResult() {
        return signInModel.getSignInResult();
    }

    /**
     * 带照片的签到
     *
     * @param locLat           纬度
     * @param locLng           经度
     * @param datas            图片list
     * @param locationDatails  详细地址
     * @param mobileSOS        签到验证码
     */
    public void signInWithPhotos(double locLat,
                                 double locLng,
                                 String locationDatails,
                                 ArrayList<StatusAttachment> datas,
                                 String mobileSOS
    ) {
        if (!CheckinUtils.isDeviceTimeSynced()) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            return;
        }

        //加载弹窗
        CheckinPopupManager.showMessageDialog(activity, R.string.mobilesign_checking, false,
                new CheckinPopupManager.CancelListener() {
                    @Override
                    public void onDialogCancel() {
                    }
                });

        // The result arrives through onSignInReady or onSignInResult, which dismiss the dialog
        // shown above.
        signInModel.signInWithPhotos(locLat,
                locLng,
                locationDatails,
                datas,
                mobileSOS);
    }

    @Override
    public void onSignOutResult(CheckinSignOutNetBean bean) {
        CheckinPopupManager.dismissProgressDialog();

        //震动
        vibrate();

        //播放提示音
        stopSignService();

        //获取签退工时
        innerWorkMillis = signOutModel.getInnerWorkTime();
        // Work times after a sign-out come from signOutModel, replacing any values taken at
        // sign-in.
        outerWorkMillis = signOutModel.getOuterWorkTime();
        // Called after vibration, sound and the work-time update, so the listener sees the new
        // times.
        signOutListener.onSignOutResult(bean);

    }

    @Override
    public void onSignFailure(PhotoSignHelper.PhotoSignParams bean) {
        // Forwarded as is: no dialog is dismissed and no vibration or sound is played on failure.
        this.photoListener.onSignFailure(bean);
    }

    /**
     * 签退
     */
    public void signOut(double lat, double lng, String wifiSSID, String bssid, String attachments,
                        String mobileSOS, String sosNumber
    ) {
        // Same clock guard as signIn: with the device time out of sync, nothing is sent and no
        // callback fires.
        if (!CheckinUtils.isDeviceTimeSynced()) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            return;
        }

        //加载弹窗
        CheckinPopupManager.showMessageDialog(activity, R.string.mobilesign_checking, false,
                new CheckinPopupManager.CancelListener() {
                    @Override
                    public void onDialogCancel() {
                    }
                });
        // The result comes back through onSignOutResult or onSignOutError.
        signOutModel.submitSignOut(lat, lng, wifiSSID, bssid, attachments, mobileSOS, sosNumber);
    }


    /**
     * 根据传入的内、外勤工时生成工时文案
     */
    public String formatManHours(long innerWork, long outerWork) {
        // Same four-case rules as getManHoursText, but it formats times passed in by the caller
        // and leaves the stored fields alone.
        if (innerWork == 0 && outerWork == 0) {
            return "";
        } else if (innerWork != 0 && outerWork != 0) {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours),
                    CheckinUtils.hoursPart(innerWork),
                    CheckinUtils.minutesPart(innerWork),
                    CheckinUtils.hoursText(outerWork),
                    CheckinUtils.minutesText(outerWork));
        } else if (innerWork != 0) {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours_inner),
                    CheckinUtils.hoursPart(innerWork),
                    CheckinUtils.minutesPart(innerWork));
        } else {
            return String.format(
                    activity.getString(R.string.checkin_homepage_manhours_outer),
                    CheckinUtils.hoursText(outerWork),
                    CheckinUtils.minutesText(outerWork));
        }
    }
}
