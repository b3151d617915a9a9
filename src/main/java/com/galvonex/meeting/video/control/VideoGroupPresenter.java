/*
 * Sits between a video room screen and RoomMemberManager. It owns one member manager for the group
 * and forwards media and room-control calls to it. It also relays the manager's text, command,
 * room, signal and member events to a single Listener. Server-side room actions go through its own
 * RoomApi, and successful invitation and room-creation results also reach the Listener. The
 * listener is called without null checks, so the constructor needs a non-null one.
 */
package com.galvonex.meeting.video.control;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.dornemex.eas.eclite.model.Person;
import com.tencent.ilivesdk.view.AVRootView;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.event.TencentMsgEvent;

import java.util.ArrayList;
import java.util.List;

public class VideoGroupPresenter implements RoomMemberManager.RoomListener {
    private RoomMemberManager videoRoom;
    private Listener listener;
    private RoomApi roomApi;

    /**
     * The manager receives this presenter as its RoomListener, which is how the overridden
     * callbacks below are reached.
     */
    public VideoGroupPresenter(XVideoGroup group, Listener listener) {
        videoRoom = new RoomMemberManager(group, this);
        roomApi = new RoomApi();
        this.listener = listener;
    }

    public interface Listener {
        void onTextMsg(TencentMsgEvent.LiveTextMsg msg);

        void onCmdMsg(TencentMsgEvent.LiveCmdMsg msg);

        void onVideoMsg(MeetingMember meetingMember);

        void onRoomEvent(RoomMemberManager.RoomEvent event, Object... args);

        void onSignalEvent(RoomMemberManager.SignalEvent event, Object... args);

        void onInvitationsLoaded(ArrayList<String> invitations);

        void onGroupUpdated(XVideoGroup group);
    }

    public void bindRenderView(AVRootView view) {
        videoRoom.bindRootView(view);
    }

    public RoomMemberManager getVideoRoom() {
        return videoRoom;
    }

    public void pauseVideo() {
        videoRoom.muteAllMembers();
    }

    public void resumeVideo() {
        videoRoom.unmuteAllMembers();
    }

    /**
     * Sends command 3 with a text chosen by randomZanText.
     */
    public void sendZanMessage() {
        videoRoom.sendCmd(3, randomZanText());
    }

    @Override
    public void onTextMessage(TencentMsgEvent.LiveTextMsg msg) {
        listener.onTextMsg(msg);
    }

    @Override
    public void onCmdMessage(TencentMsgEvent.LiveCmdMsg msg) {
        listener.onCmdMsg(msg);
    }

    @Override
    public void onRoomEvent(RoomMemberManager.RoomEvent event, Object... args) {
        listener.onRoomEvent(event, args);
    }

    @Override
    public void onSignalEvent(RoomMemberManager.SignalEvent event, Object... args) {
        listener.onSignalEvent(event, args);
    }

    /**
     * Member info loaded by the manager is passed to the listener's onVideoMsg.
     */
    @Override
    public void onPersonLoaded(MeetingMember meetingMember) {
        listener.onVideoMsg(meetingMember);
    }

    public void openMic() {
        videoRoom.openMic();
    }

    public void closeMic() {
        videoRoom.closeMic();
    }

    public void closeCamera() {
        videoRoom.closeCamera();
    }

    public void switchCamera() {
        videoRoom.switchCamera();
    }

    public void openCamera() {
        videoRoom.openCamera();
    }

    public void resetRoomView() {
        videoRoom.stopRoom();
    }

    public void muteRemoteAudio(String userId) {
        videoRoom.muteRemoteAudio(userId);
    }

    public void openRemoteVideo(String userId) {
        videoRoom.openRemoteVideo(userId);
    }

    public void closeRemoteVideo(String userId) {
        videoRoom.closeRemoteVideo(userId);
    }

    public void loadCreatorInfo() {
        videoRoom.loadCreatorInfo();
    }

    public void releaseResources() {
        videoRoom.releaseResources();
    }

    public MeetingMember getUserVideo(String userId) {
        return videoRoom.getMember(userId);
    }

