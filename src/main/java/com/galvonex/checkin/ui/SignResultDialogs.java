package com.galvonex.checkin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.domain.ShareInfo2;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WeChatShareHelper;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.checkin.CheckinDialogs;
import com.galvonex.checkin.dialog.CheckinAdDialog;
import com.galvonex.checkin.dialog.CheckinMedalDialog;
import com.galvonex.checkin.dialog.CheckinShareDialog;
import com.galvonex.checkin.domain.CheckinAd;
import com.galvonex.checkin.domain.Sign;
import com.galvonex.checkin.domain.SignMedal;
import com.galvonex.checkin.request.BlockActivityRequest;
import com.galvonex.networksdk.transport.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 签到结果显示对话框。
 */

public class SignResultDialogs {
    /**
     * Host activity used for string resources, every dialog, WeChat sharing and opening medal
     * links.
     */
    private Activity mActivity;

    /**
     * Latest dialog stored by showExceptionDialog, showMedalDialog or showKnowDialog; each call
     * replaces the reference without dismissing the previous one, and dismissDialog closes and
     * clears it.
     */
    private Dialog mDialog;
    /**
     * At most one loading dialog is referenced at a time because showProgress dismisses the old
     * one before creating a new one; it is null when none is shown.
     */
    private LoadingDialog progressDialog;

    public SignResultDialogs(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds a ShareInfo2 with shareType 2 that carries the bitmap and targets the friend circle,
     * then passes it to a new WeChatShareHelper for this activity.
     */
    private void shareBitmap(Bitmap bitmap) {
        ShareInfo2 shareInfo = new ShareInfo2();
        shareInfo.shareType = 2;
        shareInfo.bitmap = bitmap;
        shareInfo.isShareToFriendCircle = true;
        WeChatShareHelper weChatShareHelper = new WeChatShareHelper(mActivity);
        weChatShareHelper.shareToWeChat(shareInfo);
    }

    /**
     * Always returns true, even when the feedback dialog could not be created, so handleSign
     * treats this case as having produced a popup.
     */
    private boolean showExceptionDialog(final String signId, final int exceptMinitues, final String workTime,
                                        final String exceptionType, final int hasLeader, final String exceptionFeedbackReason) {
        // Uses the hours-and-minutes string when the duration is at least one hour, otherwise the
        // minutes-only string; for example 135 gives 2 hours 15 minutes and 45 gives 45 minutes.
        final String hintText = exceptMinitues / 60 > 0 ? mActivity.getResources()
                .getString(R.string.sign_feedback_XX_hour_XX_min, exceptMinitues / 60, exceptMinitues % 60) : mActivity.getResources()
                .getString(R.string.sign_feedback_XX_min, exceptMinitues % 60);
        // Turns the comma-separated reason list into IDs, e.g. "3,5" becomes ["3","5"]; an empty
        // value yields an empty list.
        final ArrayList<String> reasonIds = new ArrayList<>();
        if (!StringUtils2.isEmpty(exceptionFeedbackReason))
            reasonIds.addAll(Arrays.asList(exceptionFeedbackReason.split(",")));
        // The helper may return null, so show() is only called on a non-null dialog.
        mDialog = CheckinDialogs.showAbnormalFeedbackDialog(mActivity, signId, exceptionType, hintText, workTime, hasLeader, reasonIds);
        if (null != mDialog) {
            mDialog.show();
        }
        return true;
    }

    /**
     * 处理广告信息，含广告图片时弹出广告框并返回真.
     */
    private boolean handleAd(CheckinAd checkinAd) {
        // Only an ad with a non-empty picture ID (commons-lang3 isEmpty rejects null and "") opens
        // the ad dialog; otherwise false is returned and no other dialog is tried.
        boolean shouldFollowUp = false;
        if (checkinAd != null && !StringUtils.isEmpty(checkinAd.getPicId())) {
            CheckinAdDialog.showAdDialog(mActivity, checkinAd, new CheckinAdDialog.AdCloseListener() {
                @Override
                public void onCloseAd(String url) {
                    // On close, the ad's URL is sent as an asynchronous BlockActivityRequest with
                    // a null callback, so its outcome is not observed here.
                    RequestManager.getInstance()
                            .executeAsync(new BlockActivityRequest(url, null));
                }
            });
            shouldFollowUp = true;
        }
        return shouldFollowUp;
    }

    /**
     * 处理考勤结果的勋章弹框.
     * 如果提供的勋章数据不完整，那么返回false，否则真.
     *
     * @param signMedal 勋章数据
     * @return 如果勋章数据完整，则弹出勋章框并返真.
     */
    private boolean handleSignMedal(SignMedal signMedal) {
        // All five fields must be non-null; empty strings still pass, so only a missing field
        // stops the picture medal dialog.
        boolean shouldFollowUp = false;
        if (signMedal != null && signMedal.picUrl != null && signMedal.title != null
                && signMedal.content != null && signMedal.detailAddress != null && signMedal.appId != null) {
            CheckinMedalDialog.showMedalDialog(mActivity, signMedal);
            shouldFollowUp = true;
        }
        return shouldFollowUp;
    }

    /**
     * Plain text medal dialog used when alertType is 1; it returns true for any non-null medal,
     * whether or not the notice dialog was created.
     */
    private boolean showMedalDialog(SignMedal medal) {
        if (medal == null) {
            return false;
        }

        String message = medal.title;
        String detail = medal.content;
        // A title or content that StringUtils2 reports as empty is replaced with "" before it
        // reaches the dialog.
        if (StringUtils2.isEmpty(message)) {
            message = "";
        }
        if (StringUtils2.isEmpty(detail)) {
            detail = "";
        }

        final String url = medal.detailAddress;

        // The left "got it" button only records a tracking event; the right button records its own
        // event and opens the medal's appId with detailAddress as the URL.
        mDialog = com.dornemex.eas.eclite.support.dialog.DialogUtils.showNoticeDialog(mActivity, message, detail, SystemUtils.getString2(R.string.got_it),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        TrackUtils.reportSimple("signin_medal_clickleftbutton");
                    }
                }, SystemUtils.getString2(R.string.checkin_dialog_btn_go_see_see), new DialogUtils.DialogClickListener() {

                    @Override
                    public void onButtonClick(View v) {
                        TrackUtils.reportSimple("signin_medal_clickrightbutton");
                        LightAppLauncher.openAppOrUrl(mActivity, medal.appId, url);
                    }
                }, true, false);

