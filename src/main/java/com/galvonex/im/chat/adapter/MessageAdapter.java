package com.galvonex.im.chat.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.domain.PersonInfo;
import com.galvonex.im.chat.adapter.base.ChatItemCallback;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.MergeMessageWrapper;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.reply.ReplyMessage;
import com.galvonex.im.chat.reply.ForwardMessage;
import com.galvonex.im.chat.entity.TextMsg;
import com.galvonex.im.chat.ocr.OcrMessageItem;
import com.galvonex.im.chat.ocr.VoiceMessage;
import com.galvonex.im.chat.entity.ImageMsg;
import com.galvonex.im.chat.entity.VideoMsg;
import com.galvonex.im.chat.entity.TextLinkMsg;
import com.galvonex.im.chat.entity.MultiImageTextMsg;
import com.galvonex.im.chat.entity.ImageTextMsg;
import com.galvonex.im.chat.appmsg.AppLinkMessage;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.entity.RedPacketMsg;
import com.galvonex.im.chat.entity.TracelessMsg;
import com.galvonex.im.chat.entity.UnknownMsg;
import com.galvonex.im.chat.adapter.delegate.msg.SystemMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.TextMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.MergeMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.ImageMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.VideoMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.FileMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.TextLinkMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.MultiImageTextMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.ImageTextMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.ShareMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.RedPacketMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.TracelessMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.UnknownMsgDelegate;
import com.galvonex.im.chat.adapter.delegate.msg.card.BusinessCardProvider;
import com.galvonex.im.chat.adapter.delegate.msg.reply.ReplyAppShareProvider;
import com.galvonex.im.chat.adapter.delegate.msg.reply.ReplyImageProvider;
import com.galvonex.im.chat.adapter.delegate.msg.voice.VoiceNoTextProvider;
import com.galvonex.im.chat.adapter.delegate.msg.voice.VoiceWithTextProvider;
import com.melvenix.android.dailog.MessageLongPressMenu;
import com.melvenix.android.ui.view2.LoadingHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The chat screen's message list: holds the messages of one chat (oldest first), the multi-select
 * state and the reply target, and tells the chat screen when the data changes.
 */
public class MessageAdapter extends ChatAdapter {

    /**
     * Told before a text or red-packet row is bound.
     */
    public interface MessageListener {
        void onItemBind(Message2 message);
    }

    public interface DataChangeListener {
        void onDataChanged(List<Message2> msgs);
    }

    public List<Message2> mMessages;
    /**
     * Set by the chat screen when the next data change should scroll to the bottom.
     */
    public boolean pendingScroll;

    private final Activity activity;
    private String groupId;
    private final String publicId;
    private final String userId;
    private final Person personDetail;
    private final boolean fromExternal;
    private final String fromSource;

    private final ChatItemCallback callback = new ChatItemCallback();
    private final List<Message2> selectedMessages = new ArrayList<>();
    private HashMap<String, PersonInfo> members = new HashMap<>();
    private DataChangeListener dataChangeListener;
    private RecyclerView recyclerView;
    private Message2 replyTarget;
    private String unreadStartMsgId;
    private String cursorId;
    private boolean hasMore = true;
    private LoadingHeader.HeaderState headerState = LoadingHeader.HeaderState.Idle;
    private final SimpleDateFormat sendTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public MessageAdapter(Activity activity, String groupId, String publicId, String userId, Person personDetail,
                          ChatGroup group, boolean fromExternal, String fromSource) {
        this(new LinkedList<Message2>(), activity, groupId, publicId, userId, personDetail, group, fromExternal, fromSource);
    }

