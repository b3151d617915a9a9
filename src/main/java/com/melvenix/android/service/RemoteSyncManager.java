/*
 * A singleton that pulls changes from the server and hands them to the rest of the app. Most sync
 * methods guard themselves with their own AtomicBoolean: they return when it is set, set it, send
 * a request and clear it once the results are stored in prefs or caches. syncCompanySettings
 * fetches a summary of changes for the current user and, for each changed field, starts the
 * matching follow-up refresh. Results reach registered DispatchListeners through notifyListeners,
 * keyed by an int type (1, 2, 7, 8 and 10 are used here), or go out as event objects on
 * BusProvider. currentGroupId links the public-account group loads and invokeUI to the open chat,
 * and clearQueue resets every flag and drops the listeners.
 */
package com.melvenix.android.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.emoji.UserWrapper;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.model.UserInfoHolder;
import com.melvenix.android.model.ContactList;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.PortalActions;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.dispatch.DispatchListener;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.message.UnreadCountRequest;
import com.dornemex.eas.eclite.message.CommonMsgResponse;
import com.dornemex.eas.eclite.message.ExitGroupsRequest;
import com.dornemex.eas.eclite.message.GroupIdListResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.MessageReadListRequest;
import com.dornemex.eas.eclite.message.MessageUnreadCountResponse;
import com.dornemex.eas.eclite.message.ConversTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.NetworkMsgsReq;
import com.dornemex.eas.eclite.message.openserver.NetworkListResp;
import com.dornemex.eas.eclite.message.openserver.ExtraFriendsSync;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountsInfoResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicGroupListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicGroupListResponse;
import com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.account.login.LoginHelper;
import com.dornemex.openaccess.request.AppParamsRequest;
import com.dornemex.openaccess.request.LoginResultHolder;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ExtendUpdateHolder;
import com.galvonex.im.chat.info.ChatExtraStub;
import com.galvonex.im.client.IMClient;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.OpenStatusRequest;
import com.galvonex.ui.todonoticenew.request.SelectTodoInfoRequest;
import com.galvonex.ui.todonoticenew.request.TodoDetailResponse;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/**
 * 与服务端同步数据的单例
 */
public class RemoteSyncManager {
    /**
     * Created by getInstance on its first call and reused after that.
     */
    private static RemoteSyncManager instance = null;

    private RemoteSyncManager() {
    }

    public static RemoteSyncManager getInstance() {
        if (instance == null) {
            instance = new RemoteSyncManager();
        }
        return instance;
    }

    /**
     * Stays null until the first addListener call, which wraps it as a synchronized list;
     * notifyListeners locks that list while it iterates.
     */
    private List<DispatchListener> listeners;
    /**
     * Key passed to Cache.getGroupLastFetchTime in syncCompanySettings; it stays empty until
     * setCacheKey is called.
     */
    private String cacheKey = "";
    /**
     * Group id of the open chat, with empty meaning no chat is open; loadPublicAccountGroupPage
     * and invokeUI act only on a response group whose groupId equals it.
     */
    private String currentGroupId = "";

    public String getCurrentGroupId() {
        return currentGroupId;
    }

    private boolean initialized = false;
    /**
     * Each flag below guards one sync method, so a second call made while the first is marked
     * running is dropped rather than queued.
     */
    private AtomicBoolean publicGroupSyncing = new AtomicBoolean(false);
    private AtomicBoolean publicMessageSyncing = new AtomicBoolean(false);
    private AtomicBoolean groupMemberSyncing = new AtomicBoolean(false);
    private AtomicBoolean settingSyncing = new AtomicBoolean(false); // 同步应用设置
    private AtomicBoolean companyInfoSyncing = new AtomicBoolean(false);
    private AtomicBoolean userSettingSyncing = new AtomicBoolean(false);
    private AtomicBoolean groupListSyncing = new AtomicBoolean(false);
    private AtomicBoolean groupIdsSyncing = new AtomicBoolean(false);
    private AtomicBoolean extGroupIdsSyncing = new AtomicBoolean(false);
    private AtomicBoolean todoSyncing = new AtomicBoolean(false);
    private AtomicBoolean personLookupRunning = new AtomicBoolean(false);
    private AtomicBoolean openServerSyncing = new AtomicBoolean(false);
    private AtomicBoolean personStatusSyncing = new AtomicBoolean(false);

