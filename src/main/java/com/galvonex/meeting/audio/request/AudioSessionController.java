/*
 * Drives the audio meeting screen by turning bus events about the channel, login and membership
 * into calls on a ControllerView, and by turning user toggles into calls on the shared
 * AgoraManager singleton. init registers on the bus, logs in to or joins the voice group's
 * channel, and installs the StringUtils3 share listener; unInit undoes these and stops the
 * member-loading thread. Member details are loaded off the main thread into personsByAccount,
 * which is read and pruned on the main thread, and each list or status change reaches the view on
 * the main thread. The needsRejoin flag links a logout started here to the rejoin done when the
 * next login event arrives.
 */
package com.galvonex.meeting.audio.request;

import android.os.Build;
import android.os.HandlerThread;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.StringUtils3;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.squareup.otto.Subscribe;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.signal.AudioEvent;
import com.galvonex.meeting.audio.signal.AudioMessage;
import com.galvonex.meeting.audio.signal.AudioSignal;
import com.galvonex.meeting.audio.signal.AudioState;
import com.galvonex.meeting.audio.signal.InviteRequest;
import com.galvonex.meeting.common.member.MeetingMember;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 音频状态控制器
 *
 */
public class AudioSessionController {
    /**
     * Receives every UI update; the controller never reads state back from it, so all state lives
     * in AgoraManager and this controller.
     */
    public interface ControllerView {
        void showFreeSpeak(boolean on);

        void showHandUp(boolean flag);

        void onVolume(int volume);

        void showHostSpeak(boolean flag, boolean toast);

        void updateMemberList(List<MeetingMember> mMeetPersons, List<MicStatus> statusSet);

        void updateMemberStatus(MeetingMember person, MicStatus micStatus);

        void updateMemberStatusWithFlag(MeetingMember person, boolean flag, MicStatus micStatus);

        void onJoinResult(JoinResult result);

        void onRoomState(RoomState state, Object... args);

        void onShareState(ShareStatus status, Object... args);

        void onMediaListUpdated(List<AudioEvent.CountPayload> payloads);
    }

    public enum JoinResult {
        STATUS_JOIN_SUCCESS, STATUS_JOIN_FAILED
    }

    public enum RoomState {
        STATUS_OUTTIME_KICKED, STATUS_NETWORK_KICKED, STATUS_LOGOUT_KICKED, STATUS_CREATOR_CLOSED, STATUS_HOST_SPEAK, STATUS_FREE_SPEAK
    }

    public enum ShareStatus {
        STATUS_START_FAILED, STATUS_START_READY, STATUS_START_SUCCESS, STATUS_JOIN_FAILED, STATUS_STOP
    }

    /**
     * STATUS_UNKNOW is only sent with a removed member; getPersonStatus always yields one of the
     * other three.
     */
    public enum MicStatus {
        STATUS_UNKNOW, STATUS_SPEAK, STATUS_MUTE, STATUS_HANDUP
    }

    private XVoiceGroup voiceGroup;
    private ControllerView view;
    private AgoraManager audioManager;
    /**
     * Set when a login or logout must be followed by another joinChannelIfNeeded;
     * retryPendingLogin consumes it.
     */
    private boolean needsRejoin = false;
    /**
     * Account whose share was last announced by loadShareName; a share-finished broadcast is
     * honoured only when it comes from this account.
     */
    private String sharingAccount = "";
    /**
     * Filled by queryPerson when the creator's Person is looked up; stays empty until then and is
     * passed along with STATUS_CREATOR_CLOSED.
     */
    private String creatorName = "";
    // a concurrent map to retrieve simple audio person data easily
    /**
     * 全局audio 成员信息
     */
    private ConcurrentHashMap<String, MeetingMember> personsByAccount = new ConcurrentHashMap<String, MeetingMember>();
    // for async loading person data
    private HandlerThread personSyncThread = new HandlerThread("PersonSyncThread");

    /**
     * Starts the member-loading thread at once; a HandlerThread cannot be restarted, so once
     * unInit quits it, loadPerson and loadPersons do nothing for this instance. The view is not
     * called here.
     */
    public AudioSessionController(XVoiceGroup g, ControllerView v) {
        voiceGroup = g;
        view = v;
        audioManager = AgoraManager.getInstance();
        personSyncThread.start();
    }