    private MessageAdapter(List<Message2> messages, Activity activity, String groupId, String publicId, String userId,
                           Person personDetail, ChatGroup group, boolean fromExternal, String fromSource) {
        super(messages);
        this.mMessages = messages;
        this.activity = activity;
        this.groupId = groupId;
        this.publicId = publicId;
        this.userId = userId;
        this.personDetail = personDetail;
        this.fromExternal = fromExternal;
        this.fromSource = fromSource;
        callback.selectedMessages = selectedMessages;
        setConfig(callback);
        callback.members = members;
        // A long press on a row (its views carry the message as tag) opens the message's menu.
        callback.onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MessageLongPressMenu menu = new MessageLongPressMenu(MessageAdapter.this.activity);
                menu.setMessage((Message2) v.getTag());
                menu.setGroup(callback.group);
                menu.setIndex(callback.groupType);
                menu.setMessageTextView(v instanceof TextView ? (TextView) v : null);
                menu.showMessageMenu(v);
                return true;
            }
        };
        setGroup(group);
        // One row provider per message class; a subclass registered before its parent class.
        registerProvider(SystemMsg.class, new SystemMsgDelegate(activity, null));
        registerProvider(ReplyMessage.class, new ReplyImageProvider(activity, null));
        registerProvider(ForwardMessage.class, new ReplyAppShareProvider(activity, null));
        registerProvider(TextMsg.class, new TextMsgDelegate(activity, null));
        registerProvider(OcrMessageItem.class, new VoiceWithTextProvider(activity, null));
        registerProvider(VoiceMessage.class, new VoiceNoTextProvider(activity, null));
        registerProvider(MergeMessageWrapper.class, new MergeMsgDelegate(activity, null));
        registerProvider(ImageMsg.class, new ImageMsgDelegate(activity, null));
        registerProvider(VideoMsg.class, new VideoMsgDelegate(activity, null));
        registerProvider(FileMessageWrapper.class, new FileMsgDelegate(activity, null));
        registerProvider(TextLinkMsg.class, new TextLinkMsgDelegate(activity, null));
        registerProvider(MultiImageTextMsg.class, new MultiImageTextMsgDelegate(activity, null));
        registerProvider(ImageTextMsg.class, new ImageTextMsgDelegate(activity, null));
        registerProvider(AppLinkMessage.class, new BusinessCardProvider(activity, null));
        registerProvider(ShareMsg.class, new ShareMsgDelegate(activity, null));
        registerProvider(RedPacketMsg.class, new RedPacketMsgDelegate(activity, null));
        registerProvider(TracelessMsg.class, new TracelessMsgDelegate(activity, null));
        registerProvider(UnknownMsg.class, new UnknownMsgDelegate(activity, null));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    private void dataChanged() {
        notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged(mMessages);
        }
        if (pendingScroll) {
            pendingScroll = false;
            scrollToBottom();
        }
    }

    public void setGroup(ChatGroup group) {
        callback.group = group;
        if (group != null) {
            callback.groupType = group.groupType;
            if (!TextUtils.isEmpty(group.groupId)) {
                setGroupid(group.groupId);
            }
        }
    }

    public void setGroupid(String groupId) {
        this.groupId = groupId;
        callback.groupId = groupId;
    }

    public void setMembers(HashMap<String, PersonInfo> members) {
        this.members = members != null ? members : new HashMap<String, PersonInfo>();
        callback.members = this.members;
    }

    /**
     * The member infos by wbUserId, for the reply header.
     */
    public HashMap<String, PersonInfo> getReplyContext() {
        return members;
    }

    public void setReplyTarget(Message2 message) {
        this.replyTarget = message;
    }

    public Message2 getReplyTarget() {
        return replyTarget;
    }

    // ---- loading -----------------------------------------------------------------------------

    /**
     * The cached messages of a chat, oldest first; with count unread messages at least that many
     * are read. Runs on a background thread.
     */
    public List<Message2> getMessagesForGroup(String groupId, int count) {
        return MsgCacheItem.loadMsgFromCache(groupId, String.valueOf(Math.max(count, 20)));
    }

    public void setMessages(List<Message2> messages) {
        mMessages.clear();
        if (messages != null) {
            for (Message2 message : messages) {
                mMessages.add(Message2.transMsg(message));
            }
        }
        dataChanged();
    }

    /**
     * A page from the loader, which names its direction in cursorId: an "old" page goes before the
     * shown messages, any other after them, without repeats.
     */
    public void onMessagesLoaded(List<Message2> messages, String cursorId, boolean more, boolean reachedEnd) {
        this.cursorId = cursorId;
        this.hasMore = more;
        headerState = LoadingHeader.HeaderState.Idle;
        // a newer page keeps a reader who is at the bottom there
        pendingScroll |= !"old".equals(cursorId) && getLastVisiblePosition() >= mMessages.size() - 1;
        if (messages != null && !messages.isEmpty()) {
            List<Message2> older = new ArrayList<>();
            for (Message2 message : messages) {
                if (findMessageById(message.msgId) == null) {
                    older.add(Message2.transMsg(message));
                }
            }
            mMessages.addAll("old".equals(cursorId) ? 0 : mMessages.size(), older);
        }
        dataChanged();
    }

    public void onLoadFailed() {
        headerState = LoadingHeader.HeaderState.Idle;
        notifyDataSetChanged();
    }

    public void setHeaderState(LoadingHeader.HeaderState state) {
        this.headerState = state;
    }

    public LoadingHeader.HeaderState getHeaderState() {
        return headerState;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getCursorId() {
        return cursorId;
    }

    public void clearEmptyView() {
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    // ---- finding and changing messages -------------------------------------------------------

    public int getCount() {
        return mMessages.size();
    }

    public Message2 getMessageAt(int position) {
        return position < 0 || position >= mMessages.size() ? null : mMessages.get(position);
    }

    public Message2 getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public Message2 findMessageById(String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return null;
        }
        for (Message2 message : mMessages) {
            if (TextUtils.equals(msgId, message.msgId)) {
                return message;
            }
        }
        return null;
    }

    /**
     * The shown copy of a message, by message id or by client message id.
     */
    public Message2 findMessage(Message2 model) {
        if (model == null) {
            return null;
        }
        Message2 found = findMessageById(model.msgId);
        if (found == null && !TextUtils.isEmpty(model.clientMsgId)) {
            for (Message2 message : mMessages) {
                if (TextUtils.equals(model.clientMsgId, message.clientMsgId)) {
                    return message;
                }
            }
        }
        return found;
    }

    /**
     * The send time for a new local message: now, but never before the last shown message.
     */
    public Date getNextSendTime() {
        Date now = new Date();
        Message2 last = getLastMessage();
        if (last != null && !TextUtils.isEmpty(last.sendTime)) {
            try {
                Date lastTime = sendTimeFormat.parse(last.sendTime);
                if (lastTime != null && !now.after(lastTime)) {
                    return new Date(lastTime.getTime() + 1000);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return now;
    }

    public void addMessage(Message2 message) {
        mMessages.add(Message2.transMsg(message));
        pendingScroll = true;
        dataChanged();
    }

    public void replaceMessage(Message2 oldMessage, Message2 newMessage) {
        int index = mMessages.indexOf(oldMessage);
        if (index < 0) {
            addMessage(newMessage);
            return;
        }
        mMessages.set(index, Message2.transMsg(newMessage));
        notifyItemChanged(index);
    }

    public void removeMessage(Message2 message) {
        int index = mMessages.indexOf(message);
        if (index >= 0) {
            mMessages.remove(index);
            selectedMessages.remove(message);
            dataChanged();
        }
    }

    public void removeMessages(List<Message2> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<Message2> removed = new ArrayList<>(messages);
        mMessages.removeAll(removed);
        selectedMessages.removeAll(removed);
        dataChanged();
    }

    /**
     * Send progress of a local message: status 5 marks a failed send.
     */
    public void updateSendState(int progress, boolean failed, String msgId) {
        Message2 message = findMessageById(msgId);
        if (message != null) {
            message.percent = progress;
            if (failed) {
                message.status = 5;
            }
            notifyItemChanged(mMessages.indexOf(message));
        }
    }

    public void updateProgress(int progress, String msgId) {
        Message2 message = findMessageById(msgId);
        if (message != null) {
            message.percent = progress;
            notifyItemChanged(mMessages.indexOf(message));
        }
    }

    public void markAllAsRead() {
        if (!TextUtils.isEmpty(groupId)) {
            MsgCacheItem.markAllAsRead(groupId);
        }
        for (Message2 message : mMessages) {
            if (message.status == 0) {
                message.status = 1;
            }
        }
        notifyDataSetChanged();
    }

    public void setUnreadStartMsgId(String msgId) {
        this.unreadStartMsgId = msgId;
        notifyDataSetChanged();
    }

    public String getUnreadStartMsgId() {
        return unreadStartMsgId;
    }

    public void refreshUnreadUsers() {
        notifyDataSetChanged();
    }

    public void refreshUnreadTip() {
        notifyDataSetChanged();
    }

    /** The own messages' unread counts as the read lists left them in MsgUnreadCacheItem. */
    public void refreshUnreadState() {
        for (Message2 message : mMessages) {
            if (message.unReadUserCount > 0) {
                message.unReadUserCount = MsgUnreadCacheItem.queryUnreadCount(groupId, message.msgId);
            }
        }
        notifyDataSetChanged();
    }

    // ---- multi select -------------------------------------------------------------------------

    public void setMultiSelect(boolean selectMode) {
        setMultiSelect(selectMode, null);
    }

    /**
     * Enters or leaves multi-select; entering selects the message it was started from.
     */
    public void setMultiSelect(boolean selectMode, Message2 current) {
        callback.selectMode = selectMode;
        selectedMessages.clear();
        if (selectMode && current != null) {
            selectedMessages.add(current);
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(Message2 message) {
        if (!selectedMessages.remove(message)) {
            selectedMessages.add(message);
        }
        notifyItemChanged(mMessages.indexOf(message));
    }

    /**
     * The selected messages in list order.
     */
    public List<Message2> getSelectedMessages() {
        List<Message2> list = new ArrayList<>();
        for (Message2 message : mMessages) {
            if (selectedMessages.contains(message)) {
                list.add(message);
            }
        }
        return list;
    }

    public List<Message2> getSelectedForMerge() {
        List<Message2> list = new ArrayList<>();
        for (Message2 message : getSelectedMessages()) {
            if (isMergeable(message)) {
                list.add(message);
            }
        }
        return list;
    }

    public List<Message2> getSelectedForCollect() {
        List<Message2> list = new ArrayList<>();
        for (Message2 message : getSelectedMessages()) {
            if (isCollectable(message)) {
                list.add(message);
            }
        }
        return list;
    }

    public boolean hasUnmergeableMerge() {
        return getSelectedForMerge().size() < getSelectedMessages().size();
    }

    public boolean hasUncollectableMerge() {
        return getSelectedForCollect().size() < getSelectedMessages().size();
    }

    /**
     * Traceless, system, withdrawn and unknown messages cannot be merged.
     */
    private boolean isMergeable(Message2 message) {
        return message.msgType != 14 && message.msgType != 0 && message.msgType != 1
                && message.msgType != 9 && message.msgType != -1;
    }

    /**
     * Mergeable messages can be collected, except merged forwards and original-size emojis.
     */
    private boolean isCollectable(Message2 message) {
        if (!isMergeable(message) || message instanceof MergeMessageWrapper) {
            return false;
        }
        return !(message instanceof FileMessageWrapper && message.isOriginalEmoji());
    }

    // ---- scrolling ----------------------------------------------------------------------------

    public void scrollToMessage(Message2 message) {
        scrollToPosition(mMessages.indexOf(message));
    }

    public void scrollToMessage(String msgId) {
        scrollToPosition(mMessages.indexOf(findMessageById(msgId)));
    }

    private void scrollToBottom() {
        if (recyclerView != null && !mMessages.isEmpty()) {
            recyclerView.scrollToPosition(mMessages.size() - 1);
        }
    }

    private void scrollToPosition(int position) {
        if (recyclerView != null && position >= 0) {
            callback.highlightMsgId = mMessages.get(position).msgId;
            callback.highlightStartPos = position;
            callback.highlightEndPos = position;
            recyclerView.scrollToPosition(position);
        }
    }

    public int getLastVisiblePosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    // ---- life cycle ---------------------------------------------------------------------------

    public void onActivityPause() {
        replyTarget = null;
    }

    public void onDestroy() {
        dataChangeListener = null;
        messageListener = null;
        recyclerView = null;
    }
}
