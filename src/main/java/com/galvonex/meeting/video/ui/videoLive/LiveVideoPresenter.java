/*
 * Drives one live video room screen. It reads the XVideoGroup passed in the activity intent,
 * builds a VideoGroupPresenter for the room connection and three view controllers, and routes
 * room, signalling, command and text events from the presenter to those controllers. Shared state
 * lives in videoGroup (master uid, room type, invitee ids) and in the masterCount and viewerCount
 * counters, which join, leave and member-list events change. Timed work runs through two handlers:
 * mHandler takes numbered delayed messages such as invite timeouts and empty-room checks, and
 * heartbeatHandler repeats the init-failed dialog once login or join retries run out. Horizontal
 * swipes seen by the root layout slide the top and bottom control groups out of view or back.
 * onReset needs live_root_view to be inflated already, since it binds every panel and the render
 * view to it.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogUtils;
import com.melvenix.android.dailog.MeetingLargeDialog;
import com.melvenix.android.ui.groupfile.BaseFileFragment;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.ui.activity.LiveDialogctivity;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.webview.KeyboardHeightAdjuster;
import com.galvonex.meeting.common.base.ReconnectCallback;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.bean.VideoStatus;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.call.InviteDialogs;
import com.galvonex.meeting.video.control.RoomMemberManager;
import com.galvonex.meeting.video.control.VideoGroupPresenter;
import com.galvonex.meeting.video.event.TencentMsgEvent;
import com.galvonex.meeting.video.view.InterceptRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoPresenter extends BaseFileFragment implements ReconnectCallback, VideoGroupPresenter.Listener, InterceptRelativeLayout.InterceptListener {
    /**
     * Pixels of mostly horizontal scroll, summed in scrollDeltaX, before a drag starts moving the
     * control groups.
     */
    private final int minSwipeDistance = 30;
    /**
     * Summed horizontal distance in pixels that a finished swipe must exceed to change
     * isLeftPanelOpen; shorter swipes snap the groups back.
     */
    private final int swipeThreshold = 150;
    /**
     * Set once in the constructor by comparing the current user with videoGroup.creatorUid. It
     * splits leave, retry, count and invite behaviour between the creator and a guest.
     */
    private boolean isCreator;
    private TencentLiveActivity activity;
    private XVideoGroup videoGroup;
    private LiveControlsController videoPanel;
    private TencentLiveViewController participantPanel;
    private VideoGroupPresenter roomManager;
    private LiveVideoManager statusPanel;
    /**
     * Both counters start at 1 and feed updateGuestCount. Join and leave events add to them, while
     * member-list events and command 2051 overwrite them or add to them.
     */
    private int masterCount = 1;
    private int viewerCount = 1;
    private boolean isSwipeEnabled;
    /**
     * Retry counters for join errors 8012/8052 and for login failures. Each allows three retries
     * and goes back to 0 on success.
     */
    private int roomJoinRetries = 0;
    private int loginRetries = 0;
    private boolean autoPlayEnabled = true;
    /**
     * Set by requestGuestConnect and consumed by the next command 1795, which then opens the
     * camera without the invite dialog.
     */
    private boolean guestConnectRequested = false;
    /**
     * Invite dialog shown by connectVideo; message 2003 dismisses it after 15 seconds.
     */
    private Dialog inviteDialog;
    private Dialog liveDialog;
    /**
     * Latest list from EVENT_ROOM_MEMBER_LIST. It stays null until the first such event, which is
     * why autoInviteGuests checks it.
     */
    private List<MeetingMember> memberList;
    private GestureDetector mGestureDetector;
    /**
     * Sum of onScroll distances since the last ACTION_UP; finishSwipe resets both deltas.
     */
    private float scrollDeltaX;
    /**
     * True while the top and bottom control groups are shown; they start out shown.
     */
    private boolean isLeftPanelOpen = true;
    /**
     * True once handleScrollDelta starts moving the groups in the current gesture;
     * onInterceptTouchEvent returns it to claim the touch stream.
     */
    private boolean isSwiping = false;
    private float scrollDeltaY;
    /**
     * Handles numbered delayed messages posted through getMainHandler. It uses the looper of the
     * thread that constructs this object, and returning false lets the plain Handler's own
     * handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted one second after EVENT_NET_POOR. EVENT_NET_OK removes it first, so a dip
                // shorter than a second never shows the tip.
                case 1001:
                    participantPanel.showNetTip(true);
                    break;
                case 1004:
                    videoPanel.scheduleHideIfShown(false);
                    participantPanel.updateDisconnectVideo(false);
                    break;
                case 1005:
                    videoPanel.animateRequestLayout(false);
                    break;

                // Sent one second after a successful room join.
                case 1007:
                    roomManager.closeMic();
                    break;
                // Installs a member callback that leaves the room when the loaded group has
                // exactly one invitee, or when loading fails.
                case 1008:
                    roomManager.setRoomCallback(new RoomMemberManager.MemberListCallback() {
                        @Override
                        public void onGroupLoaded(XVideoGroup group) {
                            if (videoGroup.inviteeIds.size() == 1) {
                                ToastUtils.showShortToast(activity, SystemUtils.getString2(R.string.quit_video_meeting));
                                exitRoom();
                            }
                        }

                        @Override
                        public void onLoadFailed() {
                            ToastUtils.showShortToast(activity, SystemUtils.getString2(R.string.quit_video_meeting));
                            exitRoom();
                        }
                    });
                    break;
                case 2002:
                    MeetingMember rejected = (MeetingMember) msg.obj;
                    updateVideoStatus(VideoStatus.STATUS_VIDEO_REJECT, rejected);
                    break;
                // Invite timeout from connectVideo; both dialog buttons remove it before it can
                // fire.
                case 2003:
                    if (inviteDialog != null) inviteDialog.dismiss();
                    break;
                // Scheduled by onReset for a creator whose group has a title. It leaves when the
                // video room still counts only one viewer after the wait.
                case 2004:
                    if (videoGroup.isVideoRoomType() && getViewerCount() == 1) {
                        showNoOneInRoomExit();
                    }
                    break;
                // A guest whose statusPanel reports video disabled leaves the room; the creator
                // stays.
                case 2005:
                    boolean isVideoEnabled = statusPanel.isVideoEnabled();
                    if (!isCreator && !isVideoEnabled) {
                        exitRoom();
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * Applies a join (+1) or leave (-1). viewerCount always moves; masterCount moves only when
     * countViewer is false, so a leave with countViewer false takes 3/3 to 2/2. In a video room, a
     * leave that leaves no visible masks and viewerCount at 1 starts the empty-room exit.
     */
    private void updateParticipantCount(int delta, boolean countViewer) {
        if (!countViewer) {
            masterCount += delta;
        }
        viewerCount += delta;
        videoPanel.updateGuestCount(masterCount, viewerCount);
        if (videoGroup.isVideoRoomType() && delta < 0 &&
                getOnlineCount() == 0 && viewerCount == 1) {
            // Posted with no delay so the exit runs after the current event finishes. The
            // condition is checked again in case a join arrives in between.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getOnlineCount() == 0 && viewerCount == 1) {
                        String msg = SystemUtils.getString2(R.string.meeting_no_body_in_room);
                        LiveDialogctivity.startDialog(activity, null, msg, SystemUtils.getString2(R.string.confirm));
                        roomManager.quitRoom(videoGroup.yzjRoomId);
                        activity.finish();
                    }
                }
            }, 0L);
        }
    }

    /**
     * Starts the dialog activity, optionally quits the server room, then finishes. Nothing happens
     * while liveDialog is showing.
     */
    private void showExitDialog(String msg, boolean needQuit) {
        if (liveDialog == null || !liveDialog.isShowing()) {
            LiveDialogctivity.startDialog(activity, SystemUtils.getString2(R.string.voicemeeting_tip), msg, SystemUtils.getString2(R.string.confirm));
            if (needQuit) {
                roomManager.quitRoom(videoGroup.yzjRoomId);
            }
            activity.finish();
        }
    }

    /**
     * Makes keyPerson the live master and posts a system text line (type 1) naming them. A null
     * keyPerson is ignored.
     */
    private void showMainScreen(MeetingMember keyPerson, int creator) {
        if (keyPerson != null) {
            setLiveMaster(keyPerson.account, creator);
            String msg = SystemUtils.getFormattedString(R.string.live_xx_take_main_screen, keyPerson.personDetail.name);
            onTextMsg(new TencentMsgEvent.LiveTextMsg(1, keyPerson.account, keyPerson.personDetail.name, msg));
        }
    }

    /**
     * Creates the room for the given people. It then records their wbUserId values in
     * videoGroup.inviteeIds, creating the list if needed, and moves the screen out of its initial
     * layout. notify goes straight to createRoom.
     */
    private void inviteMembers(String roomId, String title, List<Person> persons, boolean notify) {
        ArrayList<String> accountIds = new ArrayList<String>();
        for (Person p : persons) {
            accountIds.add(p.wbUserId);
        }
        roomManager.createRoom(roomId, title, accountIds, notify);
        roomManager.setMemberList(persons);
        videoGroup.title = statusPanel.getTitle();
        if (videoGroup.inviteeIds == null) {
            videoGroup.inviteeIds = new ArrayList<>();
        }
        // addAll keeps ids that are already in the list, so re-inviting someone adds a duplicate
        // entry.
        videoGroup.inviteeIds.addAll(accountIds);
        refreshLayout();
        TrackUtils.reportSimple("live_start_add_3");
    }

    /**
     * Sends a video on/off change to both panels and the guest mask. When the current live master
     * turns video off, the master role falls back to the creator. member must be non-null, because
     * its account is read.
     */
    private void onVideoStateChanged(boolean on, MeetingMember member) {
        statusPanel.onVideoStateChanged(on, member);
        participantPanel.onMemberVideoChanged(on, member);
        updateVideoStatus(on ? VideoStatus.STATUS_VIDEO_CONNECTED : VideoStatus.STATUS_VIDEO_CLOSED, member);
        if (!on && member.account.equals(videoGroup.liveMasterUid)) {
            syncMasterVideo();
        }
    }

    /**
     * Only the creator writes the room attributes. Every client then points the master view at
     * creatorUid and keeps the current videoSrcType.
     */
    private void syncMasterVideo() {
        if (isCreator) {
            roomManager.updateRoomAttrs(videoGroup.yzjRoomId, videoGroup.creatorUid);
        }
        setLiveMaster(videoGroup.creatorUid, videoGroup.videoSrcType);
    }

    private void exitRoom() {
        roomManager.quitRoom(videoGroup.yzjRoomId);
        activity.finish();
    }

    /**
     * Same exit path as showExitDialog with quitting, but with no title and no check of
     * liveDialog.
     */
    private void showNoOneInRoomExit() {
        LiveDialogctivity.startDialog(activity, null, SystemUtils.getString2(R.string.meeting_no_body_in_room), SystemUtils.getString2(R.string.confirm));
        roomManager.quitRoom(videoGroup.yzjRoomId);
        activity.finish();
    }

    /**
     * onScroll reports distance since the previous call as last position minus current, so a
     * finger moving right gives negative values.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The swipe decision is stored, and the superclass result is returned unchanged.
            isSwiping = handleScrollDelta(distanceX, distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * Reads the group from the intent extra "xvideogroup" and builds the presenter and the three
     * controllers around it, passing this as their listener. The intent must carry that extra,
     * because creatorUid is read right away.
     */
    public LiveVideoPresenter(TencentLiveActivity activity1) {
        activity = activity1;
        videoGroup = (XVideoGroup) activity.getIntent().getSerializableExtra("xvideogroup");
        isCreator = CurrentUser.get().isCurrentMe(videoGroup.creatorUid);
        // Guests can swipe from the start; the creator can swipe only after refreshLayout turns
        // swiping on.
        isSwipeEnabled = !isCreator;
        roomManager = new VideoGroupPresenter(videoGroup, LiveVideoPresenter.this);
        videoPanel = new LiveControlsController(activity, LiveVideoPresenter.this, videoGroup);
        participantPanel = new TencentLiveViewController(activity, LiveVideoPresenter.this, videoGroup);
        statusPanel = new LiveVideoManager(activity, LiveVideoPresenter.this, videoGroup);
        // The detector feeds gestureListener, which drives handleScrollDelta.
        mGestureDetector = new GestureDetector(activity, gestureListener);
    }

    /**
     * Leaves the initial layout: starts the master timer, hides the init view, lays the panel out
     * for the room type and turns swiping on for everyone. Guests in a video room also close their
     * camera.
     */
    private void refreshLayout() {
        videoPanel.showMasterTimer();
        statusPanel.hideInitLayout();
        participantPanel.refreshForRoomType();
        isSwipeEnabled = true;
        if (!isCreator && videoGroup.isVideoRoomType()) {
            roomManager.closeCamera();
        }
    }

    /**
     * Stores the master uid and source type on the shared group before the speaker view reads
     * them.
     */
    private void setLiveMaster(String masterId, int creator) {
        videoGroup.liveMasterUid = masterId;
        videoGroup.videoSrcType = creator;
        statusPanel.showSpeakerView(masterId, creator);
    }

    /**
     * With preview, the camera opens at once and the member shows as connecting. Otherwise an
     * invite dialog is shown with a 15 second timeout (message 2003). Its first button marks the
     * member rejected, its second opens the camera and marks the member connecting, and both
     * cancel the timeout.
     */
    private void connectVideo(final MeetingMember newMember, boolean preview) {
        if (preview) {
            roomManager.openCamera();
            updateVideoStatus(VideoStatus.STATUS_VIDEO_CONNECTING, newMember);
        } else {
            getMainHandler().sendEmptyMessageDelayed(2003, 15000);
            inviteDialog = InviteDialogs.createInviteDialog(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainHandler().removeMessages(2003);
                    updateVideoStatus(VideoStatus.STATUS_VIDEO_REJECT, newMember);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomManager.openCamera();
                    getMainHandler().removeMessages(2003);
                    updateVideoStatus(VideoStatus.STATUS_VIDEO_CONNECTING, newMember);
                }
            });
        }
    }

    /**
     * Pauses room video when the view becomes ready; onViewHidden resumes it.
     */
    @Override
    public void onViewReady() {
        roomManager.pauseVideo();
    }

    @Override
    public void onViewHidden() {
        roomManager.resumeVideo();
    }

    /**
     * Every status change goes to both the mask view and the participant list so the two stay in
     * step.
     */
    private void updateVideoStatus(VideoStatus videoStatus, MeetingMember member) {
        statusPanel.showGuestMaskView(videoStatus, member);
        participantPanel.onVideoStatusChanged(videoStatus, member);
    }

    @Override
    public void onTextMsg(TencentMsgEvent.LiveTextMsg msg) {
        participantPanel.addTextMessage(msg);
    }

    /**
     * Used for command 1791. It passes the member to the guest info view and to the request list.
     */
    private void removeVideoMember(MeetingMember member) {
        videoPanel.updateGuestInfo(member);
        participantPanel.onRequestAdded(member);
    }

    /**
     * Only the creator quits the server room before closing; a guest only closes its own screen.
     */
    @Override
    public void onReconnect() {
        if (isCreator) {
            roomManager.quitRoom(videoGroup.yzjRoomId);
        }
        activity.finish();
    }

    /**
     * Marks that this guest asked to connect, so the next command 1795 skips the invite dialog and
     * opens the camera directly.
     */
    protected void requestGuestConnect() {
        TrackUtils.reportSimple("live_guest_connect_video");
        guestConnectRequested = true;
        roomManager.closeCamera();
    }


    /**
     * Null or empty selections are ignored. Up to 50 people are invited without notification. With
     * 51 or more, a confirm dialog comes first and its choice is passed as notify. This path uses
     * TCRoomId as the room id.
     */
    private void inviteFromContacts(final List<Person> persons) {
        if (persons == null || persons.isEmpty()) return;
        if (persons.size() <= 50) {
            inviteMembers(videoGroup.TCRoomId, statusPanel.getTitle(), persons, false);
        } else {
            InviteDialogs.showInviteDialog(activity, new MeetingLargeDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean notInvite) {
                    inviteMembers(videoGroup.TCRoomId, statusPanel.getTitle(), persons, notInvite);
                }
            });
        }
    }

    protected void resumeCapture() {
        roomManager.switchCamera();
    }

    protected void pauseCapture() {
        roomManager.openMic();
    }

    protected void releaseRoom() {
        roomManager.sendZanMessage();
    }

    /**
     * Counts visible member masks in statusPanel; updateParticipantCount treats 0 here as an empty
     * room.
     */
    protected int getOnlineCount() {
        return statusPanel.getVisibleMaskCount();
    }

    /**
     * Starts the room connection. Results arrive later through onSignalEvent and onRoomEvent.
     */
    public void startRoom() {
        if (videoGroup != null) {
            roomManager.init();
            roomManager.loadCreatorInfo();
        }
    }

    /**
     * Runs only for the creator in a video room, and only once the member list and sub views exist
     * and there are at most three invitees. It marks members who are neither the current user nor
     * shown in the room as connecting. It stops at the first such member once participantPanel
     * counts three connected users.
     */
    protected void autoInviteGuests() {
        if (memberList == null || !statusPanel.isSubViewCreated() || !isCreator || !videoGroup.isVideoRoomType()) {
            return;
        }
        if (videoGroup.inviteeIds == null || videoGroup.inviteeIds.size() > 3) {
            return;
        }
        for (MeetingMember member : memberList) {
            if (!member.personDetail.id.equals(CurrentUser.get().id) && !isMemberInRoom(member.account)) {
                if (participantPanel.countConnectedUsers() < 3) {
                    updateVideoStatus(VideoStatus.STATUS_VIDEO_CONNECTING, member);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * A positive count replaces masterCount for the creator or viewerCount for a guest. Zero or
     * less keeps both counters and only refreshes the display.
     */
    private void syncParticipantCount(int userCount) {
        if (userCount > 0) {
            if (isCreator) {
                masterCount = userCount;
            } else {
                viewerCount = userCount;
            }
        }
        videoPanel.updateGuestCount(masterCount, viewerCount);
    }

    protected int getViewerCount() {
        return viewerCount;
    }

    protected int getMasterCount() {
        return masterCount;
    }

    /**
     * Re-inits the room presenter after a login or join failure and hides the loader. The callers
     * advance the retry counters.
     */
    protected void retryInit() {
        roomManager.init();
        statusPanel.showLoading(false);
    }

    /**
     * Both roles get a retry button that re-inits the room. Cancel makes the creator quit the
     * server room before finishing, while a guest only finishes.
     */
    protected void showInitFailedDialog() {
        if (isCreator) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.live_init_failed), SystemUtils.getString2(R.string.btn_dialog_cancel), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    roomManager.quitRoom(videoGroup.yzjRoomId);
                    activity.finish();
                }
            }, SystemUtils.getString2(R.string.btn_dialog_try), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    roomManager.init();
                }
            });
        } else {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.live_init_failed), SystemUtils.getString2(R.string.btn_dialog_cancel), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    activity.finish();
                }
            }, SystemUtils.getString2(R.string.btn_dialog_try), new DialogUtils.DialogClickListener() {
                @Override
                public void onButtonClick(View v) {
                    roomManager.init();
                }
            });
        }
    }


    /**
     * Cancel passes no listener. Confirming makes the creator quit the server room and finish; a
     * guest only finishes.
     */
    protected void showLeaveConfirm() {
        if (isCreator) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.live_master_close_tip), SystemUtils.getString2(R.string.btn_dialog_cancel), null,
                    SystemUtils.getString2(R.string.btn_dialog_ok), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            roomManager.quitRoom(videoGroup.yzjRoomId);
                            activity.finish();
                        }
                    });
        } else {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.live_guest_leave_tip), SystemUtils.getString2(R.string.btn_dialog_cancel), null,
                    SystemUtils.getString2(R.string.voicemeeting_leave), new DialogUtils.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            activity.finish();
                        }
                    });
        }
    }

    /**
     * Request code 1006 comes back through onActivityResult, which shows the share-success toast.
     */
    protected void shareRoom() {
        TrackUtils.reportSimple("live_master_share");
        IntentHelper.shareLiveMeeting(activity,
                SystemUtils.getString2(R.string.live_share_master_title),
                videoGroup.title, videoGroup.yzjRoomId,
                1006);
    }

    /**
     * An open participant panel is closed first. Otherwise the title bar toggles, and the
     * disconnect view is refreshed only when toggleTitleBar returns true.
     */
    protected void toggleLayout() {
        if (participantPanel.isPanelOpen()) {
            participantPanel.handleBackPressed();
        } else if (videoPanel.toggleTitleBar()) {
            participantPanel.refreshDisconnectVisibility();
        }
    }

    protected void switchCamera() {
        TrackUtils.reportSimple("live_switch_video");
        roomManager.leaveRoomView();
    }

    @Override
    public void onCmdMsg(TencentMsgEvent.LiveCmdMsg msg) {
        switch (msg.getCmd()) {
            // Main screen handover; the param is needed for the source type.
            case 1790:
                if (msg.getParam() != null) {
                    showMainScreen(msg.getKeyPerson(), msg.getParam().videoSrcType);
                }
                break;
            case 1791:
                removeVideoMember(msg.getKeyPerson());
                break;
            case 1794:
                if (msg.getParam() != null) {
                    // Focuses the creator view when the first rendered view has no identifier yet,
                    // or when it belongs to the sender.
                    if (statusPanel.getRootView().getViewByIndex(0).getIdentifier() == null
                            || msg.getSendAccount().equals(statusPanel.getRootView().getViewByIndex(0).getIdentifier())) {
                        statusPanel.focusCreatorView();
                    }
                    if (videoGroup.isVideoRoomType()) {
                        statusPanel.refreshMasks();
                    }
                }
                break;
            case 1795:
                // Preview is used in a video room or after this guest asked to connect. The
                // request flag is consumed either way.
                connectVideo(msg.getKeyPerson(), videoGroup.isVideoRoomType() || guestConnectRequested);
                guestConnectRequested = false;
                break;
            case 1798:
                if (videoGroup.isVideoRoomType()) {
                }
                break;
            case 1799:
                updateVideoStatus(VideoStatus.STATUS_VIDEO_REJECT, msg.getKeyPerson());
                break;
            // Kicked from the room: resources are released before leaving.
            case 2049:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_share_sdk_has_kick_out_of_room);
                roomManager.releaseResources();
                exitRoom();
                break;
            case 2051:
                // A creator in a non-video room ignores this command.
                if (!videoGroup.isVideoRoomType() && CurrentUser.get().isCurrentMe(videoGroup.creatorUid)) {
                    break;
                }
                // A guest with ids in the param adds them to masterCount and derives the room type
                // locally. For example, 3 plus 2 ids gives 5, so roomType 2; a total of 4 or fewer
                // gives 1.
                if (msg.getParam() != null && msg.getParam().userIds != null &&
                        !msg.getParam().userIds.isEmpty() && !isCreator) {
                    masterCount += msg.getParam().userIds.size();
                    videoGroup.roomType = masterCount > 4 ? 2 : 1;
                    break;
                }
                // Otherwise the type is recomputed from the reloaded group: invitees plus users
                // above 4 give type 2.
                roomManager.setRoomCallback(new RoomMemberManager.MemberListCallback() {
                    @Override
                    public void onGroupLoaded(XVideoGroup group) {
                        videoGroup.roomType = group.inviteeIds.size() + group.userIds.size() > 4 ? 2 : 1;
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoMsg(MeetingMember member) {
        videoPanel.showGuestRequest(member);
    }

    /**
     * Copies newGroup into the existing videoGroup object rather than replacing the reference held
     * by the controllers. A single invitee then raises the single-view event.
     */
    @Override
    public void onGroupUpdated(XVideoGroup newGroup) {
        videoGroup.copyFrom(newGroup);
        if (videoGroup.inviteeIds.size() == 1) {
            onRoomEvent(RoomMemberManager.RoomEvent.EVENT_VIEW_SINGLE_VIEW_SHOW);
        }
    }

    /**
     * Binds the intercept listener on the root view, then each panel. A creator whose group
     * already has a title skips the init layout, loads invitations and schedules empty-room check
     * 2004 at 35 seconds plus 2 seconds per invitee, for example 41 seconds with 3 invitees. It
     * then binds the master view and render target and tracks the soft keyboard, applying its
     * state 100 ms after each change.
     */
    @Override
    public void onReset() {
        InterceptRelativeLayout rootView = (InterceptRelativeLayout) activity.findViewById(R.id.live_root_view);
        rootView.setInterceptListener(this);
        videoPanel.bindViews();
        statusPanel.bindListeners();
        participantPanel.initViews();
        if (isCreator && !TextUtils.isEmpty(videoGroup.title)) {
            refreshLayout();
            roomManager.loadInvitations(videoGroup.yzjRoomId);
            if (videoGroup.inviteeIds != null) {
                getMainHandler().sendEmptyMessageDelayed(2004,
                        35000 + videoGroup.inviteeIds.size() * 2000);
            }
        }
        statusPanel.bindIdAndView2(videoGroup.liveMasterUid, videoGroup.videoSrcType);
        roomManager.bindRenderView(statusPanel.getRootView());
        KeyboardHeightAdjuster.attachWithListener(activity, new KeyboardHeightAdjuster.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(final boolean visible) {
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        participantPanel.setImmOn(visible);
                    }
                }, 100L);
            }
        });
    }


    /**
     * Allows at most three connected users. A fourth invite only shows a toast; otherwise remote
     * video is opened and the member is marked connecting.
     */
    protected void inviteMember(MeetingMember newMember) {
        if (participantPanel.countConnectedUsers() >= 3) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_invite_too_much);
        } else {
            roomManager.openRemoteVideo(newMember.account);
            updateVideoStatus(VideoStatus.STATUS_VIDEO_CONNECTING, newMember);
        }
    }

    protected void setMicEnabled(boolean enabled) {
        participantPanel.toggleRequestPanel(enabled);
    }

    protected void setCameraEnabled(boolean enabled) {
        participantPanel.toggleAllMemberPanel(enabled);
    }

    /**
     * Drops people already in memberList by matching wbUserId to account, removing them from the
     * caller's own list. It then invites the rest and appends their ids to inviteeIds. memberList
     * must be loaded when persons is non-empty, because the loop reads it.
     */
    private void addMembersToRoom(String roomId, List<Person> persons) {
        if (persons == null || persons.isEmpty()) return;
        List<Person> alreadyInRoom = new ArrayList<>();
        for (Person person : persons) {
            for (MeetingMember member : memberList) {
                if (person.wbUserId.equals(member.account)) {
                    alreadyInRoom.add(person);
                    break;
                }
            }
        }
        persons.removeAll(alreadyInRoom);
        ArrayList<String> accountIds = new ArrayList<>();
        for (Person p : persons) {
            accountIds.add(p.wbUserId);
        }
        // Read before inviting. For example, masterCount 3 with 2 new people gives 5, which
        // switches a video room to type 2 and registers the new ids as remote users.
        int masterAndOauthUserCount = getMasterCount();
        roomManager.inviteMembers(roomId, accountIds);
        roomManager.setMemberList(persons);
        if (videoGroup.inviteeIds == null) {
            videoGroup.inviteeIds = new ArrayList<>();
        }
        videoGroup.inviteeIds.addAll(accountIds);
        int userCount = masterAndOauthUserCount + persons.size();
        if (userCount > 4 && videoGroup.isVideoRoomType()) {
            videoGroup.roomType = 2;
            roomManager.setRemoteUsers(accountIds);
        }
        TrackUtils.reportSimple("live_add_person");
    }

    /**
     * Selection screens leave their result in SelectedPersonStore. Each branch reads it and then
     * calls clear, so a later result cannot pick up the same list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1004 invites picked people into the room.
            case 1004:
                List<Person> rechoosePerson = (List<Person>) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().clear();
                inviteFromContacts(rechoosePerson);
                break;
            // 1005 adds people to the running room.
            case 1005:

                List<Person> promotePerson = (List<Person>) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().clear();
                addMembersToRoom(videoGroup.yzjRoomId, promotePerson);

                break;
            // 1007 asks members to connect video.
            case 1007:
                List<MeetingMember> invitePerson = (List<MeetingMember>) SelectedPersonStore.getInstance().getObject();
                SelectedPersonStore.getInstance().clear();
                inviteSelected(invitePerson);
                break;
            case 1006:
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_share_succ);
                break;
            default:
                break;
        }
    }

    /**
     * Each member goes through inviteMember, so once three users are connected every further
     * member only gets a toast.
     */
    private void inviteSelected(List<MeetingMember> invitePerson) {
        if (invitePerson == null || invitePerson.isEmpty()) return;
        for (MeetingMember member : invitePerson) {
            inviteMember(member);
        }
    }

    /**
     * The participant panel gets the back press first; the leave dialog shows only if the panel
     * does not handle it.
     */
    @Override
    public void onBackPressed() {
        if (!participantPanel.handleBackPressed()) {
            showLeaveConfirm();
        }
    }

    /**
     * Tears down the panels and quits the server room for either role. It then drops all pending
     * mHandler messages, so delayed timeouts and checks do not reach the torn-down panels.
     */
    @Override
    public void onDestroyView() {
        videoPanel.onDestroyView();
        statusPanel.onDestroyView();
        participantPanel.onDestroyView();
        roomManager.quitRoom(videoGroup.yzjRoomId);
        getMainHandler().removeCallbacksAndMessages(null);
    }


    /**
     * The swipe is settled before the detector sees the event. Returning
     * isSwiping lets the root layout take the touch stream from its children once a horizontal
     * swipe is recognised. finishSwipe clears the flag, so the up event itself is not taken.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            participantPanel.checkKeyboardOverlap(ev.getY());
            finishSwipe();
        }
        mGestureDetector.onTouchEvent(ev);
        return isSwiping;
    }

    /**
     * Handles room life-cycle callbacks; data carries values specific to each event, read by
     * position.
     */
    @Override
    public void onRoomEvent(RoomMemberManager.RoomEvent event, Object... data) {
        switch (event) {
            case EVENT_ROOM_JOINING:
                statusPanel.showLoading(true);
                break;
            case EVENT_ROOM_JOIN_SUCCESS:
                Log.d("NO_VIDEO","EVENT_ROOM_JOIN_SUCCESS");
                // A success after retries reports how many retries were needed.
                if (roomJoinRetries > 0) {
                    TrackUtils.reportWithCount(isCreator ? "Creator_LaunchViceoConference_Times" : "Attendee_LaunchViceoConference_Times", roomJoinRetries);
                }
                statusPanel.showLoading(false);
                if (isCreator) {
                    statusPanel.bindIdAndView2(videoGroup.liveMasterUid, videoGroup.videoSrcType);
                }
                // The mic is closed one second after joining, through message 1007.
                mHandler.sendEmptyMessageDelayed(1007, 1000L);
                onTextMsg(new TencentMsgEvent.LiveTextMsg(0, videoGroup.usrId, SystemUtils.getString2(R.string.sys_live_helper), SystemUtils.getString2(isCreator ? R.string.sys_live_master_welcome : R.string.sys_live_guest_welcome)));
                roomJoinRetries = 0;
                if (!StringUtils2.isEmpty(videoGroup.invitationId)) {
                    if (CurrentUser.get().isCurrentMe(videoGroup.creatorUid)) {
                        roomManager.pushInvite(videoGroup.invitationId);
                    }
                }
                // Message 1 stops the init-failed dialog loop if it was running.
                heartbeatHandler.sendEmptyMessage(1);
                statusPanel.showOutOfRoom(videoGroup.videoStatus == 3);
                break;
            case EVENT_ROOM_JOIN_FAILED:
                if (data != null && data.length > 0) {
                    int errorCode = (Integer) data[0];
                    // Only errors 8012 and 8052 are retried, up to three times: the counter goes
                    // 1, 2, 3, and the fourth failure starts the repeating init-failed dialog
                    // through message 2. Any other error, or a missing error code, shows a toast,
                    // quits and finishes.
                    if (errorCode == 8012 || errorCode == 8052) {
                        if (roomJoinRetries < 3) {
                            roomJoinRetries++;
                            retryInit();
                        } else {
                            heartbeatHandler.sendEmptyMessage(2);
                            TrackUtils.reportSimple(isCreator ? "Creator_LaunchViceoConference_Failed" : "Attendee_LaunchViceoConference_Failed");
                        }
                        break;
                    }
                }
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_share_sdk_error_try_again);
                roomManager.quitRoom(videoGroup.yzjRoomId);
                activity.finish();
                break;
            case EVENT_ROOM_DELETE:
                exitWithMessage(SystemUtils.getString2(R.string.live_has_finish));
                break;
            case EVENT_ROOM_MASTER_DISCONNECT:
                statusPanel.showOutOfRoom(true);
                break;
            case EVENT_ROOM_MASTER_CONTINUE_CONNECT:
                statusPanel.showOutOfRoom(false);
                break;
            case EVENT_ROOM_DISCONNECT:
                exitWithMessage(SystemUtils.getString2(R.string.live_has_disconnect));
                break;
            case EVENT_ROOM_MEMBER_LIST:
                // data[0] is the full member list. Status 1 marks online members, whose accounts
                // go to the room controller.
                List<MeetingMember> members = (List<MeetingMember>) data[0];
                memberList = members;
                participantPanel.updateAllMembers(members);
                List<String> onlineIds = new ArrayList<>();
                for (MeetingMember member : members) {
                    if (member.status == 1) {
                        onlineIds.add(member.account);
                    }
                }
                roomManager.getVideoRoom().getRoomController().setMembers(onlineIds);
                // For the creator, viewerCount becomes the online count and syncParticipantCount
                // then sets masterCount to the total. For example, 5 members with 3 online give
                // masterCount 5 and viewerCount 3. For a guest, viewerCount becomes the total.
                if (isCreator) {
                    viewerCount = onlineIds.size();
                }
                syncParticipantCount(members.size());
                autoInviteGuests();
                break;
            // data[1] is passed through as the countViewer flag of updateParticipantCount.
            case EVENT_ROOM_USR_JOIN:
                participantPanel.onMemberJoin((MeetingMember) data[0], (boolean) data[1]);
                updateParticipantCount(1, (boolean) data[1]);
                break;
            case EVENT_ROOM_USR_LEAVE:
                participantPanel.onMemberLeave((MeetingMember) data[0], (boolean) data[1]);
                updateParticipantCount(-1, (boolean) data[1]);
                break;
            case EVENT_ROOM_VIDEO_ON:
                onVideoStateChanged(true, (MeetingMember) data[0]);
                break;
            case EVENT_ROOM_VIDEO_OFF:
                onVideoStateChanged(false, (MeetingMember) data[0]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSignalEvent(RoomMemberManager.SignalEvent event, Object... data) {
        switch (event) {
            case EVENT_LOGINING:
                statusPanel.showLoading(true);
                break;
            case EVENT_LOGIN_SUCCESS:
                // Mirrors the join path: three retries, then the repeating init-failed dialog.
                if (loginRetries > 0) {
                    TrackUtils.reportWithCount("LoginLiveSDK_Times", loginRetries);
                }
                statusPanel.showLoading(false);
                loginRetries = 0;
                heartbeatHandler.sendEmptyMessage(1);
                break;
            case EVENT_LOGIN_FAILED:
                if (loginRetries < 3) {
                    loginRetries++;
                    retryInit();
                } else {
                    heartbeatHandler.sendEmptyMessage(2);
                    TrackUtils.reportSimple("LoginLiveSDK_Failed");
                }
                break;
            case EVENT_NET_OK:
                getMainHandler().removeMessages(1001);
                participantPanel.showNetTip(false);
                break;
            // Each poor report queues another 1001; EVENT_NET_OK removes all of them at once.
            case EVENT_NET_POOR:
                getMainHandler().sendEmptyMessageDelayed(1001, 1000);
                break;
            default:
                break;

        }
    }

    /**
     * Same up handling as onInterceptTouchEvent, but it always consumes the event so the detector
     * keeps getting the stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (MotionEvent.ACTION_UP == ev.getAction()) {
            participantPanel.checkKeyboardOverlap(ev.getY());
            finishSwipe();
        }
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * Settles a swipe on ACTION_UP. A negative scrollDeltaX means the finger moved right: with the
     * groups shown, more than 150 px hides them and less snaps them back. A positive delta with
     * the groups hidden shows them beyond 150 px and hides them again otherwise. For example, -200
     * hides the groups and -100 restores them. A delta against the current state leaves the groups
     * alone, and the deltas are reset on every path.
     */
    private void finishSwipe() {
        if (!isSwipeEnabled || !isSwiping) {
            scrollDeltaX = 0;
            scrollDeltaY = 0;
            return;
        }
        if (scrollDeltaX < 0 && isLeftPanelOpen) {
            if (Math.abs(scrollDeltaX) > swipeThreshold) {
                videoPanel.hideTopGroup();
                participantPanel.hideBottomGroup();
                isLeftPanelOpen = false;
            } else {
                videoPanel.showTopGroup();
                participantPanel.showBottomGroup();
                isLeftPanelOpen = true;
            }
        } else if (scrollDeltaX > 0 && !isLeftPanelOpen) {
            if (Math.abs(scrollDeltaX) > swipeThreshold) {
                videoPanel.showTopGroup();
                participantPanel.showBottomGroup();
                isLeftPanelOpen = true;
            } else {
                videoPanel.hideTopGroup();
                participantPanel.hideBottomGroup();
                isLeftPanelOpen = false;
            }
        }
        scrollDeltaX = 0;
        scrollDeltaY = 0;
        isSwiping = false;
    }

    /**
     * Adds this step to the deltas. Once horizontal travel exceeds vertical travel and 30 px, and
     * the direction fits the current state, the groups follow the finger by -distanceX and true is
     * returned. For example, steps of -20 then -15 with dy 5: the first stays under 30, and the
     * second reaches -35 and starts moving. Otherwise the previous isSwiping is returned, so a
     * swipe already under way stays claimed.
     */
    private boolean handleScrollDelta(float distanceX, float distanceY) {
        if (!isSwipeEnabled) return false;
        scrollDeltaX += distanceX;
        scrollDeltaY += distanceY;
        if (Math.abs(scrollDeltaX) > Math.abs(scrollDeltaY) &&
                Math.abs(scrollDeltaX) > minSwipeDistance) {
            if ((isLeftPanelOpen && scrollDeltaX < 0) || (!isLeftPanelOpen && scrollDeltaX > 0)) {
                videoPanel.moveTopGroupBy(-1 * distanceX);
                participantPanel.moveBottomGroup(-1 * distanceX);
                return true;
            }
        }
        return isSwiping;
    }


    protected void sendRoomCommand(String account) {
        roomManager.closeRemoteVideo(account);
    }

    protected void notifyInvite(String invitationId) {
        roomManager.updateRoomAttrs(videoGroup.yzjRoomId, invitationId);
    }

    private void exitWithMessage(String message) {
        showExitDialog(message, false);
    }

    /**
     * A user counts as in the room when statusPanel shows a view for them.
     */
    public boolean isMemberInRoom(String user) {
        return statusPanel.isUserViewShown(user);
    }

    protected void muteUserInRoom(String account) {
        roomManager.muteRemoteAudio(account);
    }

    protected MeetingMember findMember(String user) {
        return roomManager.getUserVideo(user);
    }

    /**
     * Replaces inviteeIds with the loaded list and passes the same list to setMutedUsers.
     */
    @Override
    public void onInvitationsLoaded(ArrayList<String> invitations) {
        videoGroup.inviteeIds = invitations;
        roomManager.setMutedUsers(invitations);
    }

    /**
     * Public access to mHandler, so the numbered messages it handles can also be posted from
     * outside this class.
     */
    public Handler getMainHandler() {
        return mHandler;
    }

    // Shows the init-failed dialog once every three ticks until stopped by message 1
    @SuppressLint("HandlerLeak")
    private Handler heartbeatHandler = new Handler() {
        // Ticks since the dialog was last shown, wrapping at 3. Messages 1 and 2 do not reset it.
        private int count = 0;
        // When true, a tick does not queue the next one.
        private boolean done = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 clears done and queues a tick. A tick at count 0 shows the dialog and sets
            // done, so a run starting at count 0 takes two ticks: the dialog, then one more tick
            // that leaves count at 2. A run starting at count 2 shows the dialog on its second
            // tick instead.
            switch (msg.what) {
                case 0:
                    if (!done) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                    if (count == 0) {
                        showInitFailedDialog();
                        done = true;
                    }
                    count++;
                    if (count == 3) count = 0;
                    break;
                case 1:
                    done = true;
                    break;
                case 2:
                    done = false;
                    sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    /**
     * Passing true hides the render view and locks the controls; passing false shows it and
     * unlocks them.
     */
    public void setLocalVideoEnabled(boolean enabled) {
        statusPanel.setRenderVisible(!enabled);
        videoPanel.setControlsLocked(enabled);
    }
}