    /**
     * Meeting type 2 maps to STATUS_HOST_SPEAK and any other value to STATUS_FREE_SPEAK. The
     * creator's hand-up and speak controls are left untouched; other users' are refreshed from
     * AgoraManager's on-stage and muted flags.
     */
    private void applyMeetingTarget(AudioSignal.MeetingTarget meet) {
        RoomState state = (2 == meet.getMeetingType()) ? RoomState.STATUS_HOST_SPEAK : RoomState.STATUS_FREE_SPEAK;
        getView().onRoomState(state);
        if (!isCreatorMe()) {
            getView().showHandUp(getAudioManager().isOnStage());
            getView().showHostSpeak(getAudioManager().isMuted(), true);
        }
    }

    @MainThread
    private void applyFlagPayload(AudioEvent.FlagPayload payload) {
        // Payloads for accounts not yet in personsByAccount are ignored, so a flag that arrives
        // before that member is loaded is not shown.
        if (payload != null && personsByAccount.containsKey(payload.name)) {
            // A false flag means speaking; a true flag becomes HANDUP when the account is on stage
            // and MUTE otherwise, the same split getPersonStatus makes.
            if (!payload.flag) {
                getView().updateMemberStatus(personsByAccount.get(payload.name), MicStatus.STATUS_SPEAK);
            } else {
                MicStatus state = getAudioManager().isOnStageAccount(payload.name) ? MicStatus.STATUS_HANDUP : MicStatus.STATUS_MUTE;
                getView().updateMemberStatus(personsByAccount.get(payload.name), state);
            }
        }
    }

    @MainThread
    private void handleUserAction(String name, AudioSignal.PersonTarget personTarget) {
        // Codes 0 and 1 change only the current user's own controls; 2 marks any loaded member as
        // hand-up; 3 and 4 go through applyFlagPayload with flag true for 3 and false for 4.
        switch (personTarget.getPersonStatus()) {
            case 0:
                if (CurrentUser.get().isCurrentMe(name)) {
                    handleMuteChanged(true);
                }
                break;
            case 1:
                if (CurrentUser.get().isCurrentMe(name)) {
                    handleMuteChanged(false);
                }
                break;
            case 2:
                if (personsByAccount.containsKey(name)) {
                    getView().updateMemberStatus(personsByAccount.get(name), MicStatus.STATUS_HANDUP);
                }
                break;
            case 3:
            case 4:
                // Example: status 4 gives FlagPayload(name, false), which applyFlagPayload shows
                // as STATUS_SPEAK.
                AudioEvent.FlagPayload payload = new AudioEvent.FlagPayload(name, 3 == personTarget.getPersonStatus());
                applyFlagPayload(payload);
                break;
            default:
                break;
        }
    }

    private AgoraManager getAudioManager() {
        return audioManager;
    }

    private ControllerView getView() {
        return view;
    }

    private boolean isCreatorMe() {
        return CurrentUser.get().isCurrentMe(getCreatorAccount());
    }

    private void registerEventBus() {
        BusProvider.register(this);
    }

    private void unregisterEventBus() {
        BusProvider.unregister(this);
    }

    /**
     * Replaces any listener already set on the StringUtils3 singleton, so only the most recently
     * initialised controller gets share callbacks; unInit clears it with null.
     */
    private void initShareListener() {
        final StringUtils3 share = StringUtils3.getInstance();
        share.setListener(new StringUtils3.ShareplayListener() {
            @Override
            public boolean onShareStopped(String userNo, StringUtils3.ShareplayInfo shareInfo) {
                // Clearing the share code first means checkShareState and stopShare no longer
                // treat the current user as the sharer.
                StringUtils3.getInstance().setShareCode("");
                getView().onShareState(ShareStatus.STATUS_STOP);
                getAudioManager().sendFileShareFinished(shareInfo);
                return true;
            }

            @Override
            public void onError(Exception e) {
                getView().onShareState(ShareStatus.STATUS_START_FAILED);
            }

            @Override
            public void onJoinError(Exception e) {
                getView().onShareState(ShareStatus.STATUS_JOIN_FAILED);
            }

            @Override
            public boolean onJoined(String account, String channelId, String invited) {
                // The share code becomes the current user's id resolved against the creator's
                // account, which stopShare and checkShareState later compare with the current
                // user.
                StringUtils3.getInstance().setShareCode(CurrentUser.get().getIdByCallOrganizer(getCreatorAccount()));
                getView().onShareState(ShareStatus.STATUS_START_SUCCESS, SystemUtils.getString2(R.string.me_is_share_file), StringUtils3.getInstance().getShareCode());
                getAudioManager().sendFileShare(channelId, invited);
                return true;
            }
        });
        // Runs after the listener is set so the screen shows a share already in progress when it
        // opens.
        checkShareState();
    }