    private int pageSizeHint = 0;
    private int retryCount = 0;

    /**
     * Running offset for automatic paging in loadPublicAccountGroupPage; it advances by the
     * request's page count after each page that reports more.
     */
    private int publicGroupOffset = 0;

    public void clearListeners() {
        if (listeners != null)
            listeners.clear();
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * Clearing the public group and message flags lets a sync for the new group start even while
     * one for the previous group is still marked running.
     */
    public void setCurrentGroupId(String groupId) {
        this.currentGroupId = groupId;
        publicGroupSyncing.set(false);
        publicMessageSyncing.set(false);
    }

    /**
     * Starts the chat session of groupId (an empty id ends it): it becomes the current group, whose
     * list changes are passed on to the open chat, and its group and message syncs may start again.
     */
    public void clearSession(String groupId) {
        setCurrentGroupId(groupId);
    }

    /**
     * Drops the pending syncs (on logout or company switch): every sync is marked not running and
     * the dispatch listeners are removed.
     */
    public void clearQueue() {
        // This array has to include every AtomicBoolean field, because a flag left out would stay
        // set after a logout and keep its sync from ever running again.
        AtomicBoolean[] flags = {publicGroupSyncing, publicMessageSyncing, groupMemberSyncing, settingSyncing,
                companyInfoSyncing, userSettingSyncing, groupListSyncing, groupIdsSyncing, extGroupIdsSyncing,
                todoSyncing, personLookupRunning, openServerSyncing, personStatusSyncing};
        for (AtomicBoolean flag : flags) {
            flag.set(false);
        }
        clearListeners();
    }

    /**
     * 调用同步操作
     */
    public void syncCompanySettings() {
        // Sends one UnreadCountRequest carrying the group fetch time, the public account time and
        // the message-read time. NetworkSender.send fills msgResponse before it returns, so this
        // method waits for the whole round trip and runs every follow-up in order.
        Logger.debug("HttpRemoter", "begin remoteNeedUpdate");
        String lastFetchTime = Cache.getGroupLastFetchTime(cacheKey);
        CommonMsgResponse msgResponse = null;
        try {
            AppPrefs.getInstance().getString("switch_company_list");
            JSONArray userIds = new JSONArray();
            // The array holds only the current user's id, so the server reports on that one user
            // and the response entry is looked up by that id.
            userIds.put(CurrentUser.get().id);

            UnreadCountRequest cmr = new UnreadCountRequest();
            cmr.setUserIds(userIds);
            cmr.setUpdateTime(lastFetchTime);
            cmr.pubAcctUpdateTime = UserPrefs.getPublicAccountLastUpdateTime();
            cmr.msgLastReadUpdateTime = ClientConfig.getInstance().getMsgUnreadLastUpdateTime();

            msgResponse = new CommonMsgResponse();
            NetworkSender.send(cmr, msgResponse);

            // Error code 2 on a server or fake message is handled as a forced logout: when erase
            // is false the user is logged out with the error shown, otherwise the data is cleared
            // and the login flow starts again.
            if ((2 == msgResponse.getErrorCode())
                    && (msgResponse.isEMPServerMessage() || msgResponse.isFakeMessage())) {
                if (!msgResponse.erase) {
                    // 马上用logout接口退出 并弹出错误提示
                    IntentHelper.logoutXt(HomeMainFragmentActivity.getHomeActivity(), msgResponse.getError());
                } else {
                    //清除数据退出，重走登录流程
                    IntentHelper.logoutAndLogin(HomeMainFragmentActivity.getHomeActivity(),msgResponse.getError());
                }
            }
            if (!StringUtils2.isNullOrBlank(CurrentUser.get().id)) {
                if (msgResponse.getConversations() != null && msgResponse.getConversations().containsKey(CurrentUser.get().id)) {

                    PortalActions.checkAppListVersionAsync(msgResponse.getConversations().get(CurrentUser.get().id).appLastUpdateTime);
                    IntentHelper.refreshRecentContacts(SystemUtils.getContext(), msgResponse.getConversations().get(CurrentUser.get().id).addressBookLastUpdateTime);
                    IntentHelper.updateUserField(msgResponse.getConversations().get(CurrentUser.get().id).pubAcctLastUpdateTime, msgResponse.getConversations().get(CurrentUser.get().id).pubAcctIds);
                    //外部联系人更新
                    if (!StringUtils2.isNullOrBlank(msgResponse.getConversations().get(CurrentUser.get().id).extContactChangeUpdateTime)) {
                        ExtraFriendsSync.getInstance(SystemUtils.getContext()).updateIfNewer(msgResponse.getConversations().get(CurrentUser.get().id).extContactChangeUpdateTime);
                    }
                    //更新组群
                    if (msgResponse.getConversations().get(CurrentUser.get().id).flag) {
                        // When flag is set, the internal group list is fetched starting from
                        // lastFetchTime; the same call with true and the stored external time
                        // fetches the external groups further down.
                        IMClient.getInstance().getGroupList(false, lastFetchTime);
                    }
                    //混合云参数更新
                    IntentHelper.updateMCloudParams(SystemUtils.getContext(), msgResponse.getConversations().get(CurrentUser.get().id).mCloudParamLastUpdateTime);

                    if (msgResponse.getConversations().get(CurrentUser.get().id).hasMsgRead) {
                        IntentHelper.refreshOrgBadge(SystemUtils.getContext());
                    }
                    ExtraFriendsSync.updateApplyNumber(msgResponse.getConversations().get(CurrentUser.get().id).extContactApplyChangeNumber);
                    if (msgResponse.getConversations().get(CurrentUser.get().id).hasExitGroup) {
                        // 有变化
                        IntentHelper.refreshUnreadTodo();
                    }
                    if (msgResponse.getConversations().get(CurrentUser.get().id).extGroupHasExitGroup) {
                        // 有变化
                        IntentHelper.refreshUnreadWorkflow();
                    }

                    IntentHelper.refreshTodoNoticeById(msgResponse.getConversations().get(CurrentUser.get().id).todoUpdateTime);
                }
            }
            // 外部组群
            if (msgResponse.getConversations().get(CurrentUser.get().id).extGroupFlag) {
                IMClient.getInstance().getGroupList(true, UserPrefs.getExtGroupLastUpdateTime());
            }
            // 外部通讯录-待办
            if (msgResponse.getConversations().get(CurrentUser.get().id).extGroupHasMsgRead) {
                IntentHelper.refreshTodoNotice(SystemUtils.getContext());
            }

        } catch (Exception e) {
        }
        // Type 1 listeners get the response whenever the response object was created, even if an
        // exception stopped the follow-up steps part way through.
        if (msgResponse != null)
            notifyListeners(1, msgResponse);

        Logger.debug("HttpRemoter", "end remoteNeedUpdate");
    }

    /**
     * 更新人员在线离线状态
     */
    public void syncPersonStatus() {
        // The stored person_status time is sent so the server can reply from that point; if
        // reading it throws, 0 is sent instead. The request runs asynchronously through
        // RequestManager.
        if (personStatusSyncing.get()) {
            return;
        }
        personStatusSyncing.set(true);
        long lastUpdateTime = 0;
        try {
            lastUpdateTime = TeamSettings.getLongSetting("person_status");
        } catch (Exception e) {
        }

        OpenStatusRequest openStatusRequest = new OpenStatusRequest(new NetworkResponse2.RequestCallback<OpenStatusRequest.StatusResult>() {
            @Override
            protected void onError(NetworkException e) {
                personStatusSyncing.set(false);
            }

            @Override
            protected void onSuccess(OpenStatusRequest.StatusResult result) {
                final OpenStatusRequest.StatusResult finalResult = result;
                // Only a non-empty status list stores the server's lastTime, so an empty reply
                // keeps the old point. The work statuses are written on an io thread, and back on
                // the main thread a ContactList is posted and the colleague status broadcast is
                // sent.
                if (result != null && result.statuses != null && !result.statuses.isEmpty()) {
                    TeamSettings.putLong("person_status", finalResult.lastTime);
                    Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> e) throws Exception {
                            PersonDataHelper.getInstance().updateWorkStatus(finalResult.statuses);
                            e.onNext(new Object());
                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    BusProvider.postToMainThread(new ContactList(finalResult.statuses));
                                    SystemUtils.getContext().sendBroadcast(new Intent("define_colleague_status_change"));
                                }
                            });
                }

                // The flag is cleared once onSuccess returns, which happens before the io thread
                // finishes its database write, so a new status sync can start while that write is
                // still running.
                personStatusSyncing.set(false);
            }
        });
        openStatusRequest.setLastUpdateTime(lastUpdateTime);
        RequestManager.getInstance().executeAsync(openStatusRequest);
    }

    /**
     * 同步网络列表
     */
    public void syncOpenServerConfig() {
        // Blocking call. On success the relation groups are synced from response.networks; on
        // failure the cache is told to clear deleted groups.
        if (openServerSyncing.get()) {
            return;
        }

        openServerSyncing.set(true);

        NetworkMsgsReq req = new NetworkMsgsReq();
        NetworkListResp response = new NetworkListResp();

        NetworkSender.send(req, response);
        if (response.isOk()) {
            new GroupCacheDao(MelvenixApplication.getContext(), 0, "").syncRelationGroups(response.networks);
        } else {
            //失败清理数据
            new GroupCacheDao(MelvenixApplication.getContext(), 0, "").clearDeletedGroups();
        }

        openServerSyncing.set(false);
    }

    /**
     * 同步组ID
     */
    public void syncGroupIds() {
        if (groupIdsSyncing.get()) {
            return;
        }

        // Returns before setting its flag when no exit time is stored, so this sync does nothing
        // until a starting time exists.
        String lastUpdateTime = UserPrefs.getExitGroupsLastUpdateTime();
        if (TextUtils.isEmpty(lastUpdateTime)) {
            return;
        }
        groupIdsSyncing.set(true);

        ExitGroupsRequest request = new ExitGroupsRequest();
        request.lastUpdateTime = lastUpdateTime;
        GroupIdListResponse response = new GroupIdListResponse();

        NetworkSender.send(request, response);
        if (response.isOk()) {
            // The new time is saved only when the server sends one, so an empty reply keeps the
            // old point. The participants of every group id in the response are then deleted from
            // the default group cache.
            if (!TextUtils.isEmpty(response.lastUpdateTime)) {
                UserPrefs.setExitGroupsLastUpdateTime(response.lastUpdateTime);
            }
            GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext());
            dao.deleteParticipantsOfGroups(response.groupIds);
        }

        groupIdsSyncing.set(false);
    }

    /**
     * 同步外部组群ID
     */
    public void syncExtGroupIds() {
        if (extGroupIdsSyncing.get()) {
            return;
        }

        // The external version of syncGroupIds, using the external exit time and an
        // ExitGroupsRequest built with true.
        String lastUpdateTime = UserPrefs.getExitExtGroupsLastUpdateTime();
        if (TextUtils.isEmpty(lastUpdateTime)) {
            return;
        }
        extGroupIdsSyncing.set(true);

        ExitGroupsRequest request = new ExitGroupsRequest(true);
        request.lastUpdateTime = lastUpdateTime;
        GroupIdListResponse response = new GroupIdListResponse();

        NetworkSender.send(request, response);
        if (response.isOk()) {
            if (!TextUtils.isEmpty(response.lastUpdateTime)) {
                UserPrefs.setExitExtGroupsLastUpdateTime(response.lastUpdateTime);
            }
            // Participants of the exited groups are deleted from the cache opened with 4 and also
            // from the default cache.
            GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext(),
                    4, null);
            dao.deleteParticipantsOfGroups(response.groupIds);

            GroupCacheDao common_dao = new GroupCacheDao(MelvenixApplication.getContext());
            common_dao.deleteParticipantsOfGroups(response.groupIds);
        }

        extGroupIdsSyncing.set(false);
    }

    /**
     * 同步消息已读更新时间
     */
    public void syncCompanyInfo(){
        if (companyInfoSyncing.get()) {
            return;
        }

        companyInfoSyncing.set(true);

        // Sends the stored message-read time and saves the new one only when the response has a
        // non-empty value, so a failed request leaves the stored time unchanged.
        MessageReadListRequest request = new MessageReadListRequest();
        request.setLastUpdateTime(ClientConfig.getInstance().getMsgUnreadLastUpdateTime());
        MessageUnreadCountResponse response = new MessageUnreadCountResponse();

        NetworkSender.send(request, response);
        if (!TextUtils.isEmpty(response.getLastUpdateTime()))
            ClientConfig.getInstance().setMsgUnreadLastUpdateTime(response.getLastUpdateTime());

        companyInfoSyncing.set(false);
    }

    /**
     * 同步外部消息已读更新时间
     */
    public void syncUserSettings() {
        if (userSettingSyncing.get()) {
            return;
        }

        userSettingSyncing.set(true);

        // Same pattern as syncCompanyInfo, but with the external request variant and the external
        // read time kept in UserPrefs.
        MessageReadListRequest request = new MessageReadListRequest(true);
        request.setLastUpdateTime(UserPrefs.getExtMsgLastReadUpdateTime());
        MessageUnreadCountResponse response = new MessageUnreadCountResponse();

        NetworkSender.send(request, response);

        if (!TextUtils.isEmpty(response.getLastUpdateTime()))
            UserPrefs.setExtMsgLastReadUpdateTime(response.getLastUpdateTime());

        userSettingSyncing.set(false);
    }

    /**
     * 同步群组列表
     */
    public void syncGroupList() {
        if (groupListSyncing.get()) {
            return;
        }

        groupListSyncing.set(true);

        // Reads every cached group and writes it back through saveGroups, which ignores the null
        // time and the cleaned argument.
        saveGroups(GroupCacheDao.getAllGroups(), null, true);

        groupListSyncing.set(false);
    }

    /**
     * Saves only when groups is non-null; groupsUpdateTime and cleaned are not used.
     */
    public void saveGroups(List<ChatGroup> groups, String groupsUpdateTime, boolean cleaned) {
        if (groups != null) {
            GroupCacheDao dao = new GroupCacheDao(MelvenixApplication.getContext(), 0, null);
            dao.saveGroups(groups);
        }
    }

    public void loadPublicAccountGroups(final String publicId, String lastUpdateTime) {
        loadPublicAccountGroupPage(publicId, lastUpdateTime, 0);
    }

    /**
     * An empty lastUpdateTime means a full load, which pages automatically: if getCount returns
     * 20, pages are fetched at offsets 0, 20, 40 and so on until a page has isMore false or fails.
     * A non-empty time fetches one page only. Each page notifies type 7 listeners and posts a
     * UserWrapper.
     */
    public void loadPublicAccountGroupPage(final String publicId, String lastUpdateTime, final int offset) {
        boolean autoPage = false;
        Logger.info("HttpRemoter", "begin remoteGetPublicAccountGroupList");
        if (TextUtils.isEmpty(lastUpdateTime)) {
            autoPage = true;
            publicGroupOffset = offset;
        }

        long st = System.currentTimeMillis();
        PublicGroupListRequest request = new PublicGroupListRequest();
        request.setPublicId(publicId);
        request.setLastUpdateTime(lastUpdateTime);
        request.setOffset(offset);
        PublicGroupListResponse response = new PublicGroupListResponse();
        response.setPublicId(publicId);

        NetworkSender.send(request, response);

        // The fetch time is stored per public id only when it is non-empty, so the next
        // incremental call starts from it.
        if (!StringUtils2.isNullOrEmpty(response.getUpdateTime())) {
            Cache.setGroupLastFetchTime(publicId, response.getUpdateTime());
        }
        notifyListeners(7, response);

        BusProvider.postToMainThread(new UserWrapper());

        Logger.info("HttpRemoter", "end remoteGetPublicAccountGroupList use:" + (System.currentTimeMillis() - st));

        if (autoPage && response.isMore() && response.success) {
            publicGroupOffset += request.getCount();
            loadPublicAccountGroupPage(publicId, lastUpdateTime, publicGroupOffset);
        }

        // This runs after any recursive page load has returned, so the pages are checked from the
        // last one back to the first. A page that holds the open chat's group syncs that group's
        // messages, starting from its cached update time.
        if (!TextUtils.isEmpty(currentGroupId)) {
            for (ChatGroup g : response.getGroups()) {
                if (currentGroupId.equals(g.groupId)) {
                    // 加载该组的内容
                    String previousUpdateTime = PublicGroupCacheItem.getUpdateLastUpdateTime(currentGroupId);
                    syncPublicAccountMessages(currentGroupId, publicId, previousUpdateTime);
                    break;
                }
            }
        }
    }

    /**
     * Blocking call. It notifies type 8 listeners, then caches the message list under the public
     * id and group id together with the response's update time.
     */
    public void syncPublicAccountMessages(final String groupId, final String publicId, String lastUpdateTime) {
        if (publicMessageSyncing.get()) {
            return;
        }

        publicMessageSyncing.set(true);

        Logger.info("HttpRemoter", "begin remoteGetPublicAccountMessageList");
        long st = System.currentTimeMillis();

        RecordTimelineRequest request = new RecordTimelineRequest();
        request.setGroupId(groupId);
        request.setPublicId(publicId);
        request.setLastUpdateTime(lastUpdateTime);
        ConversTimelineResponse response = new ConversTimelineResponse();
        NetworkSender.send(request, response);

        notifyListeners(8, response);
        EcLiteDispatcher.cacheMessageList(publicId, groupId, response.getUpdateTime(), response.getMessageList());

        publicMessageSyncing.set(false);

        Logger.info("HttpRemoter", "end remoteGetPublicAccountMessageList use:" + (System.currentTimeMillis() - st));
    }

    /**
     * update the group && user information
     */
    public void invokeUI(GroupListResponse glResponse, boolean singleChat, boolean clean) {
        // Listeners of both type 2 and type 10 get the same response. Single chats stop at this
        // point.
        getInstance().notifyListeners(2, glResponse);
        getInstance().notifyListeners(10, glResponse);
        if (singleChat) return;

        if (TextUtils.isEmpty(currentGroupId)) {
            return;
        }
        // For the open group only: AppGroupInfo and ExtendUpdateHolder are posted when their times
        // are non-empty, a UserWrapper is always posted, and ChatExtraStub is posted for an
        // announcement only when clean is false.
        for (ChatGroup g : glResponse.getGroups()) {
            if (currentGroupId.equals(g.groupId)) {
                if (!TextUtils.isEmpty(g.appUpdateTime)) {
                    BusProvider.postToMainThread(new AppGroupInfo(g.appUpdateTime));
                }

                if (!TextUtils.isEmpty(g.extendUpdateTime)) {
                    BusProvider.postToMainThread(new ExtendUpdateHolder(g.extendUpdateTime));
                }

                BusProvider.postToMainThread(new UserWrapper(g));
                if (!clean) {
                    if (g.isHasAnnouncement()) {
                        BusProvider.postToMainThread(new ChatExtraStub());
                    }
                    if (!TextUtils.isEmpty(g.updateFlag)) {
                        String groupUpdateId = Cache.getGroupUpdateLastUpdateTime(g.groupId);
                        if (g.updateFlag.equals(groupUpdateId)) {
                        }
                    }
                }
                break;
            }
        }
    }

    public void syncTodoInfo(long lastUpdateTime) {
        Logger.warn("v10todo", "remoteSelectTodoInfo lastUpdateTime : " + lastUpdateTime);
        if (todoSyncing.get()) {
            return;
        }
        todoSyncing.set(true);

        SelectTodoInfoRequest request = new SelectTodoInfoRequest();
        TodoDetailResponse response = new TodoDetailResponse();
        NetworkSender.send(request, response);

        if (response.isOk() && response.todo != null) {
            TeamSettings.putLong("todo_notice_updatetime", lastUpdateTime);
            BusProvider.postToMainThread(new UserInfoHolder(response.todo));
        }

        todoSyncing.set(false);
    }

    /**
     * Turns a mention into a person id. It first matches the name against the group's cached
     * participants; for a non-external group with no match, it falls back to the current user or
     * to a lookup by name. The flag is set inside run and cleared in success or fail.
     */
    public void openUserInfo(final Context context, final String name, final ChatGroup chatGroup) {
        if (TextUtils.isEmpty(name) || chatGroup == null)
            return;

        if (personLookupRunning.get()) {
            return;
        }

        com.melvenix.android.network.RequestManager.request(null, new com.melvenix.android.network.RequestManager.RequestCallback<String>() {
            private String personId = null;

            @Override
            public void run(String id) throws AbsException {
                personLookupRunning.set(true);
                // 带@符号
                String personName = name.substring(1);
                List<Person> list = GroupCacheDao.loadPaticipant(chatGroup.groupId);
                if (list != null && !list.isEmpty() && personName != null) {
                    for (Person person : list)
                        if (person != null && personName.equals(person.name)) {
                            personId = person.id;
                            break;
                        }
                }

                if (!chatGroup.isExtGroup() && TextUtils.isEmpty(personId)) {
                    if (name.equals(CurrentUser.get().name)) {
                        // 当前用户
                        personId = CurrentUser.get().id;
                    } else {
                        personId = PersonDataHelper.getInstance().getPersonIdByName(personName);
                    }
                }
            }

            @Override
            public void success(String r) {
                personLookupRunning.set(false);

                // The user info page opens only when an id was found; otherwise the tap does
                // nothing.
                if (!TextUtils.isEmpty(personId)) {
                    // 进入个人详情页
                    Intent intent = new Intent();
                    intent.setClass(context, XTUserInfoFragmentNewActivity.class);
                    intent.putExtra("userId", personId);
                    context.startActivity(intent);
                }
            }

            @Override
            public void fail(String r, AbsException e) {
                personLookupRunning.set(false);
            }
        });
    }

    public void addListener(DispatchListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = Collections.synchronizedList(new LinkedList<DispatchListener>());
            }
            // Removing before adding means a listener registered twice appears only once and moves
            // to the end of the list.
            removeListener(listener);
            listeners.add(listener);
        }
    }

    public void removeListener(DispatchListener listener) {
        if (listener != null && listeners != null)
            listeners.remove(listener);
    }

    /**
     * Calls onResult only on listeners whose getType equals type. The list's lock is held for the
     * whole loop, which a synchronized list needs during iteration. An exception from one listener
     * is logged and the remaining listeners still run.
     */
    public void notifyListeners(int type, BaseResponse response) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        synchronized (listeners) {
            for (DispatchListener ls : listeners) {
                if (ls.getType() == type) {
                    try {
                        ls.onResult(response);
                    } catch (Exception e) {
                        com.melvenix.android.util.Logger.logTagged("invokeListener", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 同步公众号信息
     */
    public void syncPersonsInGroup(String updateTime, String publicIds) {
        // Stores the returned persons first. Only when that list is non-empty is updateTime saved
        // as the public account time, and each person's name, photo and fold state copied to their
        // single-chat group if one exists.
        if (ListUtils.isEmpty(publicIds)) {
            return;
        }

        if (groupMemberSyncing.get()) {
            return;
        }

        groupMemberSyncing.set(true);

        PublicAccountsInfoRequest request = new PublicAccountsInfoRequest();
        request.publicIds = publicIds;
        PublicAccountsInfoResponse response = new PublicAccountsInfoResponse();
        NetworkSender.send(request, response);
        PersonDataHelper.getInstance().insertOrUpdateBatch(response.persons, false);

        if (response.persons != null && !response.persons.isEmpty()) {
            // 更新时间
            UserPrefs.setPublicAccountLastUpdateTime(updateTime);
            for (int i = 0; i < response.persons.size(); i++) {
                Person person = response.persons.get(i);
                String groupId = GroupCacheItem.getSingleGroupId(response.persons.get(i).id);
                if (!TextUtils.isEmpty(groupId))
                    GroupCacheItem.syncPublicGroup(groupId, person.name, person.photoUrl, person.fold);
            }
        }

        groupMemberSyncing.set(false);
    }

    /**
     * 获取当前的setting
     */
    public void syncSetting(String updateTime) {
        // Saves the returned settings. When settings is non-null the mixed cloud time is set to
        // updateTime, or to the literal 1 when updateTime is null.
        if (settingSyncing.get()) {
            return;
        }

        settingSyncing.set(true);

        AppParamsRequest request = new AppParamsRequest();
        LoginResultHolder response = new LoginResultHolder();
        NetworkSender.send(request, response);
        LoginHelper.saveLoginResult(response.settings);

        if (response.settings != null) {
            if (updateTime != null) {
                UserPrefs.setMCloudParamLastUpdateTime(updateTime);
            } else {
                UserPrefs.setMCloudParamLastUpdateTime("1");
            }
        }

        settingSyncing.set(false);
    }
}
