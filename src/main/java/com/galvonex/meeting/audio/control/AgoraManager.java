/*
 * Runs one process-wide voice meeting on top of the Agora signaling and RTC SDKs. It handles
 * login, joining the channel of the current XVoiceGroup, local mute, speaker and on-stage state,
 * and the other members' state. Public methods update local fields and forward to the nested
 * AgoraClient singleton, which wraps one AgoraAPI and remembers the joined channel id. SDK
 * callbacks arrive through rtcHandler and agoraCallback, rebuild the member collections and post
 * events to the main thread via BusProvider. Member and meeting state travel as channel attributes
 * keyed "person_<account>" and "meeting_<channelId>". login2 must come before channelJoin, and
 * setVoiceGroup must be called before joining because the channel id, creator and heartbeat all
 * read it.
 */
package com.galvonex.meeting.audio.control;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.FileUtils2;
import com.melvenix.android.util.StringUtils3;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.meeting.audio.bean.XVoiceGroup;
import com.galvonex.meeting.audio.launcher.FloatBallManager;
import com.galvonex.meeting.audio.signal.AudioEvent;
import com.galvonex.meeting.audio.signal.AudioMessage;
import com.galvonex.meeting.audio.signal.AudioSignal;
import com.galvonex.meeting.audio.signal.AudioState;
import com.galvonex.meeting.audio.signal.InviteRequest;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.Logger;