    private void checkShareState() {
        // With sharing disabled the view gets no share state at all. A ShareplayInfo recorded for
        // this channel leads to resolving the sharer's name; without one, the share code alone
        // decides between the user's own share and STOP.
        if (StringUtils3.shareEnabled) {
            String channelId = getChannelId2();
            StringUtils3.ShareplayInfo info = StringUtils3.getInstance().getInfo(channelId);
            if (info != null) {
                loadShareName(StringUtils3.getInstance().getShareCode());
                return;
            }
            if (CurrentUser.get().isCurrentMe(StringUtils3.getInstance().getShareCode())) {
                getView().onShareState(ShareStatus.STATUS_START_SUCCESS, SystemUtils.getString2(R.string.me_is_share_file), StringUtils3.getInstance().getShareCode());
            } else {
                getView().onShareState(ShareStatus.STATUS_STOP);
            }
        }
    }

    /**
     * Consumes needsRejoin at most once per call; clearing it first lets a retry that logs out
     * again set it anew for the next login event.
     */
    private void retryPendingLogin() {
        if (needsRejoin) {
            needsRejoin = false;
            joinChannelIfNeeded();
        }
    }

    /**
     * Not logged in: login2, and the login event of type 1 then joins. Logged in as the expected
     * id and already in this channel: refresh the view and load the online members. Logged in as
     * that id but not in this channel: joinChannel. Logged in as another account: mark needsRejoin
     * and log out so the following login event retries.
     */
    private void joinChannelIfNeeded() {
        // Comes first so AgoraManager works against this voice group in whichever branch follows.
        getAudioManager().setVoiceGroup(voiceGroup);
        if (!getAudioManager().isLogin()) {
            getAudioManager().login2(CurrentUser.get().getIdByCallOrganizer(getCreatorAccount()));
        } else {
            if (getAudioManager().getAccount().equals(CurrentUser.get().getIdByCallOrganizer(getCreatorAccount()))) {
                if (getAudioManager().isChannelJoined() && getAudioManager().getChannelId().equals(voiceGroup.channelId)) {
                    syncViewState();
                    loadPersons(getAudioManager().getOnlineAccounts());
                } else {
                    joinChannel();
                }
            } else {
                needsRejoin = true;
                getAudioManager().logout();
            }
        }
    }

    /**
     * Room state here comes from AgoraManager.isSharing, while applyMeetingTarget uses the meeting
     * type.
     */
    private void syncViewState() {
        RoomState state = getAudioManager().isSharing() ? RoomState.STATUS_HOST_SPEAK : RoomState.STATUS_FREE_SPEAK;
        getView().onRoomState(state);
        getView().showHostSpeak(getAudioManager().isMuted(), true);
        getView().showHandUp(getAudioManager().isOnStage());
        getView().showFreeSpeak(getAudioManager().isSpeakerphone());
    }

    private void joinChannel() {
        getAudioManager().channelJoin(getChannelId2());
    }

    /**
     * Leaves the channel before telling the view, so the view is notified of an already
     * disconnected session.
     */
    private void onNetworkKicked() {
        getAudioManager().leaveChannel();
        getView().onRoomState(RoomState.STATUS_NETWORK_KICKED);
    }

    private void onLogoutKicked() {
        getAudioManager().leaveChannel();
        getView().onRoomState(RoomState.STATUS_LOGOUT_KICKED);
    }

    /**
     * 查询某个账号信息
     *
     * @param account
     * @return
     */
    private Person queryPerson(String account) {
        // Called from the member-loading thread and from an io thread, so creatorName may be
        // written off the main thread.
        Person per = Cache.getPersonByAnyId(account);
        if (per != null && isCreator(account)) {
            creatorName = per.name;
        }
        return per;
    }

    /**
     * 更新会议列表
     *
     * @param list
     */
    private void updateMediaList(List<AudioEvent.CountPayload> list) {
        // A null list is dropped without notifying the view.
        if (list != null) {
            getView().onMediaListUpdated(list);
        }
    }

