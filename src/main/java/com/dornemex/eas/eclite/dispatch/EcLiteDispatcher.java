/*
 * Static entry point that turns app requests into DispatchMessages and posts them to three
 * background workers: group sync, cache writing and message sending. Each worker is created on
 * first use, and its thread starts when it is constructed. Listeners are routed by their type
 * code: the sync types go to RemoteSyncManager and the send type goes to the sender worker. After
 * destroy, the destroyed flag makes registration calls return early, and the sync and cache
 * workers are shut down and their references dropped.
 */
package com.dornemex.eas.eclite.dispatch;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.message.MessageSenderFactory;
import com.galvonex.im.client.IMClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EcLiteDispatcher {
    private static GroupSyncWorker groupSyncWorker;
    private static PublicGroupCacheWorker cacheWorker;
    private static MessageSenderWorker messageSenderWorker;
    /**
     * Set by destroy and read through isDestroyed. Once it is true, registerListener and
     * unregisterListener do nothing.
     */
    private static AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * 请求切换公司信息，延迟period毫秒执行
     */
    public static void requestSwitchCompanyList(int period) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = GroupSyncWorker.SYNC_SWITCH_COMPANY_LIST;
        // Queued list syncs are removed first, so repeated calls replace the pending poll instead
        // of adding more. For example, calling with 10000 twice leaves one poll due 10 s after the
        // second call.
        getGroupSyncWorker().removeMessages(GroupSyncWorker.SYNC_SWITCH_COMPANY_LIST);
        getGroupSyncWorker().sendMessageDelayed(msg, period);
    }

    public static void sendSyncRequest(String lastUpdateTime, int period) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = GroupSyncWorker.SYNC_SWITCH_COMPANY_ASAP;
        msg.putString("lastUpdateTime", lastUpdateTime);
        // Uses the same replace-not-add pattern. GroupSyncWorker hands this code to handleNoop.
        getGroupSyncWorker().removeMessages(GroupSyncWorker.SYNC_SWITCH_COMPANY_ASAP);
        getGroupSyncWorker().sendMessageDelayed(msg, period);
    }

    private static boolean isDestroyed() {
        // A null flag is recreated as false, so the read below cannot throw.
        if (destroyed == null) {
            destroyed = new AtomicBoolean(false);
        }
        return destroyed.get();
    }

    private static PublicGroupCacheWorker getCacheWorker() {
        if (cacheWorker == null) {
            cacheWorker = new PublicGroupCacheWorker();
        }
        return cacheWorker;
    }

    private static GroupSyncWorker getGroupSyncWorker() {
        // The first call constructs the worker, which also starts its thread.
        if (groupSyncWorker == null) {
            groupSyncWorker = new GroupSyncWorker();
        }
        return groupSyncWorker;
    }

    public static MessageSenderWorker getMessageSenderWorker() {
        if (messageSenderWorker == null) {
            messageSenderWorker = new MessageSenderWorker();
        }
        return messageSenderWorker;
    }

    public static void onLogout() {
        // Removing the queued company-list poll stops the 10 s polling chain, unless a sync is
        // running at that moment, because that sync posts the next poll itself.
        com.galvonex.meeting.audio.control.AgoraManager.getInstance().logout();
        getGroupSyncWorker().removeMessages(GroupSyncWorker.SYNC_SWITCH_COMPANY_LIST);
    }

    public static void registerListener(DispatchListener listener) {
        if (isDestroyed()) {
            return;
        }
        // Types not listed, such as the cache worker's codes 5 and 9, are ignored.
        switch (listener.getType()) {
            case GroupSyncWorker.SYNC_SWITCH_COMPANY_LIST:
            case GroupSyncWorker.SYNC_SWITCH_COMPANY_ASAP:
            case GroupSyncWorker.SYNC_GROUP_INFO:
            case GroupSyncWorker.SYNC_PUBLIC_ACCOUNT_INFO_LIST:
            case GroupSyncWorker.SYNC_GROUP_DETAIL_LIST:
            case GroupSyncWorker.SYNC_CURRENT_GROUP:
                com.melvenix.android.service.RemoteSyncManager.getInstance().addListener(listener);
                break;
            case MessageSenderWorker.SEND_MESSAGE:
                // Clearing first means only the most recently registered send listener receives
                // SEND_MESSAGE results.
                getMessageSenderWorker().clearListeners();
                getMessageSenderWorker().addListener(listener);
                break;
        }
    }


    public static void unregisterListener(DispatchListener listener) {
        if (isDestroyed()) {
            return;
        }
        switch (listener.getType()) {
            case GroupSyncWorker.SYNC_SWITCH_COMPANY_LIST:
            case GroupSyncWorker.SYNC_SWITCH_COMPANY_ASAP:
            case GroupSyncWorker.SYNC_GROUP_INFO:
            case GroupSyncWorker.SYNC_PUBLIC_ACCOUNT_INFO_LIST:
            case GroupSyncWorker.SYNC_GROUP_DETAIL_LIST:
            case GroupSyncWorker.SYNC_CURRENT_GROUP:
                com.melvenix.android.service.RemoteSyncManager.getInstance().removeListener(listener);
                break;
            case MessageSenderWorker.SEND_MESSAGE:
                // Other listener types are ignored here, as in registerListener.
                getMessageSenderWorker().removeListener(listener);
                break;
        }
    }


    /**
     * 请求群信息
     *
     * @param groupId        群id
     * @param publicId       公众号id
     * @param lastUpdateTime 群最后更新时间
     * @param period         延迟时间(毫秒)
     */
    public static void requestGroupDetail(String groupId, String publicId, String lastUpdateTime, int period) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = GroupSyncWorker.SYNC_GROUP_DETAIL_LIST;
        msg.putString("groupId", groupId);
        msg.putString("publicId", publicId);
        msg.putString("lastUpdateTime", lastUpdateTime);
        // Queued requests are not replaced here, so detail requests for several groups can be
        // pending at once.
        getGroupSyncWorker().sendMessageDelayed(msg, period);
    }

    public static void setGroupSyncing(boolean syncing) {
        // MessageSenderWorker sets this to true around each send, so that GroupSyncWorker
        // postpones fetches for the open group.
        getGroupSyncWorker().setSyncing(syncing);
    }


    public static void sendMessage(SendMessageItem sendMsg) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = MessageSenderWorker.SEND_MESSAGE;
        msg.put("SendMsg", sendMsg);
        // With a delay of 0 the send is due at once. Sends run one after another on the sender
        // thread, in queue order.
        getMessageSenderWorker().sendMessageDelayed(msg, 0);
    }

    public static void requestPublicAccountInfo(String publicId,
                                                String lastUpdateTime, int period) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = GroupSyncWorker.SYNC_PUBLIC_ACCOUNT_INFO_LIST;
        msg.putString("publicId", publicId);
        msg.putString("lastUpdateTime", lastUpdateTime);
        getGroupSyncWorker().sendMessageDelayed(msg, period);
    }

    public static void setCurrentGroupId(String groupId) {
        getGroupSyncWorker().setCurrentGroupId(groupId);
    }

    public static void clearPublicSession(String groupId) {
        com.melvenix.android.service.RemoteSyncManager.getInstance().clearSession(groupId);
    }

    public static void cacheMessageList(String publicId, String groupId, String lastUpdateTime, List<Message2> msgs) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = PublicGroupCacheWorker.CACHE_MESSAGE_LIST;
        msg.putString("publicId", publicId);
        msg.putString("groupId", groupId);
        msg.putString("lastUpdateTime", lastUpdateTime);
        msg.put("msg", msgs);
        // The list reference is handed over and written later on the cache worker's thread, so the
        // caller should not change it afterwards.
        getCacheWorker().sendMessageDelayed(msg, 0);
    }

    public static void cacheMessageListNoPublic(String groupId, String lastUpdateTime, List<Message2> msgs) {
        // An empty publicId makes the cache worker take the non-transactional Cache.saveMsgList
        // path.
        cacheMessageList("", groupId, lastUpdateTime, msgs);
    }

    public static void cacheGroupList(String publicId, List<ChatGroup> groupList) {
        DispatchMessage msg = new DispatchMessage();
        msg.what = PublicGroupCacheWorker.CACHE_PUBLIC_ACCOUNT_GROUP_LIST;
        msg.putString("publicId", publicId);
        msg.put("groups", groupList);
        getCacheWorker().sendMessageDelayed(msg, 0);
    }

    public static void destroy() {
        // Creating the flag already set covers the case where it was null.
        if (destroyed == null) {
            destroyed = new AtomicBoolean(true);
        } else {
            destroyed.set(true);
        }
        // 停止同步服务
        if (groupSyncWorker != null) {
            groupSyncWorker.clearListeners();
            // Listeners are cleared before the stop message is queued, so a handler that is still
            // running has nobody to notify.
            groupSyncWorker.shutdown();
            // With the field nulled, a later getter call would build and start a new worker.
            groupSyncWorker = null;
        }

        // 停止缓存处理
        if (cacheWorker != null) {
            cacheWorker.clearListeners();
            cacheWorker.shutdown();
            cacheWorker = null;
        }

        // 清空发文件队列
        MessageSenderFactory.getInstance().cancelAllSending();

        // 清空老版本消息队列
        com.melvenix.android.service.RemoteSyncManager.getInstance().clearQueue();

        //清除旧的网络请求器
        IMClient.getInstance().clearTask();
    }
}
