/*
 * Drives the voice meeting screen: it turns meeting callbacks into updates of three parts, the
 * participant list, the host controls and the status bar, and sends user actions to the audio
 * session. All three parts and the session are built in the constructor around the same
 * XVoiceGroup. A call becomes a "meeting" once three people are present. After that the label and
 * the top bar switch to meeting mode and stay there. Tips share one Handler and one reset task, so
 * a newer tip cancels the pending clear of an older one. Exits either close or leave the meeting
 * with a result, or hand the call over to the floating ball after an overlay permission check.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.ui.activity.DialogActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.ui.filemodel.AudioMemberItem;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.FloatBallManager;
import com.galvonex.meeting.audio.request.AudioSessionController;
import com.galvonex.meeting.audio.request.AudioSessionFacade;
import com.galvonex.meeting.audio.signal.AudioEvent;
import com.galvonex.meeting.common.base.MeetingView;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.ArrayList;
import java.util.List;

public class VoiceMeetingFragment extends BaseFileFragment implements
        AudioSessionFacade.FacadeView,
        MeetingView {
    /**
     * The host activity; every dialog, result and finish goes through it.
     */
    private AgoraVoiceActivity activity;
    private HostControlPanel hostControl;
    private StatusBarView statusBar;
    private ParticipantListAdapter participantAdapter;
    private AudioSessionFacade audioPresenter;
    /**
     * Read from the intent and may be null. Methods that read callCreator or channelId without a
     * check need a meeting that has loaded.
     */
    private XVoiceGroup voiceGroup;
    private String typeName;
    /**
     * Last mode reported by the room; setHostMode compares against it so the tip shows only on a
     * real change.
     */
    private boolean isHostMode = false;
    /**
     * Set when the user is sent to the overlay settings screen, so that coming back continues the
     * exit to the floating ball.
     */
    private boolean waitingOverlayPermission = false;
    /**
     * A latch: once three members have been seen it stays true, even if people leave later.
     */
    private boolean isMultiPartyMeeting = false;

    /**
     * Each part gets the same activity, fragment and group. typeName starts with the meeting label
     * until the member count is known.
     */
    public VoiceMeetingFragment(AgoraVoiceActivity activity) {
        this.activity = activity;
        voiceGroup = (XVoiceGroup) this.activity.getIntent().getSerializableExtra("xcallgroup");
        typeName = CursorUtils.getString(R.string.voicetype_meeting);
        audioPresenter = new AudioSessionFacade(voiceGroup, this);

        participantAdapter = new ParticipantListAdapter(this.activity, this, voiceGroup);
        hostControl = new HostControlPanel(this.activity, this, voiceGroup);
        statusBar = new StatusBarView(this.activity, this, voiceGroup);
    }

    /**
     * Each call flips the state, so this pair only works if the calls alternate with stopSpeaking.
     */
    protected void startSpeaking() {
        audioPresenter.toggleHostSpeak();
    }

    protected void stopSpeaking() {
        audioPresenter.toggleHostSpeak();
    }

    /**
     * Like the speaking pair, raiseHand and lowerHand both flip the same mute state.
     */
    protected void raiseHand() {
        audioPresenter.toggleMute();
    }

    protected void lowerHand() {
        audioPresenter.toggleMute();
    }

    protected void toggleSpeaker() {
        audioPresenter.toggleFreeSpeak();
    }

    private void showTipRes(int tipResId, boolean isAutoHide) {
        showTipText(CursorUtils.getString(tipResId), isAutoHide);
    }

    /**
     * Removing the pending reset first keeps an earlier auto-hide tip from clearing this text.
     * Tips without auto-hide stay until the next tip.
     */
    private void showTipText(String s, boolean isAutoHide) {
        getHandler().removeCallbacks(resetTipRunnable);
        statusBar.setTipTextIfNormal(s);
        if (isAutoHide) {
            getHandler().postDelayed(resetTipRunnable, 2000);
        }
    }

    /**
     * Clears the tip through setTipTextIfNormal, the same path that sets it.
     */
    private Runnable resetTipRunnable = new Runnable() {
        @Override
        public void run() {
            statusBar.setTipTextIfNormal("");
        }
    };

    @Override
    public void onMeetingInfoLoaded() {
        // With no group the meeting is treated as already over, and typeName keeps its earlier
        // value.
        if (null != voiceGroup) {
            typeName = hasEnoughParticipants() ? CursorUtils.getString(R.string.voicetype_meeting) : CursorUtils.getString(R.string.voicetype_call);
            refreshComponents();
        } else {
            showKickDialog(CursorUtils.getFormatString(R.string.voicemeeting_xx_has_finish, typeName));
        }
    }

    @Override
    public void onMeetingReady() {
        statusBar.setDuration(voiceGroup.duration);
        // Reaching this while the flag is set means the user came back from the overlay settings,
        // so the exit to the floating ball goes on.
        if (waitingOverlayPermission) {
            exitMeeting();
            waitingOverlayPermission = false;
        }
    }

    @Override
    public void onMeetingPause() {
        audioPresenter.checkOuttime();
    }

    protected boolean isAudioEnabled() {
        return this.audioPresenter.isJoined();
    }


    /**
     * Counts members only until the latch is set. For example, 2 members gives false; 3 gives
     * true, and later calls return true without counting even if the list drops to 2.
     */
    private boolean hasEnoughParticipants() {
        if (isMultiPartyMeeting) {
            return true;
        }
        isMultiPartyMeeting = participantAdapter.getMembers().size() >= 3;
        return isMultiPartyMeeting;
    }

    /**
     * Each of the three calls after the first gets the latched answer, so all parts are built in
     * the same mode.
     */
    private void refreshComponents() {
        participantAdapter.initViews(hasEnoughParticipants());
        hostControl.init(hasEnoughParticipants());
        statusBar.initTopBar(hasEnoughParticipants());
    }


    /**
     * If s is the current user, their own mic button is toggled. Otherwise only a host in host
     * mode may change that member's state through setSharing; in any other case nothing happens.
     */
    protected void handleSpeakingChange(String s, boolean b) {
        if (CurrentUser.get().isCurrentMe(s)) {
            hostControl.onMuteClicked();
        } else if (isCurrentUserHost() && isHostMode) {
            audioPresenter.setSharing(s, b);
        }
    }

    @Override
    public void onMediaListUpdated(List<AudioEvent.CountPayload> participants) {
        participantAdapter.updateStatuses(participants);
    }

    @Override
    public void onShareListLoaded(List<String> accept) {
        onInvitedUsers(accept);
    }

    /**
     * HostControlPanel shows its first mic-on tip only while this is false, that is while this
     * screen has not joined the channel yet (a screen reopened from the floating ball has).
     */
    public boolean hasClicked() {
        return isAudioEnabled();
    }

    @Override
    public void onInvitedUsers(List<String> ids) {
        // Marking who has checked in may change the count, so the meeting start is checked again.
        participantAdapter.setCheckedIn(ids);
        maybeStartMeeting();
    }

    @Override
    public void onJoinResult(AudioSessionController.JoinResult status) {
        switch (status) {
            case STATUS_JOIN_SUCCESS:
                showAutoHideTip(CursorUtils.getFormatString(R.string.voicemeeting_join_xx_success, typeName));
                // A host who is alone gets a lasting waiting tip. It cancels the auto-hide of the
                // success tip and replaces its text at once.
                if (isCurrentUserHost() && 1 == participantAdapter.getMembers().size()) {
                    showTipRes(R.string.voicemeeting_waiting_others, false);
                }
                break;
            case STATUS_JOIN_FAILED:
                showAutoHideTip(CursorUtils.getFormatString(R.string.voicemeeting_join_xx_failed, typeName));
                break;
        }
    }

    @Override
    public void onRoomState(AudioSessionController.RoomState status, Object... args) {
        switch (status) {
            case STATUS_OUTTIME_KICKED:
                showKickDialog(CursorUtils.getFormatString(R.string.voicemeeting_already_leave_xx, typeName));
                break;
            case STATUS_NETWORK_KICKED:
                showKickDialog(CursorUtils.getFormatString(R.string.voicemeeting_leave_by_network, typeName));
                break;
            case STATUS_LOGOUT_KICKED:
                showKickDialog(CursorUtils.getString(R.string.voicemeeting_login_other));
                break;
            case STATUS_CREATOR_CLOSED:
                // args[0] must hold the name of the creator as a String.
                showKickDialog(CursorUtils.getFormatString(R.string.voicemeeting_creator_xx_close_xx, (String) args[0], typeName));
                break;
            case STATUS_HOST_SPEAK:
                setHostMode(true);
                break;
            case STATUS_FREE_SPEAK:
                setHostMode(false);
                break;
        }
    }


    @Override
    public void showFreeSpeak(boolean isSharing) {
        hostControl.setSpeakerOn(isSharing);
    }

    @Override
    public void onShareState(AudioSessionController.ShareStatus status, Object... args) {
        switch (status) {
            case STATUS_START_FAILED:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_start_share_failed);
                break;
            case STATUS_JOIN_FAILED:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_join_share_failed);
                break;
            case STATUS_START_READY:
                openFileShare();
                break;
            case STATUS_START_SUCCESS:
                setScreenSharing(true, (String) args[0]);
                // args[0] is the share uid shown in the status bar, and args[1] is the sharer's
                // id. The dialog opens only for viewers other than the sharer, and NEW_TASK lets
                // it start from here.
                if (StringUtils3.shareEnabled && !CurrentUser.get().isCurrentMe((String) args[1])) {
                    Intent intent = new Intent(activity, DialogActivity.class);
                    intent.putExtra("share_file_person_id", (String) args[1]);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case STATUS_STOP:
                setScreenSharing(false, "");
                break;
        }
    }


    @Override
    public void updateMemberStatus(MeetingMember member, AudioSessionController.MicStatus status) {
        participantAdapter.updateMemberStatus(member.account, status);
        // Only the host sees these tips: a raised hand names the member, and any other status
        // clears the tip at once.
        if (isCurrentUserHost()) {
            if (AudioSessionController.MicStatus.STATUS_HANDUP == status) {
                showAutoHideTip(CursorUtils.getFormatString(R.string.voicemeeting_xx_request_speak, member.personDetail.name));
            } else {
                showTipText("", false);
            }
        }
    }

    @Override
    public void updateMemberStatusWithFlag(MeetingMember member, boolean isJoin, AudioSessionController.MicStatus status) {
        if (isJoin) {
            showAutoHideTip(CursorUtils.getFormatString(R.string.voicemeeting_xx_join_xx, member.personDetail.name, typeName));
            participantAdapter.addMember(member.account, new AudioMemberItem(member, status));
        } else {
            showAutoHideTip(CursorUtils.getFormatString(R.string.voicemeeting_xx_leave_xx, member.personDetail.name, typeName));
            participantAdapter.removeMember(member.account);
        }
        // maybeStartMeeting runs after every join or leave, so the third arrival switches the
        // screen into meeting mode.
        participantAdapter.notifyDataSetChanged();
        maybeStartMeeting();
    }

    /**
     * Needs a non-null voiceGroup; reading callCreator would throw on a null group.
     */
    public boolean isCurrentUserHost() {
        return CurrentUser.get().isCurrentMe(voiceGroup.callCreator);
    }


    /**
     * Fires only on the false-to-true change of the latch. If onMeetingInfoLoaded already set the
     * latch, this never runs and refreshComponents has already built the meeting layout.
     */
    private void maybeStartMeeting() {
        if (!isMultiPartyMeeting && hasEnoughParticipants()) {
            startMeetingUi();
        }
    }

    protected void requestAudioStart() {
        // Sharing starts only when ensureWpsInstalled returns true. STATUS_START_READY then opens
        // the file picker under request 1002.
        if (StringUtils3.ensureWpsInstalled(activity, false)) {
            audioPresenter.startShare();
        }
    }

    protected void pauseAudio() {
        audioPresenter.stopShare();
    }

    /**
     * Taken by the host or by a "close" choice. It finishes with the closed status; leaveMeeting
     * does not.
     */
    private void endMeeting() {
        audioPresenter.hostLeave();
        finishWithStatus(true);
    }

    private void leaveMeeting() {
        audioPresenter.hostStop();
        finishWithStatus(false);
    }

    @Override
    public void onExitClicked() {
        if (isCurrentUserHost()) {
            endMeeting();
        } else {
            leaveMeeting();
        }
    }

    /**
     * The call status 0 is only written when the meeting was
     * closed, not when the user just left.
     */
    private void finishWithStatus(boolean isClosed) {
        Intent intent = new Intent();
        if (isClosed) {
            intent.putExtra("mCallStatus", 0);
            if (null != voiceGroup) {
                // The shared group object is marked 0 as well, so the parts holding it see the
                // closed state.
                voiceGroup.status = 0;
            }
        }
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * init runs before loadShareVoiceGroup, and nothing happens without a group.
     */
    public void joinChannel() {
        if (null != voiceGroup) {
            audioPresenter.init();
            audioPresenter.loadShareVoiceGroup(voiceGroup.channelId);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so tips and
     * delayed exits run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Switches the label and every part into meeting mode once; the latch keeps it from running
     * again.
     */
    private void startMeetingUi() {
        typeName = CursorUtils.getString(R.string.voicetype_meeting);
        statusBar.updateTopBar(true);
        hostControl.showHostSpeak();
        participantAdapter.showNotInTip();
    }

    private void showAutoHideTip(String s) {
        showTipText(s, true);
    }

    private void showAutoHideTipRes(int tipResId) {
        showTipText(CursorUtils.getString(tipResId), true);
    }

    /**
     * Without overlay permission the exit waits for the settings screen (request 1004) instead of
     * going on now.
     */
    protected void tryExitWithPermission() {
        if (checkPermission()) {
            exitMeeting();
        }
    }

    protected void exitMeeting() {
        exitActivityDelayed();
    }

    // Hands the call over to the floating ball, then closes the screen
    public void exitActivityDelayed() {
        // After 300 ms the floating ball takes the group and the elapsed seconds from the status
        // bar, and then the screen closes.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().show(voiceGroup, statusBar.getDurationSec(), true);
                activity.finish();
            }
        }, 300);
    }

    private boolean checkPermission() {
        // From API 23 on, drawing over other apps needs a user grant, so the user is sent to
        // settings and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MelvenixApplication.getContext())) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.no_system_overlay_permission);
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MelvenixApplication.getContext().getPackageName()));
                // The flag is set before the launch so that either return path, onMeetingReady or
                // request 1004, can finish the exit.
                waitingOverlayPermission = true;
                activity.startActivityForResult(intent, 1004, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && 0 == AppSettings.getLong("VOICE_TIP_FLOAT_BALL", 0)) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.open_system_overlay_permission);
            AppSettings.putLong("VOICE_TIP_FLOAT_BALL", 1);
        }
        return true;
    }

    private void showKickDialog(String tip) {
        com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, CursorUtils.getString(R.string.voicemeeting_tip), tip, CursorUtils.getString(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
            @Override
            public void onButtonClick(View v) {
                // Every forced exit finishes as closed, with mCallStatus 0.
                finishWithStatus(true);
            }
        });
    }

    protected void showExitDialog() {
        if (isCurrentUserHost()) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", CursorUtils.getFormatString(R.string.voicemeeting_close_xx_tip, typeName), CursorUtils.getString(R.string.btn_dialog_cancel), null, CursorUtils.getString(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    endMeeting();
                }
            });
        } else {
            // A non-host who is the only member may leave or close; with others present only
            // leaving is offered.
            if (1 == participantAdapter.getMembers().size()) {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", CursorUtils.getFormatString(R.string.voicemeeting_whether_leave_or_close_xx, typeName), CursorUtils.getString(R.string.btn_dialog_cancel), null, CursorUtils.getString(R.string.voicemeeting_leave), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        leaveMeeting();
                    }
                }, CursorUtils.getString(R.string.voicemeeting_close), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        endMeeting();
                    }
                });
            } else {
                com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", CursorUtils.getFormatString(R.string.voicemeeting_whether_leave_xx, typeName), CursorUtils.getString(R.string.btn_dialog_cancel), null, CursorUtils.getString(R.string.voicemeeting_leave), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        leaveMeeting();
                    }
                });
            }
        }
    }

    private void setHostMode(boolean isHostMode) {
        if (this.isHostMode != isHostMode) {
            showAutoHideTip(CursorUtils.getString(isHostMode ?
                    R.string.voicemeeting_host_open_host_mode :
                    R.string.voicemeeting_host_close_host_mode));
        }
        // The parts are updated even when the mode is unchanged, so a repeated room state brings
        // them back in line.
        this.isHostMode = isHostMode;
        hostControl.setMicOn(this.isHostMode);
        statusBar.setHostMode(this.isHostMode);
        participantAdapter.setHostMode(this.isHostMode);
    }

    private void setScreenSharing(boolean isSharing, String shareUid) {
        statusBar.setPptState(isSharing, shareUid);
    }


    private void openFileShare() {
        Intent intent = new Intent(activity, MyFileActivity.class);
        intent.putExtra("titleName", CursorUtils.getString(R.string.share_file_tile));
        intent.putExtra("wpsShare", true);
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                // The chosen people are read from the shared store and then cleared, so a later
                // result does not invite them again.
                addParticipants((List<Person>) SelectedPersonStore.getInstance().getObject());
                SelectedPersonStore.getInstance().clear();
                break;
            case 1002:
                // Request 1002 does not check resultCode; a cancelled pick carries no data and is skipped.
                if (null != data) {
                    audioPresenter.setShareAccount(data.getStringExtra("extra_share_file"));
                }
                break;
            case 1004:
                // Cleared before exiting so onMeetingReady does not start a second exit. The exit
                // goes on without checking again whether permission was granted.
                waitingOverlayPermission = false;
                exitMeeting();
                break;
            case 1005:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_share_succ);
                break;
        }
    }

    private void addParticipants(List<Person> participants) {
        // A null or empty selection invites no one and shows no toast; each person is added by
        // wbUserId.
        if (null != participants && participants.size() > 0) {
            List<String> ids = new ArrayList<>();
            for (Person person : participants) {
                ids.add(person.wbUserId);
            }
            audioPresenter.inviteMembers(voiceGroup.channelId, ids);
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.select_voice_participant_success);
        }
    }


    public void onAttachedToWindow() {
        if (isCurrentUserHost()) {
            statusBar.maybeShowRecordTip();
        }
    }

    @Override
    public void onBackPressed() {
        // If a guide view is showing, back only closes it; otherwise it tries to move the call to
        // the floating ball.
        if (!hostControl.dismissGuideView()) {
            tryExitWithPermission();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the session and the status bar timers so no callbacks or ticks reach the views
        // after they are gone.
        audioPresenter.release();
        statusBar.stopTimers();
        hostControl.dismissTip();
    }

    @Override
    public void showHostSpeak(boolean micIsOn, boolean toast) {
        // The micIsOn value is passed on unchanged as the "closed" state. The tip only shows when
        // the controller asks for it (a change made by the host).
        hostControl.setMuted(micIsOn);
        if (toast) {
            showAutoHideTipRes(micIsOn ? R.string.voicemeeting_host_close_your_mic : R.string.voicemeeting_host_open_your_mic);
        }
    }

    protected void sendMessage(String message) {
        // The text is passed to addShareAccount and then confirmed with a toast.
        audioPresenter.addShareAccount(message);
        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_has_send_msg);
    }

    protected void sendPhone(String phoneNum) {
        // The number is passed to removeShareAccount and then confirmed with a toast.
        audioPresenter.removeShareAccount(phoneNum);
        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.voicemeeting_has_send_phone);
    }

    @Override
    public void onVolume(int total) {
        // A total of 3 or more counts as a good network; for example 2 shows the poor state.
        if (total >= 3) {
            statusBar.setNetworkState(true);
        } else {
            statusBar.setNetworkState(false);
        }
    }

    @Override
    public void updateMemberList(List<MeetingMember> members, List<AudioSessionController.MicStatus> status) {
        participantAdapter.setMembers(members, status);
    }

    @Override
    public void showHandUp(boolean handUp) {
        hostControl.setHandUp(handUp);
        if (handUp) {
            // Only raising a hand updates the list entry; lowering it changes just the control.
            participantAdapter.updateMemberStatus(CurrentUser.get().getIdByCallOrganizer(voiceGroup.callCreator), AudioSessionController.MicStatus.STATUS_HANDUP);
        }
    }


}