    /**
     * 加载某些账号信息
     *
     * @param accounts
     */
    private void loadPersons(final List<String> accounts) {
        // Does nothing once unInit has quit the thread. Each member found is marked status 1;
        // accounts missing from the local cache start a server sync, after which loadPerson adds
        // them one at a time.
        if (personSyncThread.isAlive()) {
            Observable<List<MeetingMember>> obs = Observable.create(new ObservableOnSubscribe<List<MeetingMember>>() {
                @Override
                public void subscribe(ObservableEmitter<List<MeetingMember>> e) throws Exception {
                    try {
                        int count = 0;
                        for (String account : accounts) {
                            MeetingMember person = getOrLoadPerson(account);
                            if (person != null) {
                                person.status = 1;
                                count++;
                                // Example: 45 found accounts emit snapshots after the 20th and
                                // 40th, then the final full one, three lists in all.
                                if (count % 20 == 0) {
                                    // emit a snapshot of the loaded members every 20 persons
                                    e.onNext(new ArrayList<>(personsByAccount.values()));
                                }
                            } else {
                                // not cached locally, sync it first
                                fetchPersonAsync(account);
                            }
                        }
                        // Snapshots hold every member in personsByAccount, not only these
                        // accounts, so members loaded earlier appear too.
                        e.onNext(new ArrayList<>(personsByAccount.values()));
                    } catch (Exception ex) {
                        // On failure the exception is only printed; completion still follows, so
                        // the view keeps the list it last received.
                        ex.printStackTrace();
                    } finally {
                        e.onComplete();
                    }
                }
            });
            // Loading runs on personSyncThread so insertions from loads come from one thread;
            // sorting and view updates run on the main thread.
            obs.subscribeOn(AndroidSchedulers.from(personSyncThread.getLooper()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<MeetingMember>>() {
                        @Override
                        public void accept(List<MeetingMember> mMeetPersons) throws Exception {
                            sortAndPublish(mMeetPersons);
                        }
                    });
        }
    }

    /**
     * 会议成员排序
     *
     * @param members
     */
    private void sortAndPublish(List<MeetingMember> members) {
        // sort the data to (speakers, hand-up people, mute people)
        List<MicStatus> statusSet = new ArrayList<>();
        // members is a fresh snapshot copy, so clearing and refilling it leaves personsByAccount
        // untouched.
        List<MeetingMember> all = new ArrayList<>();
        all.addAll(members);
        members.clear();
        // handUpIndex counts speakers placed so far, which is where the hand-up block starts.
        // Trace A mute, B speak, C hand-up, D speak: [A], [B,A], [B,C,A], [D,B,C,A]; speakers and
        // hand-ups each end in reverse arrival order, mutes last in arrival order.
        int handUpIndex = 0;
        for (MeetingMember person : all) {
            final MicStatus status = getPersonStatus(person.account);
            if (MicStatus.STATUS_SPEAK == status) {
                handUpIndex++;
                members.add(0, person);
                statusSet.add(0, status);
            } else if (MicStatus.STATUS_HANDUP == status) {
                members.add(handUpIndex, person);
                statusSet.add(handUpIndex, status);
            } else if (MicStatus.STATUS_MUTE == status) {
                members.add(person);
                statusSet.add(status);
            }
        }
        // statusSet stays index-aligned with members because each person and its status are
        // inserted at the same position.
        getView().updateMemberList(members, statusSet);
    }

    /**
     * Appends ServerConfig.extSuffix to ids that lack it, syncs them on an io thread, then on the
     * main thread loads each given account that AgoraManager reports online. If syncExtContacts
     * throws, nothing is emitted and no load happens.
     */
    private void syncPersonsToServer(final List<String> accounts) {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                try {
                    final List<String> extIds = new ArrayList<>();
                    for (String id : accounts) {
                        if (!id.endsWith(ServerConfig.extSuffix)) {
                            id = id + ServerConfig.extSuffix;
                        }
                        extIds.add(id);
                    }
                    IntentHelper.syncExtContacts(extIds);
                    e.onNext(accounts);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    e.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> array) throws Exception {
                        for (String acc : accounts) {
                            if (getAudioManager().hasOnlineAccount(acc)) {
                                loadPerson(acc);
                            }
                        }
                    }
                });
    }

    /**
     * The flag is inverted for showHostSpeak: on=true (person status 0) shows false, and hand-up
     * is always cleared.
     */
    private void handleMuteChanged(boolean on) {
        getView().showHandUp(false);
        getView().showHostSpeak(!on, false);
    }

    private void setFreeSpeak(boolean on) {
        getView().showFreeSpeak(on);
        getAudioManager().setSpeakerphoneEnabled(on);
    }

    /**
     * The view is updated before AgoraManager's on-stage state changes.
     */
    private void setHandUpState(boolean handup) {
        getView().showHandUp(handup);
        getAudioManager().updateOnStage(handup);
    }

    private boolean isCreator(String userId) {
        return getCreatorAccount().equals(userId);
    }

    /**
     * An empty account keeps the previous sharingAccount and shows nothing. When no Person is
     * found a blank Person is emitted so the consumer still reports STATUS_START_SUCCESS, and a
     * null name selects the generic text.
     */
    private void loadShareName(String sharingAccount) {
        if (!TextUtils.isEmpty(sharingAccount)) {
            this.sharingAccount = sharingAccount;
            final Observable<Person> obs = Observable.create(new ObservableOnSubscribe<Person>() {
                @Override
                public void subscribe(ObservableEmitter<Person> e) throws Exception {
                    try {
                        // Reads the field rather than the parameter, so if a later call replaces
                        // sharingAccount before this runs, the newer account is looked up.
                        Person per = queryPerson(AudioSessionController.this.sharingAccount);
                        if (per != null) {
                            e.onNext(per);
                        } else {
                            e.onNext(new Person());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        e.onComplete();
                    }
                }
            });
            obs.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Person>() {
                        @Override
                        public void accept(Person person) throws Exception {
                            if (person.name != null) {
                                getView().onShareState(ShareStatus.STATUS_START_SUCCESS, SystemUtils.getFormattedString(R.string.xx_is_share_file, person.name), AudioSessionController.this.sharingAccount);
                            } else {
                                getView().onShareState(ShareStatus.STATUS_START_SUCCESS, SystemUtils.getString2(R.string.someone_is_share_file), AudioSessionController.this.sharingAccount);
                            }
                        }
                    });
        }
    }

    /**
     * 加载某个成员信息
     *
     * @param account
     */
    private void loadPerson(final String account) {
        // Skips empty accounts, members already loaded, and any call after unInit. The current
        // user's own record goes into the map but is never shown as an added row.
        if (!TextUtils.isEmpty(account) && !personsByAccount.containsKey(account) && personSyncThread.isAlive()) {
            Observable<MeetingMember> obs = Observable.create(new ObservableOnSubscribe<MeetingMember>() {
                @Override
                public void subscribe(ObservableEmitter<MeetingMember> e) throws Exception {
                    try {
                        MeetingMember audioP = getOrLoadPerson(account);
                        if (audioP != null) {
                            e.onNext(audioP);
                        } else {
                            // not cached locally, sync it first
                            fetchPersonAsync(account);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        e.onComplete();
                    }
                }
            });
            obs.subscribeOn(AndroidSchedulers.from(personSyncThread.getLooper()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MeetingMember>() {
                        @Override
                        public void accept(MeetingMember person) throws Exception {
                            if (!CurrentUser.get().isCurrentMe(account)) {
                                getView().updateMemberStatusWithFlag(person, true, getPersonStatus(account));
                            }
                        }
                    });
        }
    }

    /**
     * 移除某个账号信息
     *
     * @param account
     */
    @MainThread
    private void removePerson(String account) {
        // Removes the entry even for the current user, whose row is not updated; STATUS_UNKNOW
        // goes with the removal flag.
        if (!TextUtils.isEmpty(account) && personsByAccount.containsKey(account)) {
            MeetingMember presence = personsByAccount.remove(account);
            if (!CurrentUser.get().isCurrentMe(account)) {
                getView().updateMemberStatusWithFlag(presence, false, MicStatus.STATUS_UNKNOW);
            }
        }
    }

    /**
     * 获取某个账号的状态
     *
     * @param account
     * @return
     */
    private MicStatus getPersonStatus(String account) {
        // Not muted gives SPEAK; muted and on stage gives HANDUP; muted and off stage gives MUTE.
        return getAudioManager().isMutedAccount(account) ? (getAudioManager().isOnStageAccount(account) ? MicStatus.STATUS_HANDUP : MicStatus.STATUS_MUTE) : MicStatus.STATUS_SPEAK;
    }

    /**
     * 获取或加载audio 成员信息
     *
     * @param account
     * @return
     */
    @WorkerThread
    private MeetingMember getOrLoadPerson(String account) {
        // can be null
        MeetingMember p = personsByAccount.get(account);
        // Only a cache hit creates and stores a MeetingMember; a miss returns null and stores
        // nothing, leaving the caller to start a sync.
        if (p == null) {
            // let's retrieve person info already in our internal tables
            Person person = queryPerson(account);
            if (person != null) {
                p = new MeetingMember(account, person);
                personsByAccount.put(account, p);
            }
        }
        return p;
    }

    private void fetchPersonAsync(String id) {
        // Makes sure the suffix is present once: an id without it becomes id plus suffix, while a
        // suffixed id passes unchanged.
        if (id.endsWith(ServerConfig.extSuffix)) {
            syncPersonsToServer(Arrays.asList(id));
        } else {
            syncPersonsToServer(Arrays.asList(id + ServerConfig.extSuffix));
        }
    }

    /**
     * Forwards a per-account share flag to AgoraManager; the view is not updated here.
     */
    public void setSharing(String account, boolean share) {
        getAudioManager().updatePersonStatus(account, share);
    }

    public String getChannelId2() {
        return voiceGroup.channelId;
    }

    /**
     * A share already recorded for this channel is joined; otherwise the view is told to get ready
     * only when stopPlay returns false.
     */
    public void startShare() {
        TrackUtils.reportSimple("fileshare_open");
        StringUtils3.ShareplayInfo info = StringUtils3.getInstance().getInfo(getChannelId2());
        if (info != null) {
            StringUtils3.getInstance().joinPlay();
        } else if (!StringUtils3.getInstance().stopPlay()) {
            getView().onShareState(ShareStatus.STATUS_START_READY);
            TrackUtils.reportSimple("msg_myfile");
        }
    }

    /**
     * For the current user's own share, STOP is shown only when stopPlay returns false. For anyone
     * else's, the lookup uses AgoraManager's current channel id rather than voiceGroup.channelId;
     * with no record the view shows STOP, otherwise the share is joined.
     */
    public void stopShare() {
        TrackUtils.reportSimple("fileshare_permanent");
        if (CurrentUser.get().isCurrentMe(StringUtils3.getInstance().getShareCode())) {
            if (!StringUtils3.getInstance().stopPlay()) {
                getView().onShareState(ShareStatus.STATUS_STOP);
            }
        } else {
            StringUtils3.ShareplayInfo info = StringUtils3.getInstance().getInfo(AgoraManager.getInstance().getChannelId());
            if (info == null) {
                getView().onShareState(ShareStatus.STATUS_STOP);
            } else {
                StringUtils3.getInstance().joinPlay();
            }
        }
    }

    /**
     * Reports STATUS_OUTTIME_KICKED only while the channel is still not joined; it does not leave
     * the channel or log out itself.
     */
    public void checkOuttime() {
        if (!isJoined()) {
            getView().onRoomState(RoomState.STATUS_OUTTIME_KICKED);
        }
    }

    /**
     * Inverts AgoraManager's muted flag, so the first call on an unmuted session mutes it.
     */
    public void toggleHostSpeak() {
        setHostSpeak(!getAudioManager().isMuted());
    }

    public void toggleFreeSpeak() {
        setFreeSpeak(!getAudioManager().isSpeakerphone());
    }

    public String getCreatorAccount() {
        return voiceGroup.callCreator;
    }

    public boolean isJoined() {
        return getAudioManager().isChannelJoined();
    }

    public void toggleMute() {
        setHandUpState(!getAudioManager().isOnStage());
    }

    /**
     * Only the creator can flip AgoraManager's sharing flag; for anyone else this does nothing.
     */
    public void toggleSelfHandUp() {
        if (isCreatorMe()) {
            getAudioManager().setSharing(!getAudioManager().isSharing());
        }
    }

    /**
     * Only sends the quit message and stays in the channel, unlike hostStop.
     */
    public void hostLeave() {
        getAudioManager().sendQuitMessage();
    }

    public void hostStop() {
        getAudioManager().leaveChannel();
    }

    /**
     * Registration comes first so login and join events started by joinChannelIfNeeded can reach
     * this instance; the share listener is installed last.
     */
    public void init() {
        registerEventBus();
        joinChannelIfNeeded();
        initShareListener();
    }

    /**
     * Updates the view with a toast before muting AgoraManager.
     */
    public void setHostSpeak(boolean mute) {
        getView().showHostSpeak(mute, true);
        getAudioManager().setMuted(mute);
    }

    /**
     * Checks are ordered: a quit by the creator wins, then a new file share, then a finish that
     * counts only when sent by the account in sharingAccount; both share checks need
     * StringUtils3.shareEnabled.
     */
    @Subscribe
    public void onBrocastEvent(AudioMessage message) {
        if (message.isQuitBy(getCreatorAccount())) {
            getView().onRoomState(RoomState.STATUS_CREATOR_CLOSED, creatorName);
        } else if (message.isFileShare() && StringUtils3.shareEnabled) {
            loadShareName(StringUtils3.getInstance().getShareCode());
        } else if (message.isFileShareFinished() && StringUtils3.shareEnabled && sharingAccount != null && sharingAccount.equals(message.getCreateBy())) {
            StringUtils3.getInstance().removeInfo(AgoraManager.getInstance().getChannelId());
            getView().onShareState(ShareStatus.STATUS_STOP);
        }
    }

    /**
     * Type 0 carries a person action, type 1 a meeting-mode change; other types are ignored.
     */
    @Subscribe
    public void onChannelEvent(AudioSignal signal) {
        switch (signal.getType()) {
            case 0:
                handleUserAction(signal.getPersonId(), signal.getPerson());
                break;
            case 1:
                applyMeetingTarget(signal.getMeeting());
                break;
            default:
                break;
        }
    }

    /**
     * Type -1 reports failure; 0 reports success and refreshes the controls; 3 adds one member, 2
     * loads a list of them, 4 removes one. Other types are ignored.
     */
    @Subscribe
    public void onJoinEvent(InviteRequest request) {
        switch (request.getType()) {
            case -1:
                getView().onJoinResult(JoinResult.STATUS_JOIN_FAILED);
                break;
            case 0:
                getView().onJoinResult(JoinResult.STATUS_JOIN_SUCCESS);
                syncViewState();
                break;
            case 3:
                loadPerson(request.getAccount());
                break;
            case 2:
                loadPersons(request.getUserIds());
                break;
            case 4:
                removePerson(request.getAccount());
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 joins the channel. Type -1 sets needsRejoin and retries at once. Type 0 with extra
     * 100 or 103 leaves with STATUS_LOGOUT_KICKED, 201 leaves with STATUS_NETWORK_KICKED, 102 sets
     * needsRejoin; any pending rejoin, including one set by joinChannelIfNeeded before its logout,
     * then runs.
     */
    @Subscribe
    public void onLoginEvent(AudioState state) {
        switch (state.getType()) {
            case -1:
                needsRejoin = true;
                retryPendingLogin();
                break;
            case 1:
                needsRejoin = false;
                joinChannel();
                break;
            case 0:
                if (103 == state.getExtra() || 100 == state.getExtra()) {
                    onLogoutKicked();
                } else if (201 == state.getExtra()) {
                    onNetworkKicked();
                } else if (102 == state.getExtra()) {
                    needsRejoin = true;
                }
                retryPendingLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Payloads are cast by type: 1 expects a CountPayload list, 2 a FlagPayload, 0 an Integer
     * volume; a payload of another type throws ClassCastException, and a null volume throws on
     * unboxing.
     */
    @Subscribe
    public void onMediaEvent(AudioEvent event) {
        switch (event.getType()) {
            case 1:
                updateMediaList((List<AudioEvent.CountPayload>) event.getData());
                break;
            case 2:
                applyFlagPayload((AudioEvent.FlagPayload) event.getData());
                break;
            case 0:
                getView().onVolume((Integer) event.getData());
                break;
            default:
                break;
        }
    }

    /**
     * The outcome of starting this share code comes back through the listener set in
     * initShareListener.
     */
    public void setShareAccount(String shareCode) {
        StringUtils3.getInstance().startPlay(shareCode);
    }

    /**
     * Unregisters first so no bus event arrives during teardown, then ends the share for this
     * channel and detaches the listener. quitSafely lets already queued loads finish on API 18 and
     * above; older devices use quit, which drops pending messages.
     */
    public void unInit() {
        unregisterEventBus();
        StringUtils3.getInstance().finishWpsShare(getChannelId2());
        StringUtils3.getInstance().setListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            personSyncThread.quitSafely();
        } else {
            personSyncThread.quit();
        }
    }

}
