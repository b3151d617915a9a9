/*
 * Sits between a screen and AudioSessionController: it implements ControllerView by passing each
 * controller callback unchanged to a FacadeView, and passes the screen's actions to the
 * controller. Ending or quitting a meeting also notifies the server through MeetingChannelApi,
 * while invitations, invitee loading and reminders go through MeetingInviteApi, whose invitee list
 * reaches the view via onShareListLoaded. init must be called before use and release afterwards,
 * since they register and unregister the controller.
 */
package com.galvonex.meeting.audio.request;

import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.signal.AudioEvent;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.ArrayList;
import java.util.List;

public class AudioSessionFacade implements AudioSessionController.ControllerView {
    /**
     * Repeats ControllerView's callbacks and adds onShareListLoaded for the invitee list.
     */
    public interface FacadeView {
        void onJoinResult(AudioSessionController.JoinResult result);

        void onRoomState(AudioSessionController.RoomState state, Object... args);

        void onShareState(AudioSessionController.ShareStatus status, Object... args);

        void updateMemberStatus(MeetingMember person, AudioSessionController.MicStatus micStatus);

        void updateMemberStatusWithFlag(MeetingMember person, boolean added,
                                        AudioSessionController.MicStatus micStatus);

        void onMediaListUpdated(List<AudioEvent.CountPayload> payloads);

        void onShareListLoaded(List<String> accept);

        void showFreeSpeak(boolean on);

        void showHandUp(boolean flag);

        void onVolume(int volume);

        void showHostSpeak(boolean flag, boolean toast);

        void updateMemberList(List<MeetingMember> mMeetPersons,
                              List<AudioSessionController.MicStatus> statusSet);
    }

    private XVoiceGroup voiceGroup;
    private FacadeView view;
    private AudioSessionController controller;
    private MeetingInviteApi groupManager;
    private MeetingChannelApi sessionRecord;

    /**
     * Passing this to the controller before view is assigned works because the controller's
     * constructor never calls the view.
     */
    public AudioSessionFacade(XVoiceGroup g, FacadeView facadeView) {
        controller = new AudioSessionController(g, this);
        sessionRecord = new MeetingChannelApi();
        groupManager = new MeetingInviteApi();
        voiceGroup = g;
        view = facadeView;
    }

    public void setSharing(String account, boolean share) {
        getController().setSharing(account, share);
    }

    @Override
    public void onJoinResult(AudioSessionController.JoinResult result) {
        getView().onJoinResult(result);
    }

    @Override
    public void onRoomState(AudioSessionController.RoomState state, Object... args) {
        getView().onRoomState(state, args);
    }

    @Override
    public void onShareState(AudioSessionController.ShareStatus state, Object... args) {
        getView().onShareState(state, args);
    }

    @Override
    public void updateMemberStatus(MeetingMember person, AudioSessionController.MicStatus micStatus) {
        getView().updateMemberStatus(person, micStatus);
    }

    @Override
    public void updateMemberStatusWithFlag(MeetingMember person, boolean flag, AudioSessionController.MicStatus micStatus) {
        getView().updateMemberStatusWithFlag(person, flag, micStatus);
    }

    public void startShare() {
        getController().startShare();
    }

    public void stopShare() {
        getController().stopShare();
    }

    public void checkOuttime() {
        getController().checkOuttime();
    }

    public boolean isJoined() {
        return getController().isJoined();
    }

    protected FacadeView getView() {
        return view;
    }

    protected AudioSessionController getController() {
        return controller;
    }

    public void toggleSelfHandUp() {
        getController().toggleSelfHandUp();
    }

    public void toggleHostSpeak() {
        getController().toggleHostSpeak();
    }

    public void toggleFreeSpeak() {
        getController().toggleFreeSpeak();
    }

    public void toggleMute() {
        getController().toggleMute();
    }

    /**
     * Sends the quit message, then ends the meeting on the server with no callback.
     */
    public void hostLeave() {
        getController().hostLeave();
        sessionRecord.endMeeting(getController().getChannelId2(), null);
    }

    /**
     * Leaves the audio channel locally, then records the quit on the server with no callback.
     */
    public void hostStop() {
        getController().hostStop();
        sessionRecord.quitMeeting(getController().getChannelId2(), null);
    }

    @Override
    public void onMediaListUpdated(List<AudioEvent.CountPayload> payloads) {
        getView().onMediaListUpdated(payloads);
    }

    /**
     * Any exception from login, join or listener setup is printed and swallowed, so the caller
     * cannot tell that init failed.
     */
    public void init() {
        try {
            getController().init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The callback ignores success and the returned group and always reloads the invitee list for
     * the channel.
     */
    public void inviteMembers(final String channelId, final List<String> accounts) {
        groupManager.inviteMembers(channelId, accounts, new MeetingInviteApi.InviteCallback<XVoiceGroup>() {
            @Override
            public void onResult(boolean success, XVoiceGroup obj, String type) {
                loadShareVoiceGroup(channelId);
            }
        });
    }

    @Override
    public void showFreeSpeak(boolean on) {
        getView().showFreeSpeak(on);
    }

    @Override
    public void showHandUp(boolean flag) {
        getView().showHandUp(flag);
    }

    @Override
    public void onVolume(int volume) {
        getView().onVolume(volume);
    }

    /**
     * Must be the last call, since the controller's loading thread cannot be restarted.
     */
    public void release() {
        getController().unInit();
    }

    @Override
    public void showHostSpeak(boolean flag, boolean toast) {
        getView().showHostSpeak(flag, toast);
    }

    public void setShareAccount(String shareCode) {
        getController().setShareAccount(shareCode);
    }

    /**
     * The list reaches the view as returned, whatever the success flag.
     */
    public void loadShareVoiceGroup(String channelId) {
        groupManager.fetchInvitees(channelId, new MeetingInviteApi.InviteCallback<ArrayList<String>>() {
            @Override
            public void onResult(boolean success, ArrayList<String> obj, String type) {
                getView().onShareListLoaded(obj);
            }
        });
    }

    public void addShareAccount(String account) {
        groupManager.sendRemind(account);
    }

    /**
     * Calls sendPhoneRemind for the account; nothing is removed locally.
     */
    public void removeShareAccount(String account) {
        groupManager.sendPhoneRemind(account);
    }

    @Override
    public void updateMemberList(List<MeetingMember> members, List<AudioSessionController.MicStatus> statuses) {
        getView().updateMemberList(members, statuses);
    }
}
