/*
 * Keeps the member list of one video meeting room and turns the room's bus events into
 * RoomListener callbacks. After startRoom registers it with the otto bus, message, room and signal
 * events arrive as integer type codes and are mapped to RoomEvent or SignalEvent callbacks.
 * Members live in memberMap, keyed by user id. It is filled on a private HandlerThread from cached
 * contacts, and results are handed to the listener on the main thread. Ids missing from the cache
 * start an IO-thread contact sync, which then loops back into the join path. Most of the remaining
 * public methods forward to the RoomController singleton.
 */
package com.galvonex.meeting.video.control;

import android.os.Build;
import android.os.HandlerThread;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.UrlHelper;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.tencent.ilivesdk.view.AVRootView;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.common.notification.ContactHelper;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.event.TencentMsgEvent;
import com.galvonex.meeting.video.event.TencentMsgEvent.LiveCmdMsg;
import com.galvonex.meeting.video.event.TencentMsgEvent.LiveTextMsg;
import com.galvonex.meeting.video.event.TencentRoomEvent;
import com.galvonex.meeting.video.event.TencentSignalEvent;
import com.galvonex.meeting.video.live.RoomController;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.GroupRequest;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RoomMemberManager {
    /**
     * Receives every callback. The Rx paths call it on the main thread. The direct switch cases
     * call it on whichever thread posted the bus event.
     */
    private RoomListener listener;
    private XVideoGroup room;
    /**
     * Fixed at construction by comparing the current user with the room creator. Only the host
     * lists invitees, and only the host keeps invited members in the map, at status 0, after they
     * leave.
     */
    private boolean isHost;
    /**
     * Synchronized because syncThread and the main thread both write it. Insertion order decides
     * list order: userIds first, then inviteeIds in syncMembers, or the order applyMemberList
     * builds.
     */
    private Map<String, MeetingMember> memberMap;
    /**
     * Filled only by applyMemberList and never cleared. Join and leave events use it for their
     * invited flag, and the host uses it to keep leaving invitees at status 0.
     */
    private HashMap<String, MeetingMember> invitedMemberMap;
    /**
     * Its Looper runs member lookups off the main thread. Every path that checks isAlive stops
     * scheduling work once stopRoom has quit it.
     */
    private HandlerThread syncThread;
    private RoomController roomController;

    /**
     * The thread is started last, but bus events arrive only after startRoom registers this
     * object.
     */
    public RoomMemberManager(XVideoGroup videoGroup, RoomListener listener) {
        memberMap = Collections.synchronizedMap(new LinkedHashMap<>());
        invitedMemberMap = new HashMap<>();
        syncThread = new HandlerThread("PersonSyncThread");
        roomController = RoomController.getInstance();
        this.listener = listener;
        isHost = CurrentUser.get().isCurrentMe(videoGroup.creatorUid);
        room = videoGroup;
        syncThread.start();
    }

    /**
     * Attaches the member a command concerns, then forwards it. Depending on the code, the member
     * is looked up by the param's userId, the sender account, or room.usrId. If that lookup misses
     * because the member is not in memberMap yet, the command is dropped without a callback.
     * Listed codes without a lookup are forwarded with no key person, and unlisted codes are
     * ignored.
     */
    private void dispatchCmdMsg(TencentMsgEvent.LiveCmdMsg cmdMsg) {
        switch (cmdMsg.getCmd()) {
            case 1790:
                cmdMsg.setKeyPerson(memberMap.get(cmdMsg.getParam().userId));
                if (cmdMsg.getKeyPerson() != null) {
                    listener.onCmdMessage(cmdMsg);
                }
                break;
            case 1791:
            case 1799:
            case 2051:
                cmdMsg.setKeyPerson(memberMap.get(cmdMsg.getSendAccount()));
                if (cmdMsg.getKeyPerson() != null) {
                    listener.onCmdMessage(cmdMsg);
                }
                break;
            case 1794:
                listener.onCmdMessage(cmdMsg);
                break;
            case 1795:
                cmdMsg.setKeyPerson(memberMap.get(room.usrId));
                if (cmdMsg.getKeyPerson() != null) {
                    listener.onCmdMessage(cmdMsg);
                }
                break;
            case 1798:
                listener.onCmdMessage(cmdMsg);
                break;
            case 2049:
                listener.onCmdMessage(cmdMsg);
                break;
            case 2052:
            case 2053:
                listener.onCmdMessage(cmdMsg);
                break;
        }
    }

    private void registerEventBus() {
        BusProvider.register(this);
    }

    private void unregisterEventBus() {
        BusProvider.unregister(this);
    }

    private RoomListener getListener() {
        return listener;
    }

    /**
     * 同步群成员
     */
    private void syncMembers(final XVideoGroup videoGroup) {
        // Runs for the host, or for anyone whose group has at least one user id. fetchMemberList
        // always adds the current user, so groups coming from there pass this check.
        if (isHost || videoGroup.userIds != null && !videoGroup.userIds.isEmpty()) {
            if (syncThread.isAlive()) {
                // Rebuilds memberMap from scratch on syncThread and emits partial snapshots so a
                // long list can appear gradually.
                Observable.create(new ObservableOnSubscribe<ArrayList<MeetingMember>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ArrayList<MeetingMember>> emitter) throws Exception {
                        try {
                            int count = 0;
                            // Clearing first also drops entries added earlier by applyMemberList
                            // or by join events; they come back only if they are in the ids below.
                            memberMap.clear();
                            if (videoGroup.userIds != null) {
                                for (String id : videoGroup.userIds) {
                                    MeetingMember member = getOrCreateMember(id);
                                    if (member != null) {
                                        //在列表中，显示为正常状态
                                        member.status = 1;
                                        //每20人推送一次列表
                                        if (++count % 20 == 0) {
                                            emitter.onNext(new ArrayList<>(memberMap.values()));
                                        }
                                    } else {
                                        // An uncached id is left out of this list. The contact
                                        // sync started here reports that user later through a join
                                        // event.
                                        requestPersonInfo(id);
                                    }
                                }
                            }
                            // One counter spans both loops. With 15 cached users and 10 cached
                            // invitees, a snapshot is emitted at the 20th member (an invitee) and
                            // again at the end.
                            if (isHost && videoGroup.inviteeIds != null) {
                                //被邀请的成员
                                for (String id : videoGroup.inviteeIds) {
                                    MeetingMember member = getOrCreateMember(id);
                                    if (member != null) {
                                        //在邀请列表中，显示为等待状态
                                        member.status = 0;
                                        // Example: 45 cached users and no invitees give snapshots
                                        // of 20, 40 and then 45 members.
                                        if (++count % 20 == 0) {
                                            emitter.onNext(new ArrayList<>(memberMap.values()));
                                        }
                                    } else {
                                        requestPersonInfo(id);
                                    }
                                }
                            }
                            // The final snapshot is always sent, even when it is empty, so the
                            // listener also sees a list with no members.
                            emitter.onNext(new ArrayList<>(memberMap.values()));
                        } catch (Exception e) {
                            // A failure mid-build is only printed; earlier snapshots stand and
                            // onComplete still runs.
                            e.printStackTrace();
                        } finally {
                            emitter.onComplete();
                        }
                    }
                }).subscribeOn(AndroidSchedulers.from(syncThread.getLooper()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<MeetingMember>>() {
                            @Override
                            public void accept(ArrayList<MeetingMember> list) throws Exception {
                                notifyMembers(list);
                            }

                            public void notifyMembers(ArrayList<MeetingMember> list) throws Exception {
                                // Called on the main thread through observeOn, once for each
                                // snapshot.
                                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_MEMBER_LIST, list);
                            }
                        });
            }
        }
    }

    /**
     * Syncs external contacts on an IO thread, then on the main thread sends a join through
     * notifyUserJoin for each id the controller still counts as a member. If the sync throws,
     * onNext never runs and no joins are reported.
     */
    private void loadPersons(final List<String> ids) {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                try {
                    IntentHelper.syncExtContacts(ids);
                    emitter.onNext(ids);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        notifyJoinedUsers(strings);
                    }

                    public void notifyJoinedUsers(List<String> strings) throws Exception {
                        for (String id : strings) {
                            // Ids coming from requestPersonInfo carry ServerConfig.extSuffix, so
                            // this check and the join use the suffixed id.
                            if (roomController.isMember(id)) {
                                notifyUserJoin(id);
                            }
                        }
                    }
                });
    }

    /**
     * Resolves the member on syncThread and reports the join on the main thread.
     */
    private void notifyUserJoin(final String userId) {
        if (syncThread.isAlive()) {
            Observable.create(new ObservableOnSubscribe<MeetingMember>() {
                @Override
                public void subscribe(ObservableEmitter<MeetingMember> emitter) throws Exception {
                    try {
                        MeetingMember member = getOrCreateMember(userId);
                        if (member != null) {
                            // Status 1 marks a user who is in the room, overriding the 0 that the
                            // host gives invitees.
                            member.status = 1; //在列表中，显示为正常状态
                            emitter.onNext(member);
                        } else {
                            // No event is emitted here. A contact sync is queued, and once it
                            // finishes loadPersons calls back into this method.
                            requestPersonInfo(userId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(AndroidSchedulers.from(syncThread.getLooper())).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MeetingMember>() {
                        @Override
                        public void accept(MeetingMember member) throws Exception {
                            notifyJoined(member);
                        }

                        public void notifyJoined(MeetingMember member) throws Exception {
                            // Checked again on the main thread because the user may have left
                            // while the lookup ran. The third argument is true for users in
                            // invitedMemberMap.
                            if (roomController.isMember(userId)) {
                                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_USR_JOIN, member, invitedMemberMap.containsKey(member.account));
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the caller's thread and ignores ids that are not in memberMap.
     */
    private void notifyUserLeave(String userId) {
        if (memberMap.containsKey(userId)) {
            MeetingMember member;
            // For the host, an invited member stays in the list and goes back to status 0, the
            // waiting state. Everyone else is removed.
            if (isHost && invitedMemberMap.containsKey(userId)) {
                member = memberMap.get(userId);
                member.status = 0;
            } else {
                member = memberMap.remove(userId);
            }
            // The listener is not told when the current user leaves, but the map is still updated.
            if (!CurrentUser.get().isCurrentMe(userId))
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_USR_LEAVE, member, invitedMemberMap.containsKey(member.account));
        }
    }

    /**
     * Returns the existing entry, or builds one from the contact cache and stores it. It returns
     * null when neither has the user, and callers then either request the contact or skip the
     * user.
     */
    private MeetingMember getOrCreateMember(String userId) {
        MeetingMember member = memberMap.get(userId);
        if (member == null) {
            Person person = ContactHelper.getCachedUser(userId);
            if (person != null) {
                member = new MeetingMember(userId, person);
                memberMap.put(userId, member);
            }
        }
        return member;
    }

    /**
     * Sends a single id with ServerConfig.extSuffix appended through loadPersons.
     */
    private void requestPersonInfo(String userId) {
        loadPersons(new LinkedList<String>(Arrays.asList(userId + ServerConfig.extSuffix)));
    }

    /**
     * Unlike the join path, a user who is not cached simply produces no video event, and no
     * contact is requested.
     */
    private void notifyVideoState(final boolean videoOn, final String userId) {
        if (syncThread.isAlive()) {
            Observable.create(new ObservableOnSubscribe<MeetingMember>() {
                @Override
                public void subscribe(ObservableEmitter<MeetingMember> emitter) throws Exception {
                    try {
                        MeetingMember member = getOrCreateMember(userId);
                        if (member != null) {
                            emitter.onNext(member);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(AndroidSchedulers.from(syncThread.getLooper())).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MeetingMember>() {
                        @Override
                        public void accept(MeetingMember member) throws Exception {
                            notifyVideoChanged(member);
                        }

                        public void notifyVideoChanged(MeetingMember member) throws Exception {
                            getListener().onRoomEvent(videoOn ? RoomEvent.EVENT_ROOM_VIDEO_ON : RoomEvent.EVENT_ROOM_VIDEO_OFF, member);
                        }
                    });
        }
    }

    public void sendCmd(int cmd, String param) {
        roomController.sendTextMsg(cmd, param);
    }

    public void bindRootView(AVRootView rootView) {
        roomController.setVideoView(rootView);
    }

    /**
     * Asks the server for the room's current users, sends them to syncMembers, then calls the
     * callback. The callback may be null, as in room event 5.
     */
    public void fetchMemberList(final MemberListCallback callback) {
        GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/users/current"),
                new NetworkResponse2.RequestCallback() {
                    @Override
                    protected void onSuccess(Object rs) {
                        handleGroup((XVideoGroup) rs);
                    }

                    @Override
                    protected void onError(NetworkException nex) {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                        Logger.d(SystemUtils.getString2(R.string.get_member_list_error));
                    }

                    protected void handleGroup(XVideoGroup videoGroup) {
                        // Makes sure userIds exists and contains the current user.
                        if (videoGroup.userIds == null) {
                            videoGroup.userIds = new ArrayList<>();
                            videoGroup.userIds.add(CurrentUser.get().getUserId());
                        } else if (!videoGroup.userIds.contains(CurrentUser.get().getUserId())) {
                            videoGroup.userIds.add(CurrentUser.get().getUserId());
                        }
                        // Makes sure inviteeIds is non-null and leaves out the current user.
                        if (videoGroup.inviteeIds == null) {
                            videoGroup.inviteeIds = new ArrayList<>();
                        } else if (videoGroup.inviteeIds.contains(CurrentUser.get().getUserId())) {
                            videoGroup.inviteeIds.remove(CurrentUser.get().getUserId());
                        }
                        // Only schedules work on syncThread, so onGroupLoaded below may run before
                        // the first member snapshot arrives.
                        syncMembers(videoGroup);
                        if (callback != null) {
                            callback.onGroupLoaded(videoGroup);
                        }
                    }
                });
        // The room is identified by its yzjRoomId, sent as a request parameter.
        request.addParam("yzjRoomId", room.yzjRoomId);
        RequestManager.getInstance().executeAsync(request);
    }

    public String getCreatorUid() {
        return room.creatorUid;
    }

    public void openMic() {
        roomController.notifyRemoteVideoOn();
    }

    public void closeMic() {
        roomController.notifyAudioOff();
    }

    public void openCamera() {
        roomController.switchToGuest();
    }

    public void closeCamera() {
        roomController.closeCamera();
    }

    public void switchCamera() {
        roomController.switchCamera2();
    }

    public RoomController getRoomController() {
        return roomController;
    }

    /**
     * Registers first, so any bus event posted during or after bindGroup finds this subscriber.
     */
    public void startRoom() {
        registerEventBus();
        roomController.bindGroup(room);
    }

    /**
     * quitSafely, available from API 18, lets lookups already queued on syncThread finish. quit
     * drops pending messages. Controller cleanup is a separate step in releaseResources.
     */
    public void stopRoom() {
        unregisterEventBus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            syncThread.quitSafely();
        } else {
            syncThread.quit();
        }
    }

    public void releaseResources() {
        roomController.cleanUp();
    }

    /**
     * Loads the creator through the contact cache. The listener is called only when a person is
     * found.
     */
    public void loadCreatorInfo() {
        ContactHelper.loadUserCached(getCreatorUid(), new ContactHelper.ContactCallback() {
            @Override
            public void onUserLoaded(String userId, Person person) {
                if (person != null) {
                    MeetingMember member = new MeetingMember(userId, person);
                    getListener().onPersonLoaded(member);
                }
            }
        });
    }

    public void muteAllMembers() {
        roomController.onPause2();
    }

    public void unmuteAllMembers() {
        roomController.onResume2();
    }

    public void requestLoginSignal() {
        roomController.join();
    }

    public void startShare() {
        roomController.leaveMeeting();
    }

    public void stopShare() {
        roomController.notifyScreenStop();
    }

    public void hangUp() {
        roomController.leaveMeeting();
    }

    public void setMemberIds(List<String> userIds) {
        roomController.setMembers(userIds);
    }

    /**
     * With ids present and syncThread alive, collects the cached persons on syncThread and applies
     * them on the main thread. Uncached ids are skipped without a contact request.
     */
    public void loadMembers(final List<String> userIds) {
        if (userIds != null && !userIds.isEmpty() && syncThread.isAlive()) {
            Observable.create(new ObservableOnSubscribe<List<Person>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Person>> emitter) throws Exception {
                    try {
                        ArrayList<Person> persons = new ArrayList<>();
                        for (String id : userIds) {
                            Person person = ContactHelper.getCachedUser(id);
                            if (person != null)
                                persons.add(person);
                        }
                        emitter.onNext(persons);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        emitter.onComplete();
                    }
                }
            }).subscribeOn(AndroidSchedulers.from(syncThread.getLooper())).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Person>>() {
                        @Override
                        public void accept(List<Person> persons) throws Exception {
                            applyPersonList(persons);
                        }

                        public void applyPersonList(List<Person> persons) throws Exception {
                            applyMemberList(persons);
                        }
                    });
        } else {
            // If ids are null or empty, or the thread is gone, only the current user is added and
            // the list is published straight away on the caller's thread.
            memberMap.put(CurrentUser.get().getUserId(), new MeetingMember(CurrentUser.get().getUserId(), CurrentUser.get().getMe(), 1));
            getListener().onRoomEvent(RoomEvent.EVENT_ROOM_MEMBER_LIST, new ArrayList<>(memberMap.values()));
        }
    }

    /**
     * Merges persons into memberMap: the current user first, then persons not already in the old
     * map, then the old entries put back. Those old entries replace same-key values but keep their
     * position. Example: old {A, me}, persons [B, A] gives {me, B}; invitedMemberMap gains me and
     * B; restoring the old entries gives me, B, A, where "me" is the old value. Null or empty
     * input leaves both maps untouched but still publishes the list.
     */
    public void applyMemberList(List<Person> persons) {
        if (persons != null && !persons.isEmpty()) {
            LinkedHashMap<String, MeetingMember> oldList = new LinkedHashMap<>(memberMap);
            memberMap.clear();
            memberMap.put(CurrentUser.get().getUserId(), new MeetingMember(CurrentUser.get().getUserId(), CurrentUser.get().getMe(), 1));
            for (Person person :
                    persons) {
                if (!oldList.containsKey(person.wbUserId)) {
                    memberMap.put(person.wbUserId, new MeetingMember(person.wbUserId, person));
                }
            }
            // Everything added in this pass counts as invited, including the current user, which
            // later affects the invited flag and the host's leave handling.
            invitedMemberMap.putAll(memberMap);
            memberMap.putAll(oldList);
        }
        getListener().onRoomEvent(RoomEvent.EVENT_ROOM_MEMBER_LIST, new ArrayList<>(memberMap.values()));
    }

    /**
     * Type 0 carries a text message and type 1 a command; other types are ignored. The data is
     * cast without a check.
     */
    @com.squareup.otto.Subscribe
    public void onTencentMsgEvent(TencentMsgEvent tencentMsgEvent) {
        switch (tencentMsgEvent.getType()) {
            case 0:
                listener.onTextMessage((LiveTextMsg) tencentMsgEvent.getData());
                break;
            case 1:
                dispatchCmdMsg((LiveCmdMsg) tencentMsgEvent.getData());
                break;
        }
    }

    /**
     * Maps room type codes to RoomEvents. Codes 6 to 9 carry a user id as their data, and code 5
     * refetches the member list without a callback. Unlisted codes are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onTencentRoomEvent(TencentRoomEvent roomEvent) {
        switch (roomEvent.getType()) {
            case 0:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_DELETE);
                break;

            case 1:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_DISCONNECT);
                break;
            case 5:
                fetchMemberList(null);
                break;
            case 6:
                notifyUserJoin((String) roomEvent.getData());
                break;
            case 7:
                notifyUserLeave((String) roomEvent.getData());
                break;
            case 8:
                notifyVideoState(true, (String) roomEvent.getData());
                break;
            case 9:
                notifyVideoState(false, (String) roomEvent.getData());
                break;

            case 10:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_MASTER_DISCONNECT);
                break;
            case 11:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_MASTER_CONTINUE_CONNECT);
                break;
            case 101:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_JOIN_SUCCESS);
                break;
            case 102:
                // The controller is cleaned up before the failure is reported, and the raw event
                // data goes with it.
                RoomController.getInstance().cleanUp();
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_JOIN_FAILED, roomEvent.getData());
                break;
            case 103:
                getListener().onRoomEvent(RoomEvent.EVENT_ROOM_JOINING);
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onTencentSignalEvent(TencentSignalEvent signalEvent) {
        // Type 101 is login success. Types 102 and 103 report failure and logging-in, and 3 and 4
        // report network quality.
        switch (signalEvent.getType()) {
            case 101:
                // A non-host whose room already has inviteeIds hits the break, which leaves the
                // whole switch. In that case neither login success is reported nor join requested.
                if (!isHost) {
                    if (room.inviteeIds != null) {
                        break;
                    }
                    GroupRequest request = new GroupRequest(UrlHelper.buildUrl("openapi/client/v1/livestream/api/room/invitations"),
                            new NetworkResponse2.RequestCallback() {
                                @Override
                                protected void onSuccess(Object rs) {
                                    handleInvitations((XVideoGroup) rs);
                                }

                                @Override
                                protected void onError(NetworkException nex) {
                                    Logger.d(SystemUtils.getString2(R.string.get_member_list_error));
                                }

                                protected void handleInvitations(XVideoGroup videoGroup) {
                                    // Only a response with exactly one invitee leads to the single
                                    // view. room.inviteeIds is set only while it is still null, so
                                    // an existing list is kept.
                                    if (videoGroup.inviteeIds != null && videoGroup.inviteeIds.size() == 1) {//如果是视频单聊的回调，则添加邀请列表并且展示单聊页面
                                        if (room.inviteeIds == null) {//为空就直接设置，非空就保持和会议列表中一样的状态
                                            room.inviteeIds = videoGroup.inviteeIds;
                                        }
                                        getListener().onRoomEvent(RoomEvent.EVENT_VIEW_SINGLE_VIEW_SHOW);
                                    }
                                }
                            });
                    request.addParam("yzjRoomId", room.yzjRoomId);
                    RequestManager.getInstance().executeAsync(request);
                }
                // The invitation request is asynchronous, so login success and the join request go
                // out before its response arrives.
                getListener().onSignalEvent(SignalEvent.EVENT_LOGIN_SUCCESS);
                requestLoginSignal();
                break;
            case 102:
                // Cleans up the controller before reporting the login failure.
                RoomController.getInstance().cleanUp();
                getListener().onSignalEvent(SignalEvent.EVENT_LOGIN_FAILED);
                break;
            case 3:
                getListener().onSignalEvent(SignalEvent.EVENT_NET_OK);
                break;
            case 4:
                getListener().onSignalEvent(SignalEvent.EVENT_NET_POOR);
                break;
            case 103:
                getListener().onSignalEvent(SignalEvent.EVENT_LOGINING);
                break;
        }
    }

    public void openRemoteVideo(String identifier) {
        // The controller's invite takes a list, so the single identifier is wrapped in a
        // one-element list.
        roomController.invite(java.util.Collections.singletonList(identifier));
    }

    public void closeRemoteVideo(String identifier) {
        roomController.changeRole(identifier);
    }

    public void muteRemoteAudio(String identifier) {
        roomController.notifyMuteSelf(identifier);
    }

    public void unmuteRemoteAudio(String identifier) {
        roomController.transferMaster(identifier);
    }

    /**
     * Returns null for users that have not been resolved into memberMap yet.
     */
    public MeetingMember getMember(String identifier) {
        return memberMap.get(identifier);
    }

    /**
     * Signal states passed to onSignalEvent. In the code shown, no extra arguments are ever
     * attached.
     */
    public enum SignalEvent {
        EVENT_LOGIN_SUCCESS,
        EVENT_LOGIN_FAILED,
        EVENT_NET_OK,
        EVENT_NET_POOR,
        EVENT_LOGINING
    }

    /**
     * The payload depends on the event: MEMBER_LIST carries an ArrayList of MeetingMember,
     * USR_JOIN and USR_LEAVE carry the member plus the invited flag, VIDEO_ON and VIDEO_OFF carry
     * the member, and JOIN_FAILED carries the raw room event data. The other events carry nothing.
     */
    public enum RoomEvent {
        EVENT_ROOM_JOINING,
        EVENT_ROOM_JOIN_SUCCESS,
        EVENT_ROOM_JOIN_FAILED,
        EVENT_ROOM_DELETE,
        EVENT_ROOM_DISCONNECT,
        EVENT_ROOM_MEMBER_LIST,
        EVENT_ROOM_USR_LEAVE,
        EVENT_ROOM_USR_JOIN,
        EVENT_ROOM_VIDEO_ON,
        EVENT_ROOM_VIDEO_OFF,
        EVENT_VIEW_SINGLE_VIEW_SHOW,
        EVENT_ROOM_MASTER_DISCONNECT,
        EVENT_ROOM_MASTER_CONTINUE_CONNECT
    }

    /**
     * The text, command and signal callbacks run on the bus-posting thread. Member list, join and
     * video events from the Rx paths arrive on the main thread.
     */
    public interface RoomListener {
        void onTextMessage(LiveTextMsg textMsg);

        void onCmdMessage(LiveCmdMsg cmdMsg);

        void onPersonLoaded(MeetingMember creatorInfo);

        void onSignalEvent(SignalEvent eventType, Object... args);

        void onRoomEvent(RoomEvent eventType, Object... obj);
    }

    /**
     * onGroupLoaded receives the normalized group once member syncing has been scheduled.
     * onLoadFailed runs on a network error.
     */
    public interface MemberListCallback {
        void onGroupLoaded(XVideoGroup videoGroup);

        void onLoadFailed();
    }
}