        return true;
    }

    /**
     * Shows the share dialog only when the Sign carries attendance tips that report themselves
     * valid, passing the alert text, thumbnail URL and large picture URL.
     */
    private boolean handleAttendanceTips(Sign sign) {
        boolean shouldFollowUp = false;
        if (sign != null && sign.attendanceTips != null && sign.attendanceTips.isValid()) {

            String thumbUrl = sign.attendanceTips.getThumbnailUrl();
            String pictureUrl = sign.attendanceTips.getBigPictureUrl();
            CheckinShareDialog.showShareDialog(mActivity, sign.attendanceTips.getAlertInfo(), thumbUrl,
                    pictureUrl, new CheckinShareDialog.ShareCallback() {
                        @Override
                        public void onImageReady(Bitmap bitmap) {
                            // Once the shareable image is ready, the share is tracked, the
                            // shared-to-WeChat setting is stored as true, and the bitmap goes to
                            // shareBitmap.
                            TrackUtils.reportSimple("signin_record_sharewx_v2");
                            AppSettings.setShareCheckinWx(true);
                            shareBitmap(bitmap);
                        }

                        @Override
                        public void onCancel() {
                            TrackUtils.reportSimple("signin_record_noshare_v2");
                        }
                    });
            shouldFollowUp = true;
        }
        return shouldFollowUp;
    }

    /**
     * Safe to call repeatedly; it dismisses only a showing dialog and always drops the reference.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * cancelable only controls cancel-on-touch-outside; whenever the dialog is cancelled, the
     * listener dismisses it and notifies the optional callback.
     */
    public void showProgress(final int textId, final boolean cancelable, final CancelCallback callback) {
        dismissProgress();
        progressDialog = new LoadingDialog(mActivity, R.style.v9DialogStyle);
        progressDialog.setMessage(SystemUtils.getString2(textId));
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Closes the stored dialog and then the progress dialog; dialogs opened by handleAd,
     * handleSignMedal and handleAttendanceTips are not affected.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        dismissProgress();
    }

    /**
     * 如果考勤结果中含有额外的标记信息，比如广告比如模板信息，那么进行相应的展示.
     * 否则，什么都不做.
     *
     * @param sign 考勤数据
     * @return 如果产生了弹窗，则返回真.
     */
    public boolean handleSign(Sign sign) {
        // A null Sign gives false with no dialog.
        if (sign != null) {
            // Any non-zero exception minutes, positive or negative, take priority and end the
            // check here, even if an ad or medal is present.
            if (sign.exceptionMinitues != 0) {
                return showExceptionDialog(sign.id, sign.exceptionMinitues, sign.workTime, sign.exceptionType, sign.hasLeader, sign.exceptionFeedbackReason);
            } else if (sign.ad != null) {
                return handleAd(sign.ad);
            } else {
                // A medal that is present and set to alert is tracked as shown before its type is
                // checked; an alertType other than 1 or 2 falls through to false.
                if (sign.signMedal != null && sign.signMedal.isAlert) {
                    TrackUtils.reportSimple("signin_medal_showtimes");
                    if (sign.signMedal.alertType == 1) {
                        return showMedalDialog(sign.signMedal);
                    } else if (sign.signMedal.alertType == 2) {
                        return handleSignMedal(sign.signMedal);
                    }
                } else {
                    // Tips are tried only when there is no alerting medal.
                    return handleAttendanceTips(sign);
                }
            }
        }
        return false;
    }

    /**
     * Shows a one-button notice; pressing it records a tracking event and sets the sign-know
     * setting to false.
     */
    public void showKnowDialog(String name) {
        mDialog = com.dornemex.eas.eclite.support.dialog.DialogUtils
                .showDialog(mActivity, null, name, SystemUtils.getString2(R.string.i_know_tips), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        TrackUtils.reportSimple("signin_nol_photo");
                        AppSettings.setSignKnowDialog(false);
                    }
                }, true, true);
        if (null != mDialog) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    // Only the first back-key press (ACTION_DOWN with repeat count 0) dismisses
                    // the dialog and records the cancel event, so holding the key does not report
                    // it again.
                    if (arg2.getAction() == KeyEvent.ACTION_DOWN && arg2.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && arg2.getRepeatCount() == 0) {
                        arg0.dismiss();
                        TrackUtils.reportSimple("signin_nol_cancel");
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's normal back
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * Lets showProgress callers learn that the loading dialog was cancelled.
     */
    interface CancelCallback {
        void onCancelled();
    }
}
