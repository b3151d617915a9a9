/*
 * Shows the popups that follow a sign-in, plus one loading dialog shared by all callers.
 * showSignResult picks at most one popup by priority: an attendance ad, else a medal dialog or
 * notice, else an attendance tip that can share a rendered image. Each helper copies the network
 * bean into the dialog's own model before showing it. The loading dialog sits in a static field,
 * so showMessage, the static showMessageDialog and dismissProgressDialog all act on the same
 * instance across every manager, and dismissDialog closes both it and the medal dialog.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WeChatShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.data.CheckinAttendanceNetBean;
import com.galvonex.checkin.data.CheckinSignInNetBean;
import com.galvonex.checkin.dialog.CheckinAdDialog;
import com.galvonex.checkin.dialog.CheckinMedalDialog;
import com.galvonex.checkin.dialog.CheckinShareDialog;
import com.galvonex.checkin.domain.AttendanceTip;
import com.galvonex.checkin.domain.CheckinAd;
import com.galvonex.checkin.domain.SignMedal;
import com.galvonex.checkin.request.BlockActivityRequest;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CheckinPopupManager {
    private Activity mActivity;
    /**
     * Static and shared: opening a message from any manager first closes the one another manager
     * opened.
     */
    private static LoadingDialog progressDialog = null;
    /**
     * Holds only the dialog opened by showMedalDialog, so dismissDialog can close it later.
     */
    private Dialog mDialog;

    /**
     * Called after the loading dialog has been dismissed by a user cancel.
     */
    public static interface CancelListener {
        void onDialogCancel();
    }

    public CheckinPopupManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Any exception from dismissing, for example when the window is already gone, is swallowed,
     * and the field is cleared either way, so a later show always builds a new dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            }
            progressDialog = null;
        }
    }

    /**
     * Shares the rendered image with share type 2 and the friend-circle flag set; called only from
     * the share dialog's image callback.
     */
    private void shareBitmap(Bitmap image) {
        ShareInfo2 info = new ShareInfo2();
        info.shareType = 2;
        info.bitmap = image;
        info.isShareToFriendCircle = true;
        WeChatShareHelper helper = new WeChatShareHelper(mActivity);
        helper.shareToWeChat(info);
    }

    /**
     * Same behavior as showMessage but usable without an instance. When the activity is finishing,
     * the old dialog is still dismissed but nothing new is shown.
     */
    public static void showMessageDialog(Activity mActivity, int resId, boolean cancelable, final CancelListener listener) {
        dismissProgressDialog();
        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            progressDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
            String message = SystemUtils.getString2(resId);
            progressDialog.setMessage(message);
            // The cancelable flag only controls cancelling by touching outside the dialog.
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogCancel();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Returns false when the bean is null or has no picture id. showSignResult does not then fall
     * back to the medal or tip popups.
     */
    private boolean showAttendanceAd(CheckinAttendanceNetBean adBean) {
        if (adBean != null && !StringUtils.isEmpty(adBean.getData().getPicId())) {
            CheckinAd checkinAd = new CheckinAd();
            // Only the id, picture and buttons come from the bean; title and content are left
            // empty.
            checkinAd.content = "";
            checkinAd.title = "";
            checkinAd.id = adBean.getData().getId();
            checkinAd.picId = adBean.getData().getPicId();
            checkinAd.buttons = new ArrayList<CheckinAd.Button>();
            // Each button is copied with its styles, its text and its appendage data, keeping the
            // server's order.
            for (CheckinAttendanceNetBean.DataBean.ButtonsBean bean : adBean.getData().getButtons()) {
                CheckinAd.Button button = new CheckinAd.Button();
                button.location = bean.getLocation();
                button.normalBackgroundStyle = bean.getNormalBackgroundStyle();
                button.pressedBackgroundStyle = bean.getPressedBackgroundStyle();
                CheckinAd.Text textBean = new CheckinAd.Text();
                textBean.content = bean.getText().getContent();
                textBean.normalStyle = bean.getText().getNormalStyle();
                textBean.pressedStyle = bean.getText().getPressedStyle();
                button.text = textBean;
                CheckinAd.Appendage appendageBean = new CheckinAd.Appendage();
                appendageBean.content = bean.getAppendage().getContent();
                appendageBean.picId = bean.getAppendage().getPicId();
                appendageBean.title = bean.getAppendage().getTitle();
                appendageBean.url = bean.getAppendage().getUrl();
                button.appendage = appendageBean;
                checkinAd.buttons.add(button);
            }
            CheckinAdDialog.showAdDialog(mActivity, checkinAd, new CheckinAdDialog.AdCloseListener() {
                @Override
                public void onCloseAd(String adId) {
                    // Closing the ad sends a block request for its id asynchronously; the popup
                    // does not wait for the result.
                    RequestManager.getInstance().executeAsync(new BlockActivityRequest(adId, null));
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows nothing unless the bean reports itself valid. The alert and share parts are copied
     * field by field, with ceilText copied into new lists.
     */
    private boolean showAttendanceTip(CheckinSignInNetBean.DataBean.AttendanceTipsBean bean) {
        if (bean != null && bean.isValid()) {
            String selfImgUrl = bean.getThumbnailUrl();
            String qrcodeImgUrl = bean.getBigPictureUrl();
            AttendanceTip.AlertInfo alertInfo = new AttendanceTip.AlertInfo();
            AttendanceTip.Alert alert = new AttendanceTip.Alert();
            alert.ceilText = new ArrayList<>();
            alert.ceilText.addAll(bean.getAlertInfo().getAlert().getCeilText());
            alert.clockInTime = bean.getAlertInfo().getAlert().getClockInTime();
            alert.tipsAuthor = bean.getAlertInfo().getAlert().getTipsAuthor();
            alert.tipsText = bean.getAlertInfo().getAlert().getTipsText();
            AttendanceTip.Alert share = new AttendanceTip.Alert();
            share.ceilText = new ArrayList<>();
            share.ceilText.addAll(bean.getAlertInfo().getShare().getCeilText());
            share.clockInTime = bean.getAlertInfo().getShare().getClockInTime();
            share.tipsAuthor = bean.getAlertInfo().getShare().getTipsAuthor();
            share.tipsText = bean.getAlertInfo().getShare().getTipsText();
            alertInfo.setAlert(alert);
            alertInfo.setShare(share);
            CheckinShareDialog.showShareDialog(mActivity, alertInfo, selfImgUrl, qrcodeImgUrl, new CheckinShareDialog.ShareCallback() {
                @Override
                public void onImageReady(Bitmap image) {
                    // Records the share event and sets the share flag before handing the image to
                    // shareBitmap.
                    TrackUtils.reportSimple("signin_record_sharewx_v2");
                    AppSettings.setShareCheckinWx(true);
                    shareBitmap(image);
                }

                @Override
                public void onCancel() {
                    TrackUtils.reportSimple("signin_record_noshare_v2");
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns false when any of picture, title, content, detail address or app id is null; empty
     * strings still pass and are shown.
     */
    private boolean showMedalNotice(CheckinSignInNetBean.DataBean.MedalBean medalBean) {
        SignMedal medal = new SignMedal();
        medal.isAlert = medalBean.isAlert();
        medal.title = medalBean.getTitle();
        medal.content = medalBean.getContent();
        medal.detailAddress = medalBean.getDetailAddress();
        medal.priority = medalBean.getPriority();
        medal.leftBtnText = medalBean.getLeftBtnText();
        medal.rightBtnText = medalBean.getRightBtnText();
        medal.picUrl = medalBean.getPicUrl();
        medal.alertType = medalBean.getAlertType();
        medal.appId = medalBean.getAppId();
        if (medal == null
            || medal.picUrl == null
            || medal.title == null
            || medal.content == null
            || medal.detailAddress == null
            || medal.appId == null) {
            return false;
        }
        CheckinMedalDialog.showMedalDialog(mActivity, medal);
        return true;
    }

    /**
     * Always returns true. Missing title or content become empty strings rather than blocking the
     * dialog.
     */
    private boolean showMedalDialog(CheckinSignInNetBean.DataBean.MedalBean medalBean) {
        final SignMedal medal = new SignMedal();
        medal.isAlert = medalBean.isAlert();
        medal.title = medalBean.getTitle();
        medal.content = medalBean.getContent();
        medal.detailAddress = medalBean.getDetailAddress();
        medal.priority = medalBean.getPriority();
        medal.leftBtnText = medalBean.getLeftBtnText();
        medal.rightBtnText = medalBean.getRightBtnText();
        medal.picUrl = medalBean.getPicUrl();
        medal.alertType = medalBean.getAlertType();
        medal.appId = medalBean.getAppId();
        String title = StringUtils2.isEmpty(medal.title) ? "" : medal.title;
        String msg = StringUtils2.isEmpty(medal.content) ? "" : medal.content;
        final String url = medal.detailAddress;
        // Kept in mDialog so dismissDialog can close it. The left button only records a click; the
        // right one also opens the medal's app or detail address.
        mDialog = com.dornemex.eas.eclite.support.dialog.DialogUtils.showNoticeDialog(mActivity,
                title, msg, SystemUtils.getString2(R.string.got_it),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        TrackUtils.reportSimple("signin_medal_clickleftbutton");
                    }
                },
                SystemUtils.getString2(R.string.checkin_dialog_btn_go_see_see),
                new CommonDialog.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        TrackUtils.reportSimple("signin_medal_clickrightbutton");
                        // Passes both the medal's app id and its detail address to the launcher.
                        LightAppLauncher.openAppOrUrl(mActivity, medal.appId, url);
                    }
                });
        return true;

    }

    /**
     * Closes any shared loading dialog first, then shows a new one with the text of resId, unless
     * the activity is finishing.
     */
    public void showMessage(int resId, boolean cancelable, final CancelListener listener) {
        dismissProgressDialog();
        if (!ActivityUtils.isActivityFinishing(mActivity)) {
            progressDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
            String message = SystemUtils.getString2(resId);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDialogCancel();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Example: a successful ad result with data shows the ad and ignores any medal; a medal alert
     * of type 3 returns false without showing a tip. The return value tells whether a popup was
     * opened.
     */
    public boolean showSignResult(CheckinSignInNetBean result, CheckinAttendanceNetBean adResult) {
        boolean showResult = false;
        // Nothing is shown for a missing or finishing activity or a result without data.
        if (mActivity == null || mActivity.isFinishing() || result == null || result.getData() == null) {
            return showResult;
        }
        if (adResult != null && adResult.isSuccess() && adResult.getData() != null) {
            showResult = showAttendanceAd(adResult);
        } else if (result.getData().getMedal() != null && result.getData().getMedal().isAlert()) {
            TrackUtils.reportSimple("signin_medal_showtimes");
            // Alert type 1 opens a two-button dialog and type 2 a medal notice; any other type
            // shows nothing.
            if (result.getData().getMedal().getAlertType() == 1) {// 弹窗
                showResult = showMedalDialog(result.getData().getMedal());
            } else if (result.getData().getMedal().getAlertType() == 2) {// 通知
                showResult = showMedalNotice(result.getData().getMedal());
            }
        } else {
            showResult = showAttendanceTip(result.getData().getAttendanceTips());
        }
        return showResult;
    }

    /**
     * Closes the medal dialog and the shared loading dialog, clearing both references.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog = null;
        }
        dismissProgressDialog();
    }

}
