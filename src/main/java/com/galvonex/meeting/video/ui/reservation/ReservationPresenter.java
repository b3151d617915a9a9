/*
 * Coordinates the reservation detail screen. It reads the reservation passed in the activity
 * intent and hands it to three sub-controllers: the create form, the creator panel and the status
 * panel. It also serves them as the single gateway to a VideoRoomController. Requests go out
 * through that controller, and the answers come back through the Listener callbacks here, which
 * update a sub-controller, show a toast, launch sharing or the live activity, or finish the
 * screen. liveId and waitingCancelled carry state from a create request to its answer, and share
 * request codes route the returning result in onActivityResult.
 */
package com.galvonex.meeting.video.ui.reservation;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.DateUtils;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.bean.XVideoReservation;
import com.galvonex.meeting.video.bean.XVideoReservationWrap;
import com.galvonex.meeting.video.bean.XVideoStat;
import com.galvonex.meeting.video.control.VideoRoomController;
import com.galvonex.meeting.video.ui.videoLive.TencentLiveActivity;

import java.util.Date;

/**
 * 预约直播控制器，预约信息的修改及状态处理
 */

public class ReservationPresenter extends BaseFileFragment implements VideoRoomController.Listener {

    /**
     * Set once a create request succeeds; a later createReservation call then shares this id
     * instead of creating again.
     */
    private String liveId;
    /**
     * True when the user dismissed the waiting dialog, so that a creation which still succeeds is
     * cancelled on the server.
     */
    private boolean waitingCancelled;
    private ReservateLiveActivity activity;
    private VideoRoomController reservationService;

    private ReservationCreateController infoPresenter;
    private ReservationCheckController creatorPresenter;
    private ReservationStatusView statusPresenter;

    private XVideoReservationWrap reservationWrap;

    public ReservationPresenter(ReservateLiveActivity activity){
        this.activity = activity;
        // Null when the extra is absent; the status view then treats the reservation as having no
        // status to show.
        reservationWrap = (XVideoReservationWrap) this.activity.getIntent()
                .getSerializableExtra("xvideoReservation");

        // Results of requests made through this controller come back to this presenter's Listener
        // methods below.
        reservationService = new VideoRoomController(this);
        infoPresenter = new ReservationCreateController(activity, this, reservationWrap);
        creatorPresenter = new ReservationCheckController(activity, this, reservationWrap);
        statusPresenter = new ReservationStatusView(activity, this, reservationWrap);
    }

    /**
     * The loaded creator goes to both the creator panel and the status panel.
     */
    @Override
    public void onContactLoaded(final Person person){
        creatorPresenter.showCreatorInfo(person);
        statusPresenter.bindMasterPerson(person);
    }

    /**
     * Builds a two-line share text of title and formatted start date; creatorName fills the same
     * argument that shareLive fills with the live id.
     */
    protected void shareReservation(
            String creatorName, XVideoReservation reservation, int requestCode){

        //分享预约信息
        IntentHelper.shareLiveReservation(activity,
                SystemUtils.getString2(R.string.live_share_reservatoin_title),
                reservation.title + "\n" + DateUtils.formatDate(
                        new Date(reservation.startTime),
                        DateFormats.DATE_FORMAT),
                creatorName,
                requestCode);
    }

    /**
     * Each sub-controller builds its own views here; the status panel does so only when the
     * reservation has a displayable status.
     */
    @Override
    public void onReset() {

        infoPresenter.initView();
        creatorPresenter.initView();
        statusPresenter.initViews();
    }

