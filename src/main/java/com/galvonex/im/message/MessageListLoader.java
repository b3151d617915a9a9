package com.galvonex.im.message;

import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.model.MsgUnreadChangedEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.chat.info.InfoHolder;
import com.galvonex.im.client.IMClient;
import com.galvonex.model.MessageListResult;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads one conversation's message pages from IMClient. Only one load runs at a time, guarded by
 * isRunning; results gather in loadedMessages until the listener gets them.
 */
public class MessageListLoader {

    private String mGroupId;
    private String mUserId;
    private String publicId;
    private List<Message2> loadedMessages = new ArrayList<>();
    private boolean isRunning = false;
    private LoadCallback listener;
    private boolean unreadCleanup;

    public MessageListLoader(String groupId, String userId, String publicId, LoadCallback loadListener) {
        this.mGroupId = groupId;
        this.mUserId = userId;
        this.publicId = publicId;
        this.listener = loadListener;
    }

    private void loadMessages(final String startMsgId, final String direction, final boolean loadExtra,
        final boolean scrollToBottom) {
        final String chatId;
        final int chatType;
        // chat type: 3 with a public id, 2 by user id, 1 by group id
        if (!TextUtils.isEmpty(publicId)) {
            chatId = mGroupId;
            chatType = 3;
        } else if (!TextUtils.isEmpty(mUserId)) {
            chatId = mUserId;
            chatType = 2;
        } else if (!TextUtils.isEmpty(mGroupId)) {
            chatId = mGroupId;
            chatType = 1;
        } else {
            return;
        }

        Observable.create(
            new ObservableOnSubscribe<NetworkResponse2<MessageListResult>>() {
                @Override
                public void subscribe(final ObservableEmitter<NetworkResponse2<MessageListResult>> emitter)
                    throws Exception {
                    IMClient.getInstance().getMessageList(chatId, publicId, chatType, startMsgId, direction,
                        loadExtra ? 100 : 20, new ResultCallback<NetworkResponse2<MessageListResult>>() {
                            @Override
                            public void onResult(NetworkResponse2<MessageListResult> response) {
                                // A null response emits nothing, so the consumer never runs and
                                // isRunning is not reset by this load.
                                if (response != null) {
                                    emitter.onNext(response);
                                }
                                emitter.onComplete();
                            }
                        });
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(
            new Consumer<NetworkResponse2<MessageListResult>>() {
                @Override
                public void accept(NetworkResponse2<MessageListResult> response) throws Exception {
                    if (!response.isSuccess() || response.getResult() == null) {
                        isRunning = false;
                        if (response.getError() != null) {
                            // listener is not null-checked on this path, unlike the success path.
                            listener.onLoadError(response.getError().getErrorMessage());
                        }
                        return;
                    }

                    if (listener != null) {
                        List<Message2> messages = response.getResult().msgs;
                        if (messages != null && messages.size() > 0) {
                            BusProvider.getBus().postToMainThread(
                                new InfoHolder("拉取到消息 " + messages.size() + " 条 "));
                        } else {
                            BusProvider.getBus().postToMainThread(new InfoHolder("拉取到消息 0 条"));
                        }

                        if (messages != null && messages.size() > 0) {
                            loadedMessages.addAll(messages);
                        }

                        if (response.getResult().messageList != null && response.getResult().messageList.size() > 0) {
                            Message2 lastMsg = response.getResult().messageList
                                .get(response.getResult().messageList.size() - 1);

                            cacheMessages(response.getResult().messageList);

                            // A full page of only event messages holds nothing to show, so the
                            // next page in the same direction is loaded at once. Older pages load
                            // from the first message, newer pages from the last. The current
                            // messages remain in loadedMessages for the listener.
                            if (response.getResult().isAllEventMsg
                                && response.getResult().messageList.size() == response.getResult().count) {
                                if (TextUtils.equals(direction, "new")) {
                                    loadMessages(lastMsg.msgId, "new", loadExtra, scrollToBottom);
                                    isRunning = false;
                                    return;
                                } else if (TextUtils.equals(direction, "old")) {
                                    loadMessages(response.getResult().messageList.get(0).msgId,
                                        "old", false, scrollToBottom);
                                    isRunning = false;
                                    return;
                                }
                            }

                            // Loads of extra pages keep chaining while hasMore holds, and the
                            // listener only hears from the final page.
                            if (loadExtra && response.getResult().hasMore) {
                                loadMessages(lastMsg.msgId, "new", true, scrollToBottom);
                            }
                        }

                        if (loadExtra && response.getResult().hasMore) {
                            isRunning = false;
                            return;
                        }

                        if (TextUtils.equals(direction, "new")
                            && !TextUtils.isEmpty(mGroupId)) {
                            if (response.getResult().msgs != null && response.getResult().msgs.size() > 0) {
                                Message2 latestMsg = response.getResult().msgs
                                    .get(response.getResult().msgs.size() - 1);
                                updateGroupLastMsg(mGroupId, latestMsg);
                            }

                            if (unreadCleanup && messages != null && messages.size() > 0) {
                                markMessagesRead(mGroupId, messages);
                            }
                        }

                        isRunning = false;

                        // A middle load must contain the requested message; if it is missing, the
                        // message is reported as deleted.
                        if (TextUtils.equals(direction, "middle")) {
                            boolean found = false;
                            for (int i = 0; i < response.getResult().msgs.size(); i++) {
                                if (TextUtils.equals(response.getResult().msgs.get(i).msgId,
                                    response.getResult().requestMsgId)) {
                                    found = true;
                                }
                            }
                            if (!found) {
                                listener.onLoadError(CursorUtils.getString(R.string.message_has_deleted));
                                return;
                            }
                        }

                        listener.onMessagesLoaded(loadedMessages, direction, loadExtra, startMsgId,
                            scrollToBottom);
                    }
                }
            });
    }

    /**
     * Runs off the caller's thread. It replaces the group's last message only when the id differs
     * and the new sendTime sorts after the old one. A missing time on either side always replaces
     * it. Times compare as strings, so they need a fixed-width format.
     */
    public static void updateGroupLastMsg(final String groupId, final Message2 message) {
        if (message == null || TextUtils.isEmpty(groupId)) {
            return;
        }
        RxUtils
            .subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    GroupCacheDao groupDao = new GroupCacheDao(MelvenixApplication.getContext(), 0, "");
                    ChatGroup group = Cache.loadGroup(groupId);

                    if (group != null && !TextUtils.equals(group.lastMsgId, message.msgId)) {
                        group.groupId = groupId;

                        if (group.lastMsg == null || TextUtils.isEmpty(group.lastMsg.sendTime)
                            || TextUtils.isEmpty(message.sendTime)
                            || group.lastMsg.sendTime.compareTo(message.sendTime) < 0) {
                            group.lastMsg = message;

                            if (!TextUtils.isEmpty(group.lastMsg.nickname)) {
                                group.lastMsgUserName = group.lastMsg.nickname;
                            } else if (group.lastMsg.fromUserId != null) {
                                Person person = PersonDataHelper.getInstance()
                                    .getByPersonId(group.lastMsg.fromUserId);
                                if (person != null) {
                                    group.lastMsgUserName = person.name;
                                }
                            }
                            groupDao.updateLastMsgValues(group);

                            emitter.onNext(new Object());
                            emitter.onComplete();
                        }
                    }
                }
            });
    }