import io.agora.AgoraAPI;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;
import io.agora.rtc.RtcEngineEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AgoraManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AgoraManager instance;
    /**
     * Set only by the login callbacks; leaving a channel does not clear it.
     */
    private boolean loggedIn = false;
    private boolean channelJoined = false;
    /**
     * Limits automatic rejoin to one attempt; cleared on a successful join and in resetState.
     */
    private boolean joinRetried = false;

    /**
     * Filled by onLoginSuccess and zeroed on logout; sendHeartbeat only sends it when it is
     * non-zero.
     */
    private int uid = 0;
    /**
     * Set by login2 and cleared by logout; compared with the creator to decide which actions only
     * the creator may take.
     */
    private String account = "";
    private boolean speakerphone = false;
    /**
     * Starts true, and resetState puts it back to true, so a new meeting begins muted until
     * onChannelJoined decides otherwise.
     */
    private boolean muted = true;
    private boolean onStage = false;
    private boolean sharing = false;
    //保存（Uid:账号ID）
    private HashMap<Integer, String> uidAccounts = new HashMap<>();
    //上麦成员
    private final Vector<String> onStageAccounts = new Vector<>();
    //静音成员
    private final Vector<String> mutedAccounts = new Vector<>();

    /**
     * Null before setVoiceGroup and after resetState; getChannelId, getCreator and getTitle return
     * "" in that case.
     */
    private XVoiceGroup voiceGroup;
    /**
     * Reused buffer for volume reports; a copy is posted so listeners never see it cleared under
     * them.
     */
    private ArrayList<AudioEvent.CountPayload> volumeInfos = new ArrayList<>();
    /**
     * Holds only quit messages, keyed by message id, until the SDK reports that the send succeeded
     * or failed.
     */
    private ArrayMap<String, AudioMessage> pendingMessages = new ArrayMap<>();

    private Timer heartbeatTimer;

    private AgoraManager() {
    }

    public static AgoraManager getInstance() {
        if (instance == null) {
            synchronized (AgoraManager.class) {
                if (instance == null) {
                    instance = new AgoraManager();
                }
            }
        }
        return instance;
    }
    //启动心跳计时器
    private void startHeartbeat() {
        // Cancels any earlier timer first, so repeated joins, such as after a reconnect, do not
        // leave two heartbeats running.
        stopHeartbeat();
        heartbeatTimer = new Timer();
        // Fires after 5 s and then every 5 s on the Timer's own thread; voiceGroup is read at
        // every tick.
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    MeetingRequests.sendHeartbeat(voiceGroup.channelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000L, 5000L);
    }

    private void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }
    //初始化状态
    private void resetState() {
        // Leaves loggedIn, uid and account alone, since they belong to the login session rather
        // than the meeting.
        speakerphone = false;
        muted = true;
        onStage = false;
        sharing = false;
        channelJoined = false;
        joinRetried = false;
        voiceGroup = null;
        mutedAccounts.clear();
        onStageAccounts.clear();
        uidAccounts.clear();
    }

    /**
     * RTC engine callbacks: they turn volume, network and remote-mute reports into AudioEvents
     * typed 1, 0 and 2.
     */
    private IRtcEngineEventHandler rtcHandler = new IRtcEngineEventHandlerEx() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfo, int i) {
            if (audioVolumeInfo != null) {
                volumeInfos.clear();
                for (AudioVolumeInfo info : audioVolumeInfo) {
                    // Stops at the first entry whose volume is zero or lower, so entries after it
                    // are not reported.
                    if (info.volume <= 0) {
                        break;
                    }
                    if (uidAccounts.containsKey(info.uid)) {
                        AudioEvent.CountPayload payload = new AudioEvent.CountPayload(uidAccounts.get(info.uid), info.volume);
                        volumeInfos.add(payload);
                    } else if (info.uid == 0) {//mine
                        AudioEvent.CountPayload payload = new AudioEvent.CountPayload(getAccount(), info.volume);
                        volumeInfos.add(payload);
                    }
                }
                //音量
                BusProvider.postToMainThread(new AudioEvent(1, new ArrayList<>(volumeInfos)));
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Only the local user's receive quality is forwarded; remote users' quality reports
            // are ignored.
            if (uid == 0) {//mine
                //网络质量
                BusProvider.postToMainThread(new AudioEvent(0, rxQuality));
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            if (!uidAccounts.containsKey(uid)) {
                // If the user-joined callback has not mapped this uid yet, this blocks the
                // callback thread once for one second and checks again; if the uid is still
                // unknown, the change is dropped.
                try//wait until userJoined callback coming.
                {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (uidAccounts.containsKey(uid)) {
                String account = uidAccounts.get(uid);
                if (muted)
                    addMutedAccount(account);
                else
                    removeMutedAccount(account);

                BusProvider.postToMainThread(
                        new AudioEvent(2, new AudioEvent.FlagPayload(account, muted)));
            }
        }
    };

    /**
     * Signaling callbacks: they track login and channel status, route channel attributes and
     * messages, and keep uidAccounts in step with membership.
     */
    private NativeAgoraAPI.CallBack agoraCallback = new NativeAgoraAPI.CallBack() {
        @Override
        public void onLoginSuccess(int uid, int fd) {
            log("login success");
            AgoraManager.this.uid = uid;
            setLoggedIn(true);

            // AudioState 1 carries the fd the SDK reports with the login.
            BusProvider.postToMainThread(new AudioState(1, fd));
        }

        @Override
        public void onLoginFailed(int ecode) {
            log("login failed " + ecode);
            setLoggedIn(false);
            setChannelJoined(false);

            BusProvider.postToMainThread(new AudioState(-1, 0, ecode));
        }

        @Override
        public void onLogout(int ecode) {
            log("onlogout" + ecode);
            uid = 0;
            setLoggedIn(false);
            setChannelJoined(false);
            // Every code except 102 also leaves the channel and resets meeting state; code 102
            // only clears the flags.
            if (102 != ecode) {
                leaveChannel();
            }
            BusProvider.postToMainThread(new AudioState(0, 0, ecode));
        }

        @Override
        public void onReconnecting(int nretry) {
            log("onReconnecting nretry:" + nretry);
            // Only the first retry posts AudioState 2, so listeners hear of a reconnect once
            // rather than on every attempt.
            if (nretry == 1) {
                BusProvider.postToMainThread(new AudioState(2));
            }
        }

        @Override
        public void onReconnected(int fd) {
            log("onReconnected fd:" + fd);
            // Rejoins the channel of the current voiceGroup; channelJoin ignores the empty id
            // returned when no group is set.
            channelJoin(getChannelId());
        }

        @Override
        public void onMessageSendSuccess(String messageID) {
            // The pending entry is removed in both outcomes, so a quit message leads to leaving
            // the channel whether or not it was delivered.
            AudioMessage message = pendingMessages.remove(messageID);
            if (message != null && "quit".equals(message.getContent())) {
                leaveChannel();
            }
        }

        @Override
        public void onMessageSendError(String messageID, int ecode) {
            AudioMessage message = pendingMessages.remove(messageID);
            if (message != null && "quit".equals(message.getContent())) {
                leaveChannel();
            }
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            log("onMessageChannelReceive:" + msg);
            // Drops messages for any other channel; with no group set, getChannelId is "", which
            // matches no non-empty channel id.
            if (getChannelId().equalsIgnoreCase(channelID))
                handleChannelMessage(msg, account);
        }

        @Override
        public void onLog(String s) {
            log(s);
        }

        @Override
        public void onChannelJoined(String channelID) {
            // The joined flag must be set before setMuted and updateOnStage, because
            // setChannelAttr sends nothing while not joined.
            setChannelJoined(true);
            joinRetried = false;
            startHeartbeat();
            //创建者静音更新状态
            setMuted(!CurrentUser.get().isCurrentMe(getCreator()) && (voiceGroup == null || !voiceGroup.isSingleType()));
            // Reapplies the stored speaker choice to the new media session.
            setSpeakerphoneEnabled(isSpeakerphone());
            //非创建者发送上麦状态
            if (!CurrentUser.get().isCurrentMe(getCreator())) {
                // Sends person status 2 when on stage, otherwise the mic status 3 or 4.
                updateOnStage(isOnStage());
            }
            //加入成功
            BusProvider.postToMainThread(new InviteRequest(0, getAccount()));
        }

        @Override
        public void onChannelJoinFailed(String channelID, int ecode) {
            //retry
            if (!joinRetried) {
                joinRetried = true;
                channelJoin(getChannelId());
            }
            //加入失败
            BusProvider.postToMainThread(new InviteRequest(-1, getAccount()));
        }

        @Override
        public void onChannelLeaved(String channelId, int ecode) {
            setChannelJoined(false);
            //已离开
            BusProvider.postToMainThread(new InviteRequest(1, getAccount()));
        }

        @Override
        public void onChannelAttrUpdated(String channelID, String name, String value, String action) {
            log("onChannelAttrUpdated:" + action + " " + name + ":" + value);
            if (getChannelId().equalsIgnoreCase(channelID)) {
                //拆情况处理返回的key-value数据
                AudioSignal signal = new AudioSignal(name, value);
                // A deleted attribute is treated as a person leaving the stage, whatever its type;
                // AgoraClient.leaveChannel deletes the own person attribute, which triggers this
                // on other clients.
                if (AudioSignal.isDelete(action)) {
                    removeOnStageAccount(signal.getPersonId());
                } else {
                    //1、更新人员状态
                    if (signal.getType() == 0) {
                        applyAttribute(signal);
                        //2、更新会议状态
                    } else if (signal.getType() == 1) {
                        applyStatusAttribute(signal);
                    }
                }
            }
        }

        @Override
        public void onChannelUserList(String[] accounts, int[] uids) {
            // Accepts only parallel arrays of equal length, and then replaces the whole map rather
            // than merging.
            if (accounts != null && uids != null && accounts.length == uids.length) {
                uidAccounts.clear();
                for (int i = 0; i < uids.length; i++) {
                    uidAccounts.put(uids[i], accounts[i]);
                }
                BusProvider.postToMainThread(new InviteRequest(getOnlineAccounts()));
            }
        }

        @Override
        public void onChannelUserJoined(String account, int uid) {
            uidAccounts.put(uid, account);
            //如果创建者当前正在分享文件，有新用户加入时向频道发送当前分享信息
            if (StringUtils3.getInstance().getCurrentInfo() != null && CurrentUser.get().isCurrentMe(getCreator())) {
                // The share goes to the whole channel, so members who already have it receive a
                // repeat, which handleChannelMessage drops by access code.
                sendFileShare(StringUtils3.getInstance().getCurrentInfo().code
                        , StringUtils3.getInstance().getCurrentInfo().password);
            }
            //上线
            BusProvider.postToMainThread(new InviteRequest(3, account));
        }

        @Override
        public void onChannelUserLeaved(String account, int uid) {
            uidAccounts.remove(uid);
            // A member who goes offline is also taken off the on-stage list.
            removeOnStageAccount(account);
            //下线
            BusProvider.postToMainThread(new InviteRequest(4, account));
        }
    };
    //处理人员属性
    private void applyAttribute(AudioSignal signal) {
        // Status 2 puts a person on stage and marks them muted, and 3 and 4 set mute on or off; 0
        // and 1 come from updatePersonStatus and only act on the local user while sharing,
        // unmuting or muting them.
        int value = signal.getPerson().getPersonStatus();
        if (2 == value) {//上麦
            addOnStageAccount(signal.getPersonId());
            addMutedAccount(signal.getPersonId());
        } else {
            removeOnStageAccount(signal.getPersonId());
            if (3 == value) {//静音
                addMutedAccount(signal.getPersonId());
            } else if (4 == value) {//取消静音
                removeMutedAccount(signal.getPersonId());
            } else if (0 == value) {
                if (!sharing || !CurrentUser.get().isCurrentMe(signal.getPersonId()))
                    return;
                setOnStage(false, false);
                setMuted(false);
            } else if (1 == value) {
                if (!sharing || !CurrentUser.get().isCurrentMe(signal.getPersonId()))
                    return;
                setOnStage(false, false);
                setMuted(true);
            }
        }
        BusProvider.postToMainThread(signal);
    }
    //处理会议状态属性
    private void applyStatusAttribute(AudioSignal signal) {
        // Meeting type 0 clears the on-stage list for every member, creator included.
        if (0 == signal.getMeeting().getMeetingType()) {
            onStageAccounts.clear();
        }
        // The creator ignores meeting status; for others, type 2 (sent by setSharing(true)) mutes
        // them, and type 0 takes a muted on-stage user off stage and unmutes them.
        if (!CurrentUser.get().isCurrentMe(getCreator())) {
            if (2 == signal.getMeeting().getMeetingType()) {//文件分享
                sharing = true;
                setMuted(true);
            } else if (0 == signal.getMeeting().getMeetingType()) {
                sharing = false;
                if (isMuted() && isOnStage()) {
                    setOnStage(false, false);
                    setMuted(false);
                }
            }
        }
        BusProvider.postToMainThread(signal);
    }
    //发消息
    private void sendChannelMessage(String id, String msg) {
        // Messages sent while not joined are silently dropped.
        if (isChannelJoined()) {
            AgoraClient.getInstance().sendChannelMessage(msg, id);
        }
    }
    //处理频道数据
    private void handleChannelMessage(String msg, String account) {
        AudioMessage message = AudioMessage.fromJson(msg);
        //1、结束会议
        if (message.isQuitBy(getCreator())) {
            leaveChannel();
            //2、文件分享 保存分享信息
        } else if (message.isFileShare()) {
            StringUtils3.ShareplayInfo info = StringUtils3.getInstance().getInfo(getChannelId());
            // Same access code as the stored share means this message is a repeat, so it is
            // neither stored nor posted.
            if (info != null && info.code != null && info.code.equals(message.getAccessCode())) {//duplicated message
                return;
            } else {
                StringUtils3.getInstance().putInfo(getChannelId(), message.getAccessCode(), message.getServerHost());
            }
            // Records the sender's account as the current sharer, which the finished branch
            // checks.
            StringUtils3.getInstance().setShareCode(account);
        } else if (message.isFileShareFinished()) {
            // Share info is removed only when the finish comes from the account recorded as the
            // sharer.
            if (StringUtils3.getInstance().getShareCode() != null && StringUtils3.getInstance().getShareCode().equals(account)) {
                StringUtils3.getInstance().removeInfo(getChannelId());
            }
        }
        //消息通知 结束会议 文件分享
        BusProvider.postToMainThread(message);
    }
    //设置频道属性
    private void setChannelAttr(String key, String val) {
        if (isChannelJoined()) {
            AgoraClient.getInstance().setChannelAttr(key, val);
        }
    }

    private void setChannelJoined(boolean joined) {
        channelJoined = joined;
    }

    private void setLoggedIn(boolean value) {
        loggedIn = value;
    }
    //查看log信息
    private void log(String msg) {
        Logger.info("AgoraManager", msg);
    }

    public int getUid() {
        return uid;
    }

    public boolean isSpeakerphone() {
        return speakerphone;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isOnStage() {
        return onStage;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void leaveChannel() {
        // The client leave deletes the own person attribute before leaving; the local state is
        // reset afterwards, so the client still reads the old channel id.
        AgoraClient.getInstance().leaveChannel();
        stopHeartbeat();
        resetState();
        FloatBallManager.getInstance().dismiss(true);
    }
    //发送离开消息
    public void sendQuitMessage() {
        AudioMessage message = MeetingRequests.buildQuit(getCreator());
        // Tracked so the send callback leaves the channel only after the SDK reports the result.
        pendingMessages.put(message.getId(), message);
        sendChannelMessage(message.getId(), message.toJson());
    }
    //发送被结束消息
    public void forceQuit() {
        // The creator is read before leaveChannel, because resetState clears voiceGroup; the
        // locally built quit then lets the UI treat the meeting as ended.
        String createBy = getCreator();
        leaveChannel();
        BusProvider.postToMainThread(MeetingRequests.buildQuit(createBy));
    }

    public XVoiceGroup getVoiceGroup() {
        return voiceGroup;
    }

    public final String getCreator() {
        return voiceGroup == null ? "" : voiceGroup.callCreator;
    }
    //获取会议标题
    public final String getTitle() {
        return voiceGroup == null ? "" : voiceGroup.title;
    }

    public boolean isChannelJoined() {
        return channelJoined;
    }
    //频道成员
    public ArrayList<String> getOnlineAccounts() {
        // Returns a copy, so callers can change the list without affecting uidAccounts.
        return new ArrayList<>(uidAccounts.values());
    }

    public void setVoiceGroup(XVoiceGroup group) {
        voiceGroup = group;
    }

    /**
     * 文件共享
     */
    public void sendFileShare(String accessCode, String password) {
        // The password is carried in the message's serverHost field, which receivers pass to
        // putInfo as the host.
        AudioMessage message = MeetingRequests.buildFileShare(account, accessCode, password);
        sendChannelMessage(message.getId(), message.toJson());
    }

    /**
     * 申请加入频道
     */
    public void channelJoin(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            AgoraClient.getInstance().channelJoin(channelId);
        }
    }
    public final String getAccount() {
        return account;
    }
    public final String getChannelId() {
        // Never returns null: "" for a missing group or an empty id.
        return voiceGroup == null ? "" : TextUtils.isEmpty(voiceGroup.channelId) ? "" : voiceGroup.channelId;
    }

    public boolean isLogin() {
        return loggedIn;
    }
    //音频设置
    public void setSpeakerphoneEnabled(boolean enabled) {
        speakerphone = enabled;
        AgoraClient.getInstance().setSpeakerphone(enabled);
    }
    //设置静音
    public void setMuted(boolean muted) {
        this.muted = muted;
        // Mutes the local audio stream, then publishes status 3 (muted) or 4 (unmuted) as the own
        // person attribute.
        AgoraClient.getInstance().setMuted(muted);
        sendMicStatus();
    }
    //发送上麦状态
    public void updateOnStage(boolean value) {
        setOnStage(value, true);
    }
    //发送分享
    public void setSharing(boolean value) {
        sharing = value;
        //创建者更新分享状态
        if (getAccount().equalsIgnoreCase(getCreator())) {
            AudioSignal.MeetingTarget target = new AudioSignal.MeetingTarget(getAccount(),
                    value ? 2 : 0);
            setChannelAttr("meeting_" + getChannelId(), target.toJson());
        }
    }
    //登出
    public void logout() {
        AgoraClient.getInstance().logout();
        // Clears the manager's account but not uid or loggedIn, which the onLogout callback
        // resets.
        account = "";
    }
    //agora登录
    public void login2(String account) {
        this.account = account;
        AgoraClient.getInstance().login2(account);
    }

    public boolean hasOnlineAccount(String account) {
        return uidAccounts.containsValue(account);
    }
    //静音
    public boolean isMutedAccount(String account) {
        // The own account reads the local flag; any other account reads the list filled from
        // channel attributes.
        return this.account.equals(account) ? muted : mutedAccounts.contains(account);
    }

    public boolean isOnStageAccount(String account) {
        return this.account.equals(account) ? onStage : onStageAccounts.contains(account);
    }

    //设置上麦状态，按需广播
    private void setOnStage(boolean onStage, boolean broadcast) {
        // With broadcast false, only the local flag changes; callers reacting to received
        // attributes use this to avoid echoing state back.
        this.onStage = onStage;
        if (broadcast) {
            if (this.onStage) {
                sendSpeakingStatus();
            } else {
                sendMicStatus();
            }
        }
    }
    //添加静音账户ID
    private void addMutedAccount(String account) {
        synchronized (mutedAccounts) {
            if (!mutedAccounts.contains(account)) {
                mutedAccounts.add(account);
            }
        }
    }
    //移除静音账户ID
    private void removeMutedAccount(String account) {
        mutedAccounts.remove(account);
    }
    //添加上麦账户ID
    private void addOnStageAccount(String account) {
        synchronized (onStageAccounts) {
            if (!onStageAccounts.contains(account)) {
                onStageAccounts.add(account);
            }
        }
    }
    //移除上麦账户ID
    private void removeOnStageAccount(String account) {
        onStageAccounts.remove(account);
    }
    //更新人员状态
    public void updatePersonStatus(String account, boolean enable) {
        // Only the creator may set another member's status; the value is 0 to enable or 1 to
        // disable, written under that member's person key and read by applyAttribute.
        if (getAccount().equalsIgnoreCase(getCreator())) {
            AudioSignal.PersonTarget target = new AudioSignal.PersonTarget(getAccount(),
                    enable ? 0 : 1);
            setChannelAttr("person_" + account, target.toJson());
        }
    }
    //发送静音状态
    private void sendMicStatus() {
        AudioSignal.PersonTarget target = new AudioSignal.PersonTarget(getAccount(),
                muted ? 3 : 4);
        setChannelAttr("person_" + getAccount(), target.toJson());
    }
    //上麦状态
    private void sendSpeakingStatus() {
        // Sends only while on stage, so a stale call never publishes status 2.
        if (onStage) {
            AudioSignal.PersonTarget target = new AudioSignal.PersonTarget(getAccount(),
                    2);
            setChannelAttr("person_" + getAccount(), target.toJson());
        }
    }
    //文件结束分享
    public void sendFileShareFinished(StringUtils3.ShareplayInfo mCurrentInfo) {
        // A null info produces a finish message with no access code.
        AudioMessage message = MeetingRequests.buildFileShareFinished(account, mCurrentInfo);
        sendChannelMessage(message.getId(), message.toJson());
    }
    //agora接口封装
    private static class AgoraClient {
        private AgoraAPI agoraApi;
        private static volatile AgoraClient instance;
        private String mChannelId = null;
        private String account = null;
        //连接创建agora连接实例
        private AgoraClient(){
            try{
                // If creation throws, agoraApi stays null; only logout and leaveChannel test for a
                // null API.
                agoraApi = AgoraAPI.getInstanceWithMedia(MelvenixApplication.getContext(),
                        "YOUR_AGORA_APP_ID",
                        RtcEngineEx.create(MelvenixApplication.getContext(),"YOUR_AGORA_APP_ID"
                        ,AgoraManager.getInstance().rtcHandler));
                // Callbacks go to the manager's handler, which getInstance already holds when this
                // runs, since the manager calls AgoraClient.
                agoraApi.callbackSet(AgoraManager.getInstance().agoraCallback);
                //开启通话中音量提示
                agoraApi.getMedia().enableAudioVolumeIndication(350, 3);
                agoraApi.getMedia().setLogFile(FileUtils2.logDir + "agora.log");
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public static AgoraClient getInstance() {
            if (instance == null) {
                synchronized (AgoraClient.class) {
                    if (instance == null) {
                        instance = new AgoraClient();
                    }
                }
            }
            return instance;
        }
        //获取agora连接实例
        private AgoraAPI getApi() {
            return agoraApi;
        }
        //登出
        private void logout() {
            if (getApi() != null) {
                // Leaves any joined channel before logging out, so the own person attribute is
                // deleted first.
                if (!TextUtils.isEmpty(mChannelId)) {
                    leaveChannel();
                }
                getApi().logout();
            }
            account = null;
        }
        //登录并创建token
        private void login2(String account) {
            this.account = account;
            // Logs in with the token from createToken, uid 0 and the device id.
            getApi().login("YOUR_AGORA_APP_ID",
                    account, MeetingRequests.createToken(account), 0
                    , DeviceInfo2.getInstance().getDeviceId());
        }
        //取消频道
        private void leaveChannel() {
            if (getApi() != null && !TextUtils.isEmpty(mChannelId)) {
                // Deleting the own person attribute lets other clients remove this user from their
                // on-stage lists.
                getApi().channelDelAttr(mChannelId, "person_" + account);
                getApi().channelLeave(mChannelId);
            }
            // The channel id is cleared even when nothing was left, so later attribute and message
            // calls carry a null channel.
            mChannelId = null;
            FloatBallManager.getInstance().dismiss(true);
            onChannelLeft();
        }
        //准备加入
        private void onChannelJoining() {

        }
        //频道已登出
        private void onChannelLeft() {

        }
        //设置频道属性
        private void setChannelAttr(String key, String value) {
            getApi().channelSetAttr(mChannelId, key, value);
        }
        //发送消息
        private void sendChannelMessage(String channelMessage, String messageId) {
            getApi().messageChannelSend(mChannelId, channelMessage, messageId);
        }
        //加入频道
        private void channelJoin(String channelId) {
            // Stored before the join call so that the attributes and messages sent from
            // onChannelJoined target this channel.
            mChannelId = channelId;
            getApi().channelJoin(mChannelId);
            onChannelJoining();
        }

        private void setSpeakerphone(boolean enable) {
            getApi().getMedia().setEnableSpeakerphone(enable);
        }

        private void setMuted(boolean muted) {
            getApi().getMedia().muteLocalAudioStream(muted);
        }
    }

}
