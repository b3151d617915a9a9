/*
 * Network sync worker for conversations, public-account groups and the company list, running on
 * its own DispatchThread. The company-list sync is a poll: each run posts the next one 10 s later
 * and skips the network call when the app has been in the background for more than 10 s. Its
 * response can also trigger other refreshes. Timeline and group fetches pass their results to the
 * cache worker through EcLiteDispatcher and then notify matching listeners. Other threads set
 * currentGroupId and groupSyncing, and these make a fetch for the open group wait in 100 ms steps
 * while a message send is in progress.
 */
package com.dornemex.eas.eclite.dispatch;

import com.melvenix.android.util.SystemUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.melvenix.android.prefs.UserPrefs;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.CompanyListRequest;
import com.dornemex.eas.eclite.message.CompanyListResponse;
import com.dornemex.eas.eclite.message.ConversTimelineRequest;
import com.dornemex.eas.eclite.message.ConversTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.OpenNetworkItem;
import com.dornemex.eas.eclite.message.openserver.OpenNetworkListResponse;
import com.dornemex.eas.eclite.message.publicaccount.PublicGroupListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicGroupListResponse;
import com.dornemex.eas.eclite.message.publicaccount.RecordTimelineRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.util.StringUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class GroupSyncWorker extends DispatchThread {
    public static final String TAG                              = GroupSyncWorker.class.getSimpleName();
    /**
     * These codes serve both as DispatchMessage.what values and as listener types. They differ
     * from the cache worker's 5 and 9 and from the sender's 6.
     */
    public static final int    SYNC_SWITCH_COMPANY_LIST         = 1;
    public static final int    SYNC_SWITCH_COMPANY_ASAP         = 2;
    public static final int    SYNC_GROUP_INFO                  = 3;
    public static final int    SYNC_CURRENT_GROUP               = 10;
    public static final int    SYNC_GROUP_DETAIL_LIST           = 8;
    public static final int    SYNC_PUBLIC_ACCOUNT_INFO_LIST    = 7;

    /**
     * Read once in the constructor from UserPrefs. It keys the stored fetch time that the
     * company-list sync uses as its cursor.
     */
    private String companyId        = "";
    /**
     * Starts at construction time, so the first 10 s count as active even if the app is hidden.
     * isInactive refreshes it whenever the app is visible.
     */
    private long   lastActiveTime   = System.currentTimeMillis();
    private String currentGroupId   = "";
    /**
     * The sender worker writes this through setSyncing, and it is read on this thread. Being
     * atomic makes the write from the other thread visible here.
     */
    private AtomicBoolean groupSyncing = new AtomicBoolean(false);

    GroupSyncWorker() {
        companyId = UserPrefs.getNetworkId();
    }

    @Override
    void handleMessage(DispatchMessage msg) {
        // Codes with no case here are consumed silently.
        switch (msg.what) {
            case SYNC_SWITCH_COMPANY_LIST:
                syncSwitchCompanyList(msg);
                break;
            case SYNC_GROUP_INFO:
                syncGroupInfo(msg);
                break;
            case SYNC_SWITCH_COMPANY_ASAP:
            // Both codes are consumed without doing any work.
            case SYNC_CURRENT_GROUP:
                handleNoop(msg);
                break;
            case SYNC_GROUP_DETAIL_LIST:
                syncGroupDetail(msg);
                break;
            case SYNC_PUBLIC_ACCOUNT_INFO_LIST:
                syncPublicAccountInfo(msg);
                break;
        }
    }

    private void handleNoop(DispatchMessage msg) {
    }

    private void syncGroupInfo(DispatchMessage msg) {
        String groupId = msg.getString("groupId");
        String userId = msg.getString("userId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        // If a send to the open group is in progress, the same message is posted again 100 ms
        // later instead of fetching. This repeats until setSyncing(false). For example, a send
        // lasting 350 ms causes about four re-posts.
        if (currentGroupId != null && currentGroupId.equals(groupId) && groupSyncing.get() ) {
            sendMessageDelayed(msg, 100);
        } else {
            ConversTimelineRequest request = new ConversTimelineRequest();
            request.setGroupId(groupId);
            request.setUserId(userId);
            request.setLastUpdateTime(lastUpdateTime);
            ConversTimelineResponse response = new ConversTimelineResponse();
            // NetworkSender.send fills the response, and its fields are read straight afterwards
            // on this thread.
            NetworkSender.send(request, response);
            // The fetched messages are cached with an empty publicId, so the cache worker uses
            // Cache.saveMsgList.
            EcLiteDispatcher.cacheMessageListNoPublic(response.getGroupId(), response.getUpdateTime(), response.getMessageList());
            notifyListeners(SYNC_GROUP_INFO, response);
        }
    }

    private void syncPublicAccountInfo(DispatchMessage msg) {
        String publicId = msg.getString("publicId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        PublicGroupListRequest request = new PublicGroupListRequest();
        request.setPublicId(publicId);
        request.setLastUpdateTime(lastUpdateTime);
        PublicGroupListResponse response = new PublicGroupListResponse();
        // publicId is set on the response before the request goes out, so listeners can tell which
        // account the group list belongs to.
        response.setPublicId(publicId);
        NetworkSender.send(request, response);
        EcLiteDispatcher.cacheGroupList(publicId, response.getGroups());
        // An empty update time leaves the stored fetch time unchanged, so the next request sends
        // the previous cursor again.
        if (!StringUtils.isEmpty(response.getUpdateTime())) {
            Cache.setGroupLastFetchTime(publicId, response.getUpdateTime());
        }
        // 同步当前群的消息
        if (currentGroupId != null) {
            // Only the first group that matches the open chat triggers a detail fetch. It is due 1
            // ms later and starts from that group's cached update time.
            for (ChatGroup g : response.getGroups()) {
                if (currentGroupId.equals(g.groupId)) {
                    String updateTime = PublicGroupCacheItem.getUpdateLastUpdateTime(g.groupId);
                    EcLiteDispatcher.requestGroupDetail(g.groupId, publicId, updateTime, 1);
                    break;
                }
            }
        }
        notifyListeners(SYNC_PUBLIC_ACCOUNT_INFO_LIST, response);
    }

    private void syncGroupDetail(DispatchMessage msg) {
        String groupId = msg.getString("groupId");
        String publicId = msg.getString("publicId");
        String lastUpdateTime = msg.getString("lastUpdateTime");
        // Applies the same wait-while-sending rule as syncGroupInfo.
        if (currentGroupId != null && currentGroupId.equals(groupId) && groupSyncing.get() ) {
            sendMessageDelayed(msg, 100);
        } else {
            RecordTimelineRequest request = new RecordTimelineRequest();
            request.setGroupId(groupId);
            request.setPublicId(publicId);
            request.setLastUpdateTime(lastUpdateTime);
            ConversTimelineResponse response = new ConversTimelineResponse();
            // RecordTimelineRequest also carries publicId, and its reply is parsed into a
            // conversation timeline response.
            NetworkSender.send(request, response);
            // When publicId is non-empty, the cache worker saves this list in a transaction.
            EcLiteDispatcher.cacheMessageList(publicId, groupId, response.getUpdateTime(), response.getMessageList());
            notifyListeners(SYNC_GROUP_DETAIL_LIST, response);
        }
    }

    private void syncSwitchCompanyList(DispatchMessage msg) {
        CompanyListResponse response = null;
        // This is decided before any request. When the app is inactive, only the reschedule at the
        // end runs.
        boolean doSync = !isInactive();
        // The last fetch time stored under companyId serves as the incremental cursor for this
        // request.
        String updateTime = Cache.getGroupLastFetchTime(companyId);
        if (doSync) {
            try {
                // This is the company list JSON stored earlier, and its active entries supply the
                // user ids sent to the server. For example, two active items give a two-element
                // array; an empty or missing value sends an empty array.
                String oldUserJson = AppPrefs.getInstance().getString("switch_company_list");
                List<OpenNetworkItem> openNetworkItems = null;
                if (!StringUtils.isEmpty(oldUserJson)) {
                    OpenNetworkListResponse openNetworkListResponse = OpenNetworkListResponse.parseList(new JSONObject(oldUserJson));
                    if (openNetworkListResponse != null) {
                        openNetworkItems = openNetworkListResponse.getActiveItems();
                    }
                }
                JSONArray oalist = new JSONArray();
                if (openNetworkItems != null) {
                    for (OpenNetworkItem item : openNetworkItems) {
                        oalist.put(item.userId);
                    }
                }
                CompanyListRequest request = new CompanyListRequest();
                request.setUserIds(oalist);
                request.setUpdateTime(updateTime);
                // response is assigned only here. An exception before this line, such as
                // unparseable stored JSON, means no listener is notified, while an exception after
                // it still lets listeners get the partly filled response.
                response = new CompanyListResponse();
                NetworkSender.send(request, response);
                // Only the current user's entry is acted on. Its changed flag queues an immediate
                // ASAP sync with the same cursor, and its unread info refreshes the recent
                // contacts.
                if (!StringUtils.isBlank(CurrentUser.get().id)) {
                    if (response.getUserInfoMap() != null && response.getUserInfoMap().containsKey(CurrentUser.get().id)) {
                        if (response.getUserInfoMap().get(CurrentUser.get().id).changed) {
                            EcLiteDispatcher.sendSyncRequest(updateTime, 0);
                        }
                        com.melvenix.android.util.IntentHelper.refreshRecentContacts(SystemUtils.getContext(), response.getUserInfoMap().get(CurrentUser.get().id).unreadInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null) {
                notifyListeners(SYNC_SWITCH_COMPANY_LIST, response);
            }
        }
        // Runs on every path, including inactive and failed syncs, and that is what keeps the 10 s
        // poll going. Any copy already queued is removed first.
        EcLiteDispatcher.requestSwitchCompanyList(10000);
    }

    /**
     * While the app is visible, lastActiveTime is refreshed and the app counts as active. In the
     * background the whole elapsed seconds must exceed 10: 10999 ms gives 10 and is still active,
     * while 11000 ms gives 11 and is inactive.
     */
    public boolean isInactive() {
        boolean isInactive = false;
        if (EContactApplication.isActivityVisible()) {
            lastActiveTime = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastActiveTime) / 1000 > 10) {
                isInactive = true;
            }
        }
        return isInactive;
    }

    public void setSyncing(boolean syncing) {
        groupSyncing.set(syncing);
    }

    /** The group whose chat is open; its fetches wait while a send to it is in progress. */
    public void setCurrentGroupId(String groupId) {
        currentGroupId = groupId;
    }
}