    private void cacheMessages(final List<Message2> messages) {
        RxUtils
            .subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    // Expects a non-empty list; loadMessages only calls this with at least one
                    // message.
                    Message2 message2 = messages.get(messages.size() - 1);
                    Cache.saveMsgListInTransaction(publicId, mGroupId, message2.msgId,
                        messages);

                    emitter.onNext(new Object());
                    emitter.onComplete();
                }
            });
    }

    // ids from the last message not sent by the current user to the end of the list
    public static List<String> findSelfTailMessageIds(List<Message2> messages) {
        List<String> ids = new ArrayList<>();

        int firstOtherIndex = -1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).fromUserId.equals(CurrentUser.get().id)
                || messages.get(i).fromUserId.equals(CurrentUser.get().getExtId())) {
                continue;
            }
            firstOtherIndex = i;
            break;
        }

        if (firstOtherIndex >= 0) {
            for (int i = firstOtherIndex; i < messages.size(); i++) {
                String msgId = messages.get(i).msgId;
                ids.add(msgId);
            }
        }
        return ids;
    }

    public static void markMessagesRead(final String groupId, final List<Message2> messages) {
        RxUtils
            .subscribe(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter)
                    throws Exception {
                    List<String> msgIds = findSelfTailMessageIds(messages);

                    // Clears the group unread count only when the newest message is shown on the
                    // left, meaning it came from someone else.
                    if (messages != null && messages.size() > 0
                        && messages.get(messages.size() - 1).isLeftShow()) {
                        GroupCacheDao groupDao = new GroupCacheDao(MelvenixApplication.getContext(), 0,
                            null);
                        groupDao.updateLastUnReadCount(groupId, 0);
                    }
                    if (msgIds.size() > 0) {
                        MsgUnreadCacheItem.resetUnReadCount(groupId, msgIds);
                        MsgUnreadCacheItem.cleanExpired();

                        BusProvider.post(new MsgUnreadChangedEvent());
                    }

                    emitter.onNext(new Object());
                    emitter.onComplete();
                }
            });
    }

    public void loadLatestWithFlag(String startMsgId, boolean isLoadExtra) {
        loadNew(startMsgId, isLoadExtra, false);
    }

    public void loadNew(String startMsgId, boolean isLoadExtra, boolean scrollToBottom) {
        if (!isRunning) {
            // A call made while a load runs is dropped, so the running load's results are not
            // cleared.
            loadedMessages.clear();
            loadMessages(startMsgId, "new", isLoadExtra, scrollToBottom);
        }
    }

    public void setUnreadCleanup(boolean enabled) {
        this.unreadCleanup = enabled;
    }

    public void loadMiddle(String startMsgId) {
        if (!isRunning) {
            loadedMessages.clear();
            loadMessages(startMsgId, "middle", false, false);
        }
    }

    public void refreshLatest(String startMsgId) {
        loadNew(startMsgId, false, false);
    }

    public void loadOld(String startMsgId) {
        if (!isRunning) {
            loadedMessages.clear();
            loadMessages(startMsgId, "old", false, false);
        }
    }

    public interface LoadCallback {
        void onMessagesLoaded(List<Message2> messages, String loadType,
            boolean isMore, String objId, boolean needScrollToBottom);

        void onLoadError(String error);
    }
}