    protected void createReservation(String reservationId, String creatorUid, long startTime){

        if(TextUtils.isEmpty(liveId)){
            waitingCancelled = false;
            // The cancel listener only flags the wait as abandoned; the request keeps running, and
            // its answer is still handled in onReservationCreated.
            LoadingDialogHelper.getInstance().showWithCancelListener(activity,
                    SystemUtils.getString2(R.string.please_waiting),
                    true, false, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            waitingCancelled = true;
                        }
                    });
            reservationService.scheduleReservation(reservationId, creatorUid, startTime);
        }else{
            // Reached only after a successful create in this screen; it reshares the same live
            // with request code 10001.
            shareLive(liveId,
                    infoPresenter.buildShareText(),
                    10001);
        }
    }

    /**
     * Cases: if the wait was cancelled and creation succeeded, the new reservation is cancelled,
     * and that answer toasts and closes the screen. A failure, whether or not the wait was
     * cancelled, shows the server message. An uncancelled success stores the id and shares with
     * 10001, which closes the screen once sharing returns.
     */
    @Override
    public void onReservationCreated(boolean succ, String reservationId, String msg){

        LoadingDialogHelper.getInstance().dismissDialog();
        if(waitingCancelled && succ){
            reservationService.cancelReservation(reservationId);
        }else {
            if(succ){
                liveId = reservationId;
                shareLive(liveId,
                        infoPresenter.buildShareText(),
                        10001);
            }else{
                ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
            }
        }
    }

    @Override
    public void onReservationCancelled(boolean succ, String reservationId, String msg){
        // This also dismisses the waiting dialog shown by confirmCancel; on success the screen
        // closes.
        LoadingDialogHelper.getInstance().dismissDialog();
        if(succ){
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.reservation_has_cancel);
            activity.finish();
        }else {
            ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
        }
    }

    protected void shareLive(String liveId, String shareText, int requestCode){

        IntentHelper.shareLiveReservation(activity,
                SystemUtils.getString2(R.string.live_share_reservatoin_title),
                shareText, liveId, requestCode);
    }

    /**
     * Failures are ignored; only a success marks the creator panel as signed up.
     */
    @Override
    public void onReservationSignedUp(boolean succ, String zombieUid, String msg){
        if(succ){
            creatorPresenter.markSignedUp();
        }
    }

    /**
     * Acts on the request code alone, whatever the resultCode. 10001 follows sharing a newly
     * created reservation and closes the screen, 10002 shows a share-success toast, and other
     * codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            case 10001:
                activity.finish();
                break;
            case 10002:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_share_succ);
                break;
        }
    }

    /**
     * The contact arrives later in onContactLoaded.
     */
    protected void loadMasterPerson(String yzjId){
        reservationService.loadContact(yzjId);
    }

    /**
     * The statistics arrive later in onStatResult.
     */
    protected void loadLiveStat(String liveId){
        reservationService.loadRoomStat(liveId);
    }

    /**
     * Only the OK button acts; it shows a waiting dialog that onReservationCancelled dismisses
     * when the answer comes.
     */
    protected void confirmCancel(final String reservationId){
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.reservation_sure_to_cancel),
                SystemUtils.getString2(R.string.btn_dialog_cancel), null,
                SystemUtils.getString2(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        LoadingDialogHelper.getInstance().showMessage(activity, SystemUtils.getString2(R.string.please_waiting), true, false);
                        reservationService.cancelReservation(reservationId);
                    }
                });
    }

    /**
     * Sends a sign-up request for the reservation; a success reaches onReservationSignedUp.
     */
    protected void loadStat(String reservationId){
        reservationService.signUpReservation(reservationId);
    }

    /**
     * OK goes straight to startLive, so the joined-voice-channel check still applies to an early
     * start.
     */
    protected void confirmEarlyStart(final String reservationId){
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.reservation_sure_to_start_early),
                SystemUtils.getString2(R.string.btn_dialog_cancel), null,
                SystemUtils.getString2(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View view) {
                        startLive(reservationId);
                    }
                });
    }

    protected void startLive(String reservationId){
        // A joined voice channel blocks starting: the user is asked to leave it first, and no
        // request is sent.
        if(AgoraManager.getInstance().isChannelJoined()){
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_close_voice_first);
        }else {
            // The room arrives in onGroupResult, which opens the live activity.
            reservationService.loadRoom(reservationId);
        }
    }

    @Override
    public void onGroupResult(boolean succ, XVideoGroup group, String msg){
        // A success with a null group is treated like a failure and shows msg.
        if(succ && group != null){
            //启动流式直播，然后关闭预约直播创建页面
            TencentLiveActivity.start(activity, group);
            activity.finish();
        }else {
            ToastUtils.showShortToast(MelvenixApplication.getContext(), msg);
        }
    }

    @Override
    public void onStatResult(boolean succ, XVideoStat stat, String msg){
        // Failed statistics loads are ignored.
        if(succ){
            statusPresenter.showStat(stat);
        }
    }
}
