/*
 * Keeps one process-wide controller for a live video meeting built on the Tencent iLive and IM
 * SDKs. bindGroup stores the meeting, registers the group listeners and logs in, and join then
 * creates the room as creator or joins it as guest. The SDK callbacks feed a shared state of room
 * id, joined flag and member list. Group and one-to-one commands carry role changes, camera and
 * mute requests, and join and leave notices between members. Results go to the UI as events on the
 * bus's main thread. Once a room is entered, a four-second timer sends a heartbeat and reports
 * link quality.
 */
package com.galvonex.meeting.video.live;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.ConfigUtils;
import com.tencent.TIMConnListener;
import com.tencent.TIMElem;
import com.tencent.TIMGroupEventListener;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUserProfile;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveMemStatusLisenter;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;
import com.tencent.timint.TIMIntManager;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.event.TencentMsgEvent;
import com.galvonex.meeting.video.event.TencentRoomEvent;
import com.galvonex.meeting.video.event.TencentSignalEvent;
import com.galvonex.utils.SoundPlayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RoomController {

    private static final String TAG = RoomController.class.getSimpleName();
    private static volatile RoomController instance;

    /**
     * Meeting bound by bindGroup; most command helpers read creatorUid or liveMasterUid from it,
     * so bindGroup must run before them.
     */
    private XVideoGroup videoGroup;
    private boolean loggedIn;
    /**
     * Camera index passed to switchCamera; createRoom2 resets it to 0 and switchCamera2 toggles it
     * between 0 and 1.
     */
    private int cameraIndex = 0;
    private boolean roomJoined;
    private int roomId;
    private Timer mTimer;
    /**
     * Ids of members seen in the room; a Vector because SDK callbacks, the timer and UI calls all
     * reach it, and addMember keeps each id at most once.
     */
    private Vector<String> joinedMembers = new Vector<>();
    private boolean isCreator;
    private String userId = "";
    /**
     * User signature of the last successful login; realLogin skips logging in again when the same
     * user and signature are still active.
     */
    private String lastUsrSig = "";
    private boolean flagPending = false;

    /**
     * Group tips add or remove the acting user through the same join and quit paths as commands
     * 2052 and 2053.
     */
    private TIMGroupEventListener groupEventListener = new TIMGroupEventListener() {
        @Override
        public void onGroupTipsEvent(TIMGroupTipsElem elem) {
            if (TIMGroupTipsType.Join == elem.getTipsType()) {
                onMemberJoin(elem.getOpUser());
            } else if (TIMGroupTipsType.Quit == elem.getTipsType()) {
                onMemberQuit(elem.getOpUser());
            }
        }
    };

    /**
     * Only non-creators react, and only to a group-deleted system element for the current room id:
     * they leave the meeting and post room event 0. Only the first element of each message is
     * inspected, and false is returned on every path.
     */
    private TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            if (list == null || list.isEmpty()) {
                return false;
            }

            for (TIMMessage msg : list) {
                TIMElem elem = msg.getElement(0);
                if (elem != null && elem instanceof TIMGroupSystemElem) {
                    TIMGroupSystemElem sys = (TIMGroupSystemElem) elem;
                    if (!isCreator && TextUtils.equals(sys.getGroupId(), String.valueOf(roomId))) {
                        if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == sys.getSubtype()) {
                            leaveMeeting();
                            BusProvider.getBus().postToMainThread(new TencentRoomEvent(0, null));
                            return false;
                        }
                    }
                }
            }
            return false;
        }
    };

    private ILVLiveConfig.ILVLiveMsgListener liveMsgListener = new ILVLiveConfig.ILVLiveMsgListener() {
        @Override
        public void onNewOtherMsg(TIMMessage timMessage) {
        }

        @Override
        public void onNewTextMsg(ILVText ilvText, String sender, TIMUserProfile timUserProfile) {
            //群消息 接收到文本消息
            if (String.valueOf(roomId).equals(ilvText.getDestId())) {
                try {
                    BusProvider.getBus().postToMainThread(new TencentMsgEvent(0, ConfigUtils.getGson().fromJson(ilvText.getText(), TencentMsgEvent.LiveTextMsg.class)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onNewCustomMsg(final ILVCustomCmd cmd, String sender, TIMUserProfile profile) {
            //自定义的指令消息，有新的指令发送过来时的回调
            TencentMsgEvent.LiveCmdParam liveCmdParam = null;
            // Group commands carry a JSON parameter; one-to-one commands from sendCmd carry the
            // bare room id string, which fails this parse and leaves liveCmdParam null.
            try {
                liveCmdParam = new Gson().fromJson(cmd.getParam(), TencentMsgEvent.LiveCmdParam.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A command counts for this room if its parsed roomId matches, or if the raw parameter
            // equals the room id string, which is how sendCmd commands match.
            if((liveCmdParam != null && roomId == liveCmdParam.roomId)
                    || String.valueOf(roomId).equals(cmd.getParam())){
                switch (cmd.getCmd()) {
                    case 1790: // live master transferred
                        // The named new master upgrades to LiveMaster; otherwise the current
                        // master, as recorded in videoGroup, steps down to LiveGuest, and everyone
                        // else only forwards the event.
                        if(liveCmdParam != null) {
                            if (CurrentUser.get().isCurrentMe(liveCmdParam.liveMasterUid)) {
                                sendRoleChange("LiveMaster");
                            } else if (CurrentUser.get().isCurrentMe(videoGroup.liveMasterUid)) {
                                sendRoleChange("LiveGuest");
                            }
                        }
                        BusProvider.getBus().postToMainThread(new TencentMsgEvent(1, new TencentMsgEvent.LiveCmdMsg(cmd.getCmd(), sender, liveCmdParam)));
                        break;
                    case 2052: // member joined
                        onMemberJoin(sender);
                        break;
                    case 2053: // member quit
                        onMemberQuit(sender);
                        break;
                    case 2054:
                        // Answers with 2055 sent one-to-one to the creator.
                        sendCmd(2055, videoGroup.creatorUid);
                        break;
                    case 1797: // asked to close the camera
                        closeCamera();
                        break;
                    case 2051:
                    case 1795:
                    case 1791:
                    case 1799:
                    case 1798:
                    case 2050:
                        BusProvider.getBus().postToMainThread(new TencentMsgEvent(1, new TencentMsgEvent.LiveCmdMsg(cmd.getCmd(), sender, liveCmdParam)));
                        break;
                    case 1794:
                        BusProvider.getBus().postToMainThread(new TencentMsgEvent(1, new TencentMsgEvent.LiveCmdMsg(cmd.getCmd(), sender, liveCmdParam)));
                        break;
                    case 2049:
                        BusProvider.getBus().postToMainThread(new TencentMsgEvent(1, new TencentMsgEvent.LiveCmdMsg(cmd.getCmd(), sender, liveCmdParam)));
                        break;
                    default:
                        break;
                }
            }

        }
    };

    private ILiveCallBack loginCallBack = new ILiveCallBack() {
        @Override
        public void onSuccess(Object o) {
            onLoginSuccess();
        }

        @Override
        public void onError(String module, int errCode, String errMsg) {
            if (shouldRetry(errCode)) {
                onLoginSuccess();
            } else {
                BusProvider.getBus().postToMainThread(new TencentSignalEvent(102, errCode));
            }
        }
    };

    /**
     * Runs after every field initializer, including mUiHandler below, so initApiAsync can post to
     * the main looper here.
     */
    private RoomController() {
        initApiAsync();
        SoundPlayer.getInstance().loadSounds();
    }

    private ILiveRoomOption.onRoomDisconnectListener roomDisconnectListener = new ILiveRoomOption.onRoomDisconnectListener() {
        @Override
        public void onRoomDisconnect(int errCode, String errMsg) {
            Log.d("NO_VIDEO", "onRoomDisconnect: errCode=" + errCode + ";errMsg=" + errMsg);
            BusProvider.getBus().postToMainThread(new TencentRoomEvent(1, null));
        }
    };

    /**
     * Each member id in an endpoint update is handled on its own; false is returned for every
     * update.
     */
    private ILiveMemStatusLisenter memStatusListener = new ILiveMemStatusLisenter() {
        @Override
        public boolean onEndpointsUpdateInfo(int type, String[] members) {
            for (String member : members) {
                onMemberStatus(type, member);
            }
            return false;
        }
    };

    private void onMemberStatus(int event, final String member) {
        switch (event) {
            // Type 3 posts room event 8, and when the member is this user it also applies the
            // beauty filter, which enableBeauty2 does only once the room is joined.
            case 3:
                Log.d("NO_VIDEO", "onVideoMemberStatus: " + member);
                BusProvider.getBus().postToMainThread(new TencentRoomEvent(8, member));
                if (userId.equals(member)) {
                    enableBeauty2();
                }
                break;
            // Type 4, logged as the no-camera-video change, posts room event 9; other types are
            // ignored.
            case 4:
                Log.d("NO_VIDEO", "onVideoMemberStatus: TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO");
                BusProvider.getBus().postToMainThread(new TencentRoomEvent(9, member));
                break;
        }
    }

    /**
     * Clears the member list before entering, then sends command 1793 with the live master
     * parameters as soon as the join is requested, without waiting for joinRoomCallBack.
     */
    private void joinRoom2(int roomId, String creator) {
        joinedMembers.clear();
        ILVLiveManager.getInstance().joinRoom(roomId, LiveRoomHelper.createGuestRoomOption(creator, memStatusListener, roomDisconnectListener), joinRoomCallBack);
        LiveRoomHelper.sendGroupCommand(1793, LiveRoomHelper.buildLiveMasterParams(this.roomId, videoGroup.liveMasterUid));
    }

    /**
     * The parameter is the room id as a string, which the receiver's onNewCustomMsg matches
     * against its own room id.
     */
    private void sendCmd(final int cmd, String uid) {
        LiveRoomHelper.sendC2CCommand(cmd, uid, String.valueOf(roomId));
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void postMemberList() {
        BusProvider.getBus().postToMainThread(new TencentRoomEvent(5, joinedMembers));
    }

    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Creators do nothing; a guest is lowered back to guest through LiveRoomHelper, which is also
     * how a received 1797 is handled.
     */
    public void closeCamera() {
        if (isCreator) {
            //do nothing
        } else {
            LiveRoomHelper.downToGuest();
        }
    }

    private void notifyLiveEnd() {
        LiveRoomHelper.stopPushStream2();
    }

    /**
     * Double-checked locking on the volatile field builds one instance. While the settings flag is
     * unset, an existing instance is dropped and the flag set, so that first call builds a new
     * one.
     */
    public static RoomController getInstance() {
        if (!AppSettings.isInitLiveSdkFromOldVersion()) {
            instance = null;
            AppSettings.setInitLiveSdkFromOldVersion(true);
        }
        if (instance == null) {
            synchronized (RoomController.class) {
                if (instance == null) {
                    instance = new RoomController();
                }
            }
        }
        return instance;
    }

    private void initLiveApi() {
        Log.d("NO_VIDEO", "run: initApi");
        ILVLiveConfig config = new ILVLiveConfig();
        config.setLiveMsgListener(liveMsgListener);
        ILVLiveManager.getInstance().init(config);
    }

    /**
     * Records the signature used so a later realLogin with the same user and signature can skip
     * the SDK login, then posts signal event 101.
     */
    private void onLoginSuccess() {
        loggedIn = true;
        lastUsrSig = videoGroup.usrSig;
        BusProvider.getBus().postToMainThread(new TencentSignalEvent(101, null));
    }

    /**
     * Three cases: the SDK is already logged in as this user with the remembered signature, so 101
     * is posted at once; nobody or this user is logged in, so signal 103 is posted and login runs
     * on the main looper; otherwise another user is logged in and is logged out first.
     */
    private void realLogin() {

        if (userId.equals(ILiveLoginManager.getInstance().getMyUserId())
                && videoGroup.usrSig.equalsIgnoreCase(lastUsrSig)) {
            Log.d("NO_VIDEO", "realLogin: login");
            loggedIn = true;
            BusProvider.getBus().postToMainThread(new TencentSignalEvent(101, null));
        } else if (TextUtils.isEmpty(ILiveLoginManager.getInstance().getMyUserId()) || userId.equals(ILiveLoginManager.getInstance().getMyUserId())) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().postToMainThread(new TencentSignalEvent(103, null));
                    ILiveLoginManager.getInstance().iLiveLogin(userId, videoGroup.usrSig, loginCallBack);
                }
            });
            Log.d("NO_VIDEO", "realLogin: go to login");
        } else {
            Log.d("NO_VIDEO", "realLogin: logout and login");
            logoutThenLogin();
        }
    }

    private void logoutThenLogin() {
        // Login is attempted after logout both on success and on error, so a failed logout still
        // leads to a login for the bound user.
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object o) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().postToMainThread(new TencentSignalEvent(103, null));
                        ILiveLoginManager.getInstance().iLiveLogin(userId, videoGroup.usrSig, loginCallBack);
                    }
                });
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getBus().postToMainThread(new TencentSignalEvent(103, null));
                        ILiveLoginManager.getInstance().iLiveLogin(userId, videoGroup.usrSig, loginCallBack);
                    }
                });
            }
        });
    }

    private ILiveCallBack joinRoomCallBack = new ILiveCallBack() {
        @Override
        public void onSuccess(Object o) {
            Log.d("NO_VIDEO", "onSuccess: join room success");
            onJoinRoomSuccess();
        }

        @Override
        public void onError(String module, int errCode, String errMsg) {
            Log.d("NO_VIDEO", "onError: join room errorerrCode=" + errCode + ";errMsg=" + errMsg);
            if (shouldRetry(errCode)) {
                Log.d("NO_VIDEO", "onError: want id=" + roomId + ";entered id="+ILiveRoomManager.getInstance().getRoomId());
                onJoinRoomSuccess();
            } else {
                // On error 8002 the remembered signature is cleared, so the next realLogin cannot
                // take the already-logged-in shortcut and logs in again.
                if (errCode == 8002) {
                    lastUsrSig = "";
                }
                BusProvider.getBus().postToMainThread(new TencentRoomEvent(102, errCode));
            }
        }
    };

    /**
     * Marks the room joined, publishes the current member list, starts the heartbeat timer, posts
     * room event 101, announces this user with group command 2052 and watches the IM connection.
     */
    private void onJoinRoomSuccess() {
        roomJoined = true;
        postMemberList();
        startTimer();
        BusProvider.getBus().postToMainThread(new TencentRoomEvent(101, null));
        LiveRoomHelper.sendGroupCommand(2052, LiveRoomHelper.buildRoomIdJson(roomId));
        registerConnListener();
    }

    private void registerConnListener() {
        TIMIntManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected: ");
                // On reconnect, room event 5 is posted with a null member list.
                BusProvider.getBus().postToMainThread(new TencentRoomEvent(5, null));
            }

            @Override
            public void onDisconnected(int i, String s) {
                Log.d(TAG, "onDisconnected: ");
            }

            @Override
            public void onWifiNeedAuth(String s) {
                Log.d(TAG, "onWifiNeedAuth: ");
            }
        });
    }

    private void notifyLeave() {
        LiveRoomHelper.sendGroupCommand(2053, LiveRoomHelper.buildRoomIdJson(roomId));
    }

    /**
     * Does nothing unless the SDK reports an entered room. A successful quit clears the joined
     * flag, stops the timer and posts room event 4; a failed quit only stops the timer.
     */
    private void quitRoom2() {
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("NO_VIDEO", "onSuccess: quitRoom");
                    roomJoined = false;
                    stopTimer();
                    BusProvider.getBus().postToMainThread(new TencentRoomEvent(4, o));
                }

                @Override
                public void onError(String s, int i, String s1) {
                    Log.d("NO_VIDEO", "onError: quitRoom");
                    stopTimer();
                }
            });
        }
    }

    /**
     * Posted to the main looper by the timer. The creator's send loss rate or a guest's receive
     * loss rate is compared with 2000: above it posts signal 4, otherwise signal 3; with no
     * quality data nothing is posted.
     */
    @MainThread
    private void reportQuality() {
        ILiveQualityData data = ILiveRoomManager.getInstance().getQualityData();
        if (data != null) {
            // the sender's loss rate for the creator, the receiver's for everyone else
            if ((isCreator ? data.getSendLossRate() : data.getRecvLossRate()) > 2000) {
                BusProvider.getBus().postToMainThread(new TencentSignalEvent(4, null));
            } else {
                BusProvider.getBus().postToMainThread(new TencentSignalEvent(3, null));
            }
        }
    }

    /**
     * The creator side: resets the camera index and member list, then creates the room with host
     * options, sharing joinRoomCallBack with the guest path.
     */
    private void createRoom2(int roomId) {
        cameraIndex = 0;
        joinedMembers.clear();
        ILVLiveManager.getInstance().createRoom(roomId, LiveRoomHelper.createHostRoomOption(memStatusListener, roomDisconnectListener), joinRoomCallBack);
    }

    private boolean shouldRetry(int code) {
        return false;
    }

    /**
     * Cancels any earlier timer first, so only one heartbeat runs. The first tick comes 4000 ms
     * after start, then every 4000 ms on the timer thread; heartbeat failures are printed so later
     * ticks still run.
     */
    private void startTimer() {
        stopTimer();
        LiveRoomHelper.resetVideoStatus();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    LiveRoomHelper.sendHeartbeat(videoGroup.yzjRoomId, roomId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportQuality();
                    }
                });
            }
        }, 4000, 4000);
    }

    /**
     * Tells the creator with command 2059 before asking LiveRoomHelper for the new role.
     */
    private void sendRoleChange(String upgradeID) {
        sendCmd(2059, videoGroup.creatorUid);
        LiveRoomHelper.upgradeToVideoMember(upgradeID);
    }

    /**
     * Duplicates are ignored. When the joining id is this user, the whole member list is posted as
     * well, then room event 6 names the member.
     */
    private void onMemberJoin(String sender) {
        // handle member join event
        if (!isMember(sender)) {
            addMember(sender);
            if (userId.equals(sender)) {
                postMemberList();
            }
            BusProvider.getBus().postToMainThread(new TencentRoomEvent(6, sender));
        }
    }

    /**
     * Posts room event 7 only for an id that was in the list.
     */
    private void onMemberQuit(String sender) {
        // handle member quit event
        if (isMember(sender)) {
            removeMember(sender);
            BusProvider.getBus().postToMainThread(new TencentRoomEvent(7, sender));
        }
    }

    private void removeMember(String sender) {
        joinedMembers.remove(sender);
    }

    private void addMember(String sender) {
        if (!joinedMembers.contains(sender)) {
            joinedMembers.add(sender);
        }
    }

    /**
     * Wraps the text with the level, this user's id and name into the JSON that onNewTextMsg
     * parses, and sends it to the current IM group; on success the same message is posted locally
     * as event 0.
     */
    public void sendTextMsg(final int lev, final String text) {
        final TencentMsgEvent.LiveTextMsg textMsg = new TencentMsgEvent.LiveTextMsg(lev, userId, CurrentUser.get().name, text);
        ILVText msg = new ILVText(ILVText.ILVTextType.eGroupMsg, ILiveRoomManager.getInstance().getIMGroupId(), "");
        msg.setText(textMsg.toJson());
        LiveRoomHelper.sendTextMessage(msg, new ILiveCallBack() {
            @Override
            public void onSuccess(Object o) {
                try {
                    BusProvider.getBus().postToMainThread(new TencentMsgEvent(0, textMsg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s, int i, String s1) {

            }
        });
    }

    public void setVideoView(AVRootView videoView) {
        ILVLiveManager.getInstance().setAvVideoView(videoView);
    }

    public void notifyScreenStop() {
        sendCmd(1799, videoGroup.creatorUid);
    }

    public void notifyRemoteVideoOn() {
        sendCmd(1791, videoGroup.creatorUid);

    }

    public void enableBeauty2() {
        if(roomJoined) {
            ILiveRoomManager.getInstance().enableBeauty(3.0f);
            ILiveRoomManager.getInstance().enableWhite(1.0f);
        }
    }

    public void notifyRoomUpdate() {
        LiveRoomHelper.startLivePush(videoGroup.yzjRoomId);
    }

    public void autoOpenCamera() {
        // Only a guest whose meeting asks for an automatic camera is switched, through
        // switchToGuest.
        if (!isCreator && videoGroup.autoCamera) {
            switchToGuest();
        }
    }

    public boolean isJoined() {
        return roomJoined;
    }

    /**
     * SDK initialisation always runs on the main looper, whatever thread asks for it.
     */
    public void initApiAsync() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                initLiveApi();
            }
        });
    }

    public void onPause2() {
        ILVLiveManager.getInstance().onPause();
    }

    public void onResume2() {
        ILVLiveManager.getInstance().onResume();
    }

    /**
     * Until logged in, this only starts realLogin and joins nothing. Once logged in it parses the
     * room id and posts room event 103 before creating or joining; a non-numeric id throws, is
     * printed, and nothing further happens.
     */
    public void join() {
        if (!loggedIn) {
            realLogin();
        } else {
            try {
                roomId = Integer.valueOf(videoGroup.TCRoomId);
                BusProvider.getBus().postToMainThread(new TencentRoomEvent(103, null));
                if (isCreator) {
                    createRoom2(roomId);
                } else {
                    joinRoom2(roomId, videoGroup.creatorUid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the room state after a failed login or join, or when the room screen lets go of it:
     * the heartbeat stops, an entered room is quit and the next bindGroup logs in afresh.
     */
    public void cleanUp() {
        stopTimer();
        quitRoom2();
        roomJoined = false;
        loggedIn = false;
    }

    public void notifyAudioOff() {
        LiveRoomHelper.sendGroupCommand(2050, LiveRoomHelper.buildRoomIdJson(roomId));
    }

    /**
     * Announces the leave with 2053 before quitting, while the group is still entered. A creator
     * stops the push stream; a guest sends 1794 with the live master parameters. The room is quit
     * in both cases.
     */
    public void leaveMeeting() {
        notifyLeave();
        if (isCreator) {
            notifyLiveEnd();
        } else {
            if(videoGroup != null) {
                LiveRoomHelper.sendGroupCommand(1794, LiveRoomHelper.buildLiveMasterParams(roomId, videoGroup.liveMasterUid));
            }
        }
        quitRoom2();
    }

    /**
     * Requests the LiveGuest role, which also sends 2059, then sends 1798 to the creator.
     */
    public void switchToGuest() {
        sendRoleChange("LiveGuest");
        sendCmd(1798, videoGroup.creatorUid);
    }

    public void switchCamera2() {
        if (roomJoined) {
            cameraIndex = cameraIndex == 0 ? 1 : 0;
            ILiveRoomManager.getInstance().switchCamera(cameraIndex);
        }
    }

    /**
     * Resets both login and join flags for the new meeting, works out whether this user is the
     * creator, registers the group tips and message listeners, then starts login. Calling it again
     * with another meeting forces a fresh login path.
     */
    public void bindGroup(XVideoGroup group) {
        videoGroup = group;
        userId = videoGroup.usrId;
        loggedIn = false;
        roomJoined = false;
        isCreator = CurrentUser.get().isCurrentMe(videoGroup.creatorUid);
        TIMManager.getInstance().setGroupEventListener(groupEventListener);
        TIMManager.getInstance().addMessageListener(messageListener);
        realLogin();
    }

    public void sendInvite(List<String> users) {
        LiveRoomHelper.sendGroupCommand(2051, LiveRoomHelper.buildInviteParams(roomId, users));
    }

    public void invite(List<String> users) {
        sendInvite(users);
    }

    /**
     * Replaces the whole member list with the given ids.
     */
    public void setMembers(List<String> creatorJoined) {
        joinedMembers.clear();
        joinedMembers.addAll(creatorJoined);
    }

    public boolean isMember(String id) {
        return joinedMembers.contains(id);
    }

    public void sendGroupText(String text) {
        sendTextMsg(0, text);
    }

    /**
     * For this user: the camera is closed, and a guest also switches to the guest role and then
     * reports 2060 to the creator. For anyone else, 1797 is sent to that user, whose
     * onNewCustomMsg closes their camera.
     */
    public void changeRole(String uid) {
        if (CurrentUser.get().isCurrentMe(uid)) {
            closeCamera();
            if (!isCreator) {
                LiveRoomHelper.setGuestRole(new ILiveCallBack<ILVChangeRoleRes>() {
                    @Override
                    public void onSuccess(ILVChangeRoleRes ilvChangeRoleRes) {
                        onRoleChanged(ilvChangeRoleRes);
                    }

                    @Override
                    public void onError(String s, int i, String s1) {

                    }

                    public void onRoleChanged(ILVChangeRoleRes info) {
                        sendCmd(2060, videoGroup.creatorUid);
                    }
                });
            }

        } else {
            sendCmd(1797, uid);
        }
    }

    public void notifyMuteSelf(String uid) {
        sendCmd(1795, uid);
    }

    /**
     * Only the creator may transfer. The local role changes follow the same rule as a received
     * 1790. The group is then told, and the same 1790 event is posted locally with this user as
     * sender and a parameter naming the new master.
     */
    public void transferMaster(String uid) {
        if (isCreator) {
            if (CurrentUser.get().isCurrentMe(uid)) {
                sendRoleChange("LiveMaster");
            } else if (CurrentUser.get().isCurrentMe(videoGroup.liveMasterUid)) {
                sendRoleChange("LiveGuest");
            }
            LiveRoomHelper.sendGroupCommand(1790, LiveRoomHelper.buildLiveMasterParams(roomId, uid));

            BusProvider.getBus().postToMainThread(new TencentMsgEvent(1
                    , new TencentMsgEvent.LiveCmdMsg(1790, videoGroup.usrId,
                    new TencentMsgEvent.LiveCmdParam(roomId, uid, 1))));
        }
    }
}
