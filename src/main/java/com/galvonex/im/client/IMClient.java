/*
 * Singleton front end over the IM SDK's ApiContext. init chooses mars or non-mars mode, registers
 * AllCmdObserver as the message listener, adds connection callbacks and registers a connectivity
 * receiver; connect and login then pass in a ClientConfig built from the preferences. getGroupList
 * starts either a full initial fetch handled by InitGroupListCallback, guarded by two atomic
 * flags, or an incremental fetch handled by RefreshGroupListCallback. Both callbacks store results
 * through GroupListCache and forward them to RemoteSyncManager, and refresh results also start a
 * background prefetch of the latest messages for each group. init must run before connect,
 * cancelAll or any group fetch, because it creates mAllCmdObserver and mCache.
 */
package com.galvonex.im.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.util.BusProvider;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.model.MessageListResult;
import com.galvonex.im.chat.info.InfoHolder;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.im.msg.slice.MsgSlice;
import com.galvonex.im.msg.slice.MsgSliceMerger;
import com.galvonex.imsdk.YunConnectionListener;
import com.galvonex.imsdk.facade.ClientConfig;
import com.galvonex.imsdk.facade.ApiContext;
import com.galvonex.imsdk.facade.ResultCallback;
import com.galvonex.imsdk.facade.impl.MarsClient;
import com.galvonex.imsdk.c.request.CmdPushSender;
import com.galvonex.imsdk.mars.service.MarsProfile;
import com.galvonex.imsdk.model.ChatMessage;
import com.galvonex.imsdk.model.GroupInfo;
import com.galvonex.imsdk.model2.GroupPagedList;
import com.galvonex.imsdk.model2.PagedList;
import com.galvonex.imsdk.model2.SentMessage;
import com.galvonex.imsdk.service.ConnectionCallback;
import com.galvonex.logsdk.LogRecord;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.util.UserAgentHolder;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.utils.RxUtils;
import com.galvonex.utils.Logger;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class IMClient implements IProguardKeeper {
    public static final String TAG = "IMClient";
    /**
     * When true, onConnected skips starting the polling service.
     */
    public static boolean FORCE_OPEN_POLLING = false;

    private static IMClient sInstance;

    static {
        // 类名/路径被反射调用，修改时需要同步更新
        if (!"com.galvonex.im.client.IMClient".equals(IMClient.class.getName())) {
            // Class initialization fails with this exception if the fully qualified name no longer
            // equals the literal above.
            throw new RuntimeException("IMClient有反射调用，修改类名/路径需要做相应更新，否则反射调用失效");
        }
    }

    private AllCmdObserver mAllCmdObserver;
    private GroupListCache mCache;
    /**
     * Written only by the connection listener's onConnected and onDisconnected; read through
     * isConnect().
     */
    private boolean isConnect;//是否在线推送连接 mars及websocket

    /**
     * Double-checked creation under the class lock, so concurrent first calls create only one
     * instance.
     */
    public static IMClient getInstance() {
        if (sInstance == null) {
            synchronized (IMClient.class) {
                if (sInstance == null)
                    sInstance = new IMClient();
            }
        }
        return sInstance;
    }

    private IMClient() {
        // Runs once per process because the instance is cached, so the downgrade flag that
        // marsDownGrade sets is cleared only here.
        AppSettings.setMarsDownGrade(false);
    }

    public void init(Context context) {
        // Both modes are read from settings on every init, so a re-init after a downgrade can pick
        // a different mode.
        ApiContext.serviceMode = AppSettings.isMultiProcessEnabled();
        ApiContext.marsMode = AppSettings.shouldUseMars();

        if (ApiContext.marsMode) {
            ApiContext.getInstance().start(context, getProfile());
        } else {
            ApiContext.getInstance().init(context);
        }

        // IM sdk的Debug模式开关
        ApiContext.getInstance().setDebugMode(false);

        // Each init replaces the observer and the cache; existing callbacks then use the new cache
        // through the field.
        mAllCmdObserver = new AllCmdObserver();
        mCache = new GroupListCache();

        // 注册一个对所有推送进行观察的订阅者
        ApiContext.getInstance().setMessageListener(mAllCmdObserver);

        // WebSocket链接的断开、连接事件监听
        ApiContext.getInstance().addConnectionListener(new YunConnectionListener.Stub() {

            // Throttle timestamp for this listener instance; starting at 0 lets the first type-21
            // event query immediately unless the device booted less than five seconds earlier.
            private long lastQueryTime = 0;

            @Override
            public void onRetry() {
                // Any retry triggers the full teardown and re-init in marsDownGrade.
                marsDownGrade();
            }

            @Override
            public void onConnected() {
                isConnect = true;
                Logger.debug(TAG, "onConnected");
                // Query commands are subscribed again on every connect, because the server-side
                // subscription is tied to the connection.
                ApiContext.getInstance().getLogModule().subscribe(getQueryCommands());
                if (!FORCE_OPEN_POLLING) {
                    GetUnreadService.startPolling(MelvenixApplication.getContext());
                }
            }

            @Override
            public void onDisconnected() {
                Logger.debug(TAG, "onDisconnected");
                isConnect = false;
                // webSocketListener stays null until setWebSocketListener is called.
                if (webSocketListener != null)
                    webSocketListener.onDisconnected();
            }

            @Override
            public void onErrorCode(int retryCount) {
                Logger.debug(TAG, "onRetry : " + retryCount);
                // From the second retry onward, every error code starts the polling service again.
                if (retryCount >= 2) {
                    // 尝试启动一次Polling服务
                    GetUnreadService.startService(MelvenixApplication.getContext());
                }

            }

            @Override
            public void onStatusChanged(int type, int subType) {
                if (type == 21) {
                    // 错误类型21时触发query，5秒内最多一次
                    long currentTime = SystemClock.elapsedRealtime();
                    // Example: events at 10000 ms and 13000 ms give a query at 10000 only; another
                    // at 15001 ms queries again because 5001 > 5000.
                    if (currentTime - lastQueryTime > 5000) {
                        lastQueryTime = currentTime;
                        query();
                    }
                }
            }
        });

        // 链接状态的回调
        ApiContext.getInstance().setServiceListener(new ConnectionCallback() {
            @Override
            public void onConnectionChanged(int status) {
                if (status == 1) {
                    // Clearing both flags before querying lets a new initial fetch start even if
                    // an earlier callback never reset them.
                    initExtRunning.set(false);
                    initGroupRunning.set(false);
                    query();
                } else if (status == 2) {
                    login();
                }
            }
        });

        // 注册网络变化监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with the context passed to init, on every init call.
        context.registerReceiver(myBroadcastReceiver, intentFilter);
    }

    public void connect() {
        // Does nothing outside the main process or without an open token; login then sets the same
        // config again.
        if (MelvenixApplication.isMainProcess() && !TextUtils.isEmpty(AppPrefs.getInstance().getOpenToken())) {
            ApiContext.getInstance().connect(getConfig());
            login();
        }
    }

    // 主动关闭链接
    public void disconnect() {
        if (MelvenixApplication.isMainProcess())
            ApiContext.getInstance().setSuspended(true);
    }

    public void disconnectDelay() {
        // Only non-mars clients are resumed here.
        if (MelvenixApplication.isMainProcess() && !(ApiContext.getInstance() instanceof MarsClient)) {
            ApiContext.getInstance().setSuspended(false);
        }
    }

    public void login() {
        if (MelvenixApplication.isMainProcess() && !TextUtils.isEmpty(AppPrefs.getInstance().getOpenToken())) {
            ApiContext.getInstance().setConfig(getConfig());
        }
    }

    public void logout(boolean clearConnection) {
        if (MelvenixApplication.isMainProcess())
            ApiContext.getInstance().logout(clearConnection);
    }

    private void marsDownGrade() {
        // The flag is set before teardown, then the mars process is killed, ApiContext is reset,
        // and init and connect rebuild the listeners and the connection; a log record of type "99"
        // is written last.
        AppSettings.setMarsDownGrade(true);
        killProcess();
        ApiContext.reset();
        init(MelvenixApplication.getContext());
        connect();
        LogRecord logRecord = new LogRecord();
        logRecord.setType("99");
        logRecord.setFileName(getClass().getName());
        LogSdk.getInstance().logFormatted("", logRecord, 99);
    }

    public void killProcess() {
        // Only a MarsClient has a separate process to kill; any other client is left as it is.
        if (ApiContext.getInstance() instanceof MarsClient)
            ((MarsClient) ApiContext.getInstance()).killProcess();
    }

    // websocket或mars长链的设置参数
    public ClientConfig getConfig() {
        // Built fresh on every call, so changes to the token or server settings take effect on the
        // next connect or login.
        ClientConfig config = new ClientConfig();

        config.setOpenToken(AppPrefs.getInstance().getOpenToken());

        config.setHost(ServerConfig.ip);
        config.setSecure(ServerConfig.useHttps);
        config.setUserAgent(UserAgentHolder.getUserAgent2());

        config.setWebSocketUrl(ServerConfig.websocketUrl);

        // mars长链的设置参数
        config.setProfile(getProfile());
        config.setServerType(AppSettings.getServerType());
        return config;
    }

    /**
     * @param isExt 是否是外部群
     */
    public void getGroupList(boolean isExt, String fetchTime) {
        // The current user's eid is sent with the request, and both callbacks compare the returned
        // eid against it.
        String eid = CurrentUser.get().open_eid;
        if (isExt) {
            // An empty fetchTime forces a full initial fetch by clearing the init flag.
            if (TextUtils.isEmpty(fetchTime)) {
                UserPrefs.setInitExtGroup(false);
            }

            if (!UserPrefs.isInitExtGroup()) {
                // While an initial fetch is running, further calls on this path do nothing.
                if (!initExtRunning.get()) {
                    initExtRunning.set(true);
                    // 拉取所有外部群列表
                    ApiContext.getInstance().getChatModule().fetchChats(eid, new InitGroupListCallback(true));
                }
            } else {
                ApiContext.getInstance().getChatModule().fetchChats(eid, fetchTime,
                        new RefreshGroupListCallback(true));
            }
        } else {
            // Only the internal path increments this counter, keyed by the WebSocket mode, before
            // fetching.
            UserPrefs.incrementCount(AppSettings.getWebSocketMode());
            if (TextUtils.isEmpty(fetchTime)) {
                UserPrefs.setInitGroup(false);
            }

            if (!UserPrefs.isInitGroup()) {
                if (!initGroupRunning.get()) {
                    initGroupRunning.set(true);
                    // 拉取所有内部群列表
                    ApiContext.getInstance().getChatModule().fetchGroups(eid, new InitGroupListCallback(false));
                }
            } else {
                ApiContext.getInstance().getChatModule().fetchGroups(eid, fetchTime,
                        new RefreshGroupListCallback(false));
            }
        }
    }

    /**
     * Set when an initial fetch starts; cleared on failure, on a null or foreign-account result,
     * on the last page, or on connection status 1.
     */
    private AtomicBoolean initGroupRunning = new AtomicBoolean(false);
    private AtomicBoolean initExtRunning = new AtomicBoolean(false);

    class InitGroupListCallback implements ResultCallback<PagedList<GroupInfo>> {

        boolean ext;

        public InitGroupListCallback(boolean ext) {
            this.ext = ext;
        }

        @Override
        public void onResult(final PagedList<GroupInfo> object) {
            // A null result or one for a different account is discarded, but the running flag is
            // still cleared so a later fetch can start.
            if (object != null
                    && TextUtils.equals(object.getEid(), CurrentUser.get().open_eid)) {
                GroupListResponse result = MessageConverter.toGroupListResult(ext, object);//转化
                if(!result.isOk()){
                    Logger.debug("NewMsgFragment", "轮询消息GroupLis失败，原因：" + result.getError());
                    if (ext) {
                        initExtRunning.set(false);
                    } else {
                        initGroupRunning.set(false);
                    }
                }else {
                    // While more pages remain the flag stays set, so getGroupList does not start a
                    // second initial fetch.
                    if (result.isOk() && !result.isHasMore()) {
                        if (ext) {
                            initExtRunning.set(false);
                        } else {
                            initGroupRunning.set(false);
                        }
                    }
                    // Groups are saved before the fetch time and the UI update, so the UI reads
                    // groups that are already stored.
                    mCache.saveGroups(ext, result.getGroups());//创建内外群列表
                    mCache.saveFetchTime(ext, result.getUpdateTime(), result.isHasMore());
                    invokeUI(result, true, ext);
                }
            } else {
                if (ext) {
                    initExtRunning.set(false);
                } else {
                    initGroupRunning.set(false);
                }
            }
        }
    }

    class RefreshGroupListCallback implements ResultCallback<PagedList<GroupInfo>> {

        boolean ext;

        public RefreshGroupListCallback(boolean ext) {
            this.ext = ext;
        }

        @Override
        public void onResult(final PagedList<GroupInfo> object) {
            // A result for another account is ignored; there is no running flag to clear on this
            // path.
            if (object != null && TextUtils.equals(CurrentUser.get().open_eid, object.getEid())) {
                GroupListResponse result = MessageConverter.toGroupListResult(ext, object);
                mCache.saveGroups(ext, result.getGroups());
                // Only moves the stored time forward; see GroupListCache.saveLatestFetchTime.
                mCache.saveLatestFetchTime(ext, result.getUpdateTime());
                invokeUI(result, false, ext);
                // Runs after the UI update and works in the background.
                preFetch(result.getGroups());
            }
        }
    }

    //预拉取
    private Map<String, Object> preGroupIds = new ConcurrentHashMap<>();

    /**
     * For each refreshed group, picks a starting message id from the last local slice and fetches
     * newer messages. Each fetched batch is stored and merged into the slices. The group currently
     * open in RemoteSyncManager is skipped.
     */
    private void preFetch(final List<ChatGroup> groups) {
        if (AppSettings.isPreFetchEnabled() && groups != null) {
            RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                    for (final ChatGroup group : groups) {
                        if (group != null && (TextUtils.isEmpty(RemoteSyncManager.getInstance().getCurrentGroupId())
                                || !TextUtils.equals(RemoteSyncManager.getInstance().getCurrentGroupId(), group.groupId))) {
                            // 判断本地最末尾的Slice是否已包含最新的消息，若已包含则无需再请求数据
                            final MsgSlice lastSlice = MsgSliceDao.getInstance().getLastSlice(group.groupId);
                            // Stays null when the group has no local slice, so the fetch starts
                            // without a message id.
                            String groupMsgId = null;
                            if (lastSlice != null) {
                                // String comparison of ids: if the slice's end is behind the
                                // group's latest message, the fetch continues from endMsgId,
                                // otherwise from beginMsgId.
                                if (lastSlice.endMsgId.compareTo(group.lastMsgId) < 0)
                                    groupMsgId = lastSlice.endMsgId;
                                else
                                    groupMsgId = lastSlice.beginMsgId;
                            }

                            // Example: with a slice from "a3" to "a7" and lastMsgId "a9", "a7" <
                            // "a9", so the fetch starts at "a7"; with no slice and a null
                            // lastMsgId, both values are null and the group is skipped.
                            if (TextUtils.equals(group.lastMsgId, groupMsgId))
                                continue;
                            // put returns the previous value, so a non-null result means a fetch
                            // for this group is already in flight; the callback removes the entry.
                            if (preGroupIds.put(group.groupId, new Object()) != null)
                                continue;
                            final String groupId = group.groupId;
                            ApiContext.getInstance().getSyncModule().fetchLatestMessages(group.groupId, groupMsgId, new ResultCallback<GroupPagedList<ChatMessage>>() {
                                @Override
                                public void onResult(GroupPagedList<ChatMessage> object) {
                                    try {
                                        // The entry is removed before conversion, so a failure
                                        // later in the callback still frees the group for another
                                        // prefetch.
                                        preGroupIds.remove(groupId);
                                        NetworkResponse2<MessageListResult> msgResult = MessageConverter.toMessageListResult(object, true);
                                        if (msgResult.isSuccess() && msgResult.getResult().messageList != null
                                                && msgResult.getResult().messageList.size() > 0) {
                                            List<Message2> list = msgResult.getResult().messageList;
                                            // The last element of the converted list is used as
                                            // the group's newest message for the cache and the
                                            // group record.
                                            Message2 lastMsg = list.get(list.size() - 1);
                                            Cache.saveMsgListInTransaction(null, groupId, lastMsg.msgId, list);
                                            MessageListLoader.updateGroupLastMsg(groupId, lastMsg);
                                            MsgSlice slice = new MsgSlice(msgResult.getResult().msgs, groupId);
                                            BusProvider.getBus().postToMainThread(new InfoHolder("预拉取到消息 " + list.size() + " 条  群组名 :" + group.groupName));
                                            //1.预拉取时 若本地无消息，则存储拉取最新消息
                                            if (lastSlice == null) {
                                                // With no local slice, the fetched slice is saved as
                                                // it is; otherwise it is merged with the previous
                                                // last slice.
                                                MsgSliceDao.getInstance().save(slice);
                                            } else {
                                                //2.合并之前的
                                                MsgSlice result = MsgSliceMerger.merge(lastSlice, slice);
                                                MsgSliceDao.getInstance().save(result);
                                                // Only groups with groupType 1 have the merged
                                                // messages marked read.
                                                if (group.groupType == 1)
                                                    MessageListLoader.markMessagesRead(groupId, msgResult.getResult().msgs);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // Emitted once the loop has started the fetches; it does not wait for their
                    // callbacks.
                    e.onNext(new Object());
                    e.onComplete();
                }
            });
        }
    }

    public void setForeground(boolean isForeground) {
        ApiContext.getInstance().setForeground(isForeground);
        Logger.info(TAG, "hour setForeground");
        // A query runs only in mars mode and only when coming to the foreground.
        if (ApiContext.marsMode && isForeground) {
            query();
        }
    }

    public void query() {
        // Subscribes only when the log module is a CmdPushSender; otherwise the call does nothing.
        if (ApiContext.getInstance().getLogModule() instanceof CmdPushSender) {
            ApiContext.getInstance().getLogModule().subscribe(getQueryCommands());
        }
    }

    private void invokeUI(GroupListResponse result, boolean isInit, boolean isExt) {
        RemoteSyncManager.getInstance().invokeUI(result, isInit, isExt);
    }

    // mars长链的设置参数
    private MarsProfile getProfile() {
        // Server type 0 selects EntryServerConfig, 2 selects PublicServerConfig, and any other
        // value, such as 1, selects TestServerConfig.
        return AppSettings.getServerType() == 0 ? new EntryServerConfig()
                : 2 == AppSettings.getServerType() ? new PublicServerConfig() : new TestServerConfig();
    }

    private Map<String, String> getQueryCommands() {
        // Maps each command to a since-value; only pubAcctChange sends a stored time and every
        // other command sends null.
        Map<String, String> commandList = new HashMap<String, String>();
        commandList.put("message", null);// 获取消息
        commandList.put("messageRead", null);// 获取消息回执
        commandList.put("extMessage", null); //获取外部群消息
        commandList.put("extMessageRead", null);// 获取外部群消息回执
        commandList.put("addressbook", null); // 获取通信录
        commandList.put("mCloudParam", null); // 设置参数
        commandList.put("pubAcctChange", UserPrefs.getPublicAccountLastUpdateTime()); // 获取公众号
        commandList.put("appSub", null); // 获取应用中心
        commandList.put("exitGroup", null); // 退群通知
        commandList.put("extSystemMsg", null); // 普通外部号推送提示
        return commandList;
    }

    public void clearExtUnFriendsAsyn(final List<String> listPersonId) {
        RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // The batch delete runs in the RxUtils subscription instead of inline in the
                // caller.
                PersonDataHelper.getInstance().deleteInBatches(listPersonId);
                e.onNext(new Object());
                e.onComplete();
            }
        });
    }

    public void setWebSocketListener(DisconnectListener webSocketListener) {
        this.webSocketListener = webSocketListener;
    }

    public void clearTask() {
        // Cancels tasks inside the SDK; cancelAll below stops the push handlers instead.
        ApiContext.getInstance().cancelAll();
    }

    public void cancelAll() {
        // Requires init to have run first, because mAllCmdObserver is created there.
        mAllCmdObserver.cancelAll();
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The SDK is told about every connectivity broadcast; a query follows only when the
            // network is connected and mars mode is on.
            ApiContext.getInstance().onNetworkChange();
            if (CursorUtils.NetworkHelper.isNetworkConnected() && ApiContext.marsMode) {
                query();
            }
        }
    };
    private DisconnectListener webSocketListener;

    public void readPreMsg(String groupId, String msgId, String groupMsgId, ResultCallback<Boolean> callback) {
        // Passes the call to the sync module's removeMessage with the same arguments.
        ApiContext.getInstance().getSyncModule().removeMessage(groupId, msgId, groupMsgId, callback);
    }

    public void sendMessage(SendMessageItem pendingMessage, final com.galvonex.im.message.ResultCallback<SentMessage> callback) {
        // Converts the pending item into an SDK message and passes the SentMessage result to the
        // caller unchanged.
        ApiContext.getInstance().getNotifyModule().sendMessage(MessageConverter.toImMessage(pendingMessage), new ResultCallback<SentMessage>() {
            @Override
            public void onResult(SentMessage object) {
                handleSendResult(object);
            }

            public void handleSendResult(final SentMessage message) {
                callback.onResult(message);
            }
        });
    }

    public void getMessageList(String groupId, String msgId, int before, String endGroupMsgId, String latestGroupMsgId,
                               final int direction, final com.galvonex.im.message.ResultCallback<NetworkResponse2<MessageListResult>> callback1) {
        ApiContext.getInstance().getSyncModule().queryMessages(groupId, msgId, before, endGroupMsgId,
                latestGroupMsgId, direction, new ResultCallback<GroupPagedList<ChatMessage>>() {
                    @Override
                    public void onResult(GroupPagedList<ChatMessage> object) {
                        handleMessageResult(object);
                    }

                    public void handleMessageResult(final GroupPagedList<ChatMessage> listResult) {
                        // Converts with false here, whereas prefetch passes true.
                        callback1.onResult(MessageConverter.toMessageListResult(listResult, false));
                    }
                });
    }

    public boolean isConnect() {
        return isConnect;
    }
}