    /**
     * Picks one of ten localized messages from the last decimal digit of the current time in
     * milliseconds. For example, a time ending in 7 selects live_zan_msg7. The default branch
     * reuses message 9.
     */
    private String randomZanText() {
        String msg = null;
        long now = System.currentTimeMillis();
        int index = (int) (now % 10);

        switch (index) {
            case 0:
                msg = SystemUtils.getString2(R.string.live_zan_msg0);
                break;
            case 1:
                msg = SystemUtils.getString2(R.string.live_zan_msg1);
                break;
            case 2:
                msg = SystemUtils.getString2(R.string.live_zan_msg2);
                break;
            case 3:
                msg = SystemUtils.getString2(R.string.live_zan_msg3);
                break;
            case 4:
                msg = SystemUtils.getString2(R.string.live_zan_msg4);
                break;
            case 5:
                msg = SystemUtils.getString2(R.string.live_zan_msg5);
                break;
            case 6:
                msg = SystemUtils.getString2(R.string.live_zan_msg6);
                break;
            case 7:
                msg = SystemUtils.getString2(R.string.live_zan_msg7);
                break;
            case 8:
                msg = SystemUtils.getString2(R.string.live_zan_msg8);
                break;
            case 9:
                msg = SystemUtils.getString2(R.string.live_zan_msg9);
                break;
            default:
                msg = SystemUtils.getString2(R.string.live_zan_msg9);
                break;
        }
        return msg;
    }

    public void init() {
        videoRoom.startRoom();
    }

    /**
     * Only successful lookups reach the listener; failures are dropped without any notice.
     */
    public void loadInvitations(String roomNum) {
        roomApi.getInvitations(roomNum, new RoomApi.Callback<ArrayList<String>>() {
            @Override
            public void onResult(boolean success, ArrayList<String> result, int errorCode, String errorMsg) {
                if (success) {
                    listener.onInvitationsLoaded(result);
                }
            }
        });
    }

    public void pushInvite(String invitationId) {
        roomApi.pushInvite(invitationId);
    }

    /**
     * Creates a shared room. When the server returns a group, it first hands the group to the
     * listener and then, if the group has a non-blank invitationId, asks the server to push that
     * invitation. Failures and null groups produce no listener call.
     */
    public void createRoom(final String providerRoomId, final String title, final ArrayList<String> inviteeIds, boolean muteRing) {
        roomApi.establishRoomWithShare(providerRoomId, title, inviteeIds, muteRing, new RoomApi.Callback<XVideoGroup>() {
            @Override
            public void onResult(boolean success, XVideoGroup group, int errorCode, String errorMsg) {
                if (success && group != null) {
                    listener.onGroupUpdated(group);
                    if (!StringUtils2.isBlank(group.invitationId)) {
                        pushInvite(group.invitationId);
                    }
                }
            }
        });
    }

    /**
     * Starts sharing on the member manager. Then, if the room number is non-empty, it asks the
     * server to destroy that room without waiting for a result.
     */
    public void joinRoom(String roomNum) {
        videoRoom.startShare();
        if (!TextUtils.isEmpty(roomNum)) {
            roomApi.destroyRoom(roomNum, null);
        }
    }

    public void setMemberList(List<Person> personList) {
        videoRoom.applyMemberList(personList);
    }

    public void setMutedUsers(List<String> mutedUsers) {
        videoRoom.loadMembers(mutedUsers);
    }

    public void setRemoteUsers(List<String> remoteUsers) {
        videoRoom.setMemberIds(remoteUsers);
    }

    public void inviteMembers(final String roomNum, ArrayList<String> inviteeIds) {
        roomApi.inviteUsers(roomNum, inviteeIds);
    }

    /**
     * Sends the new live master to the server and unmutes that user's audio locally right away,
     * without waiting for the server reply.
     */
    public void updateRoomAttrs(final String roomNum, String masterUid) {
        roomApi.updateRoomAttrs(roomNum, masterUid);
        videoRoom.unmuteRemoteAudio(masterUid);
    }

    /**
     * Starts sharing and stops the local room, then tells the server the user quit. The server
     * call comes last and its result is not reported.
     */
    public void quitRoom(String roomNum) {
        videoRoom.startShare();
        videoRoom.stopRoom();
        roomApi.quitRoom(roomNum);
    }

    public void leaveRoomView() {
        videoRoom.hangUp();
    }

    public void setRoomCallback(RoomMemberManager.MemberListCallback callback) {
        videoRoom.fetchMemberList(callback);
    }
}
