/*
 * Forwards a set of chat messages, plus an optional typed note, to one or more chosen chats, then
 * closes the picking screens. Callers set it up through setSource, setTargets, setContext and the
 * flag setters, then call doForward, which picks a path. Several targets get one combined message
 * each (or the lone message itself). A single target gets either a merged message or each message
 * on its own, depending on mergeSend. Every path uses applyTarget to point shared SendMessageItem
 * objects at a target and hands them to MessageManager, saving the note after each target's
 * content; the sending runs inside RxUtils.subscribe callbacks, while doForward calls
 * openTargetChat directly.
 */
package com.galvonex.im.forward;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.MessageLongPressMenu;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.message.MessageManager;
import com.galvonex.im.message.MessageSenderFactory;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.CreateMergedMessageRequest;
import com.galvonex.utils.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardSender {
    /**
     * Messages being forwarded, set by setSource and read by every send path, so it must be set
     * before doForward. Their target ids, type, name and content are changed in place while
     * sending.
     */
    private List<SendMessageItem> msgs;
    /**
     * Chat the messages came from. The merged path needs it non-empty; otherwise
     * buildMergedMessage yields null and nothing merged is sent.
     */
    private String sourceGroupId;
    /**
     * When true, openTargetChat starts ChatActivity for a single target, which needs mContext to
     * be set.
     */
    private boolean openChatAfterSend = false;

    /**
     * Only consulted for a single target with more than one message; the multi-target path merges
     * regardless.
     */
    private boolean mergeSend;
    private List<ForwardTarget> targets;

    /**
     * Optional note from setExtraText, saved after the forwarded content for each target; null
     * means no note.
     */
    private SendMessageItem extraMessage;

    private Context mContext;

    /**
     * Clears both ids first because the same item is reused across targets, and a groupId or
     * toUserId left from a previous target would otherwise stay. Groups and fake persons are
     * addressed by groupId, real persons by toUserId, and any other target type leaves both empty.
     */
    private void applyTarget(SendMessageItem item, ForwardTarget target) {
        item.groupId = "";
        item.toUserId = "";
        if (target instanceof ChatGroup) {
            item.groupId = target.getTargetId();
        } else if (target instanceof Person) {
            if (target.isFake()) {
                item.groupId = target.getTargetId();
            } else {
                item.toUserId = target.getTargetId();
            }
        }
    }

    private void sendExtraMessage(final ForwardTarget target) {
        if (extraMessage != null) {
            applyTarget(extraMessage, target);
            MessageManager.getInstance().saveMessage(extraMessage);
        }
    }

    /**
     * Builds one message once and saves it for each target in turn. For example, five messages to
     * three targets give one merged message saved three times, each followed by the note. With a
     * single message, no merge request is made and that message itself is sent.
     */
    private void forwardMergedToTargets() {
        RxUtils.subscribe(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    if (msgs == null || msgs.size() == 0) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    final SendMessageItem messageItem = msgs.size() > 1 ? buildMergedMessage() : msgs.get(0);

                    // Null here means the merge request failed or the source group was not found,
                    // so nothing is sent to any target.
                    if (messageItem == null) {
                        emitter.onNext(false);
                        emitter.onComplete();
                        return;
                    }

                    // The same messageItem is re-targeted before each save, so each saveMessage
                    // call receives the object carrying the current target's ids.
                    for (ForwardTarget target : targets) {
                        applyTarget(messageItem, target);
                        MessageManager.getInstance().saveMessage(messageItem);
                        sendExtraMessage(target);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server synchronously for a merge id covering the messages, then builds the merged
     * card locally. Returns null when there are no messages, no source group, or a failed or empty
     * response, or when createMergeMessage returns null.
     */
    private SendMessageItem buildMergedMessage() {
        if (msgs == null || msgs.size() == 0) {
            return null;
        } else if (TextUtils.isEmpty(sourceGroupId)) {
            return null;
        } else {
            ArrayList<String> msgIds = new ArrayList<>();
            // The send-time ordering only feeds the preview text; the ids sent to the server are
            // read from msgs in their given order.
            List<SendMessageItem> items = MessageLongPressMenu.sortBySendTime(msgs);
            for (int i = 0; i < msgs.size(); i++) {
                msgIds.add(msgs.get(i).msgId);
            }
            CreateMergedMessageRequest request = new CreateMergedMessageRequest(null);
            request.setParam(sourceGroupId, msgIds);
            // Blocking request; within this class it is only reached from inside the
            // RxUtils.subscribe bodies.
            NetworkResponse2 response = RequestManager.getInstance().executeSync(request);
            if (response.isSuccess() && response.getResult() != null && !TextUtils.isEmpty(((CreateMergedMessageRequest.CreateMergedMessageResult) response.getResult()).mergeId)) {
                return createMergeMessage(((CreateMergedMessageRequest.CreateMergedMessageResult) response.getResult()).mergeId, sourceGroupId, items);
            }
        }
        return null;
    }

    private void sendMessagesTo(final ForwardTarget target) {
        RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                for (SendMessageItem item : msgs) {
                    if (item != null) {
                        // Type 4 items are resent as type 8 before they are targeted.
                        if (item.msgType == 4) {
                            item.msgType = 8;
                        }
                        applyTarget(item, target);
                        // Items that need no upload, have no param, or whose param JSON already
                        // holds a file_id are saved as they are. Only items still needing an
                        // upload go through the sender factory, with a null callback. A param that
                        // is not valid JSON throws here and ends the loop.
                        if (!item.isNeedUpload() || TextUtils.isEmpty(item.param) || new JSONObject(item.param).has("file_id")) {
                            MessageManager.getInstance().saveMessage(item);
                        } else {
                            MessageSenderFactory.getInstance().send(item, null);
                        }
                    }
                }
                // Runs once per forward, after the last item.
                sendExtraMessage(target);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        });
    }

    /**
     * Builds one merged message for a single target. If it can't be built, nothing is saved, not
     * even the note, but the emitter still completes.
     */
    private void sendMergedTo(final ForwardTarget target) {
        RxUtils.subscribe(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    SendMessageItem item = buildMergedMessage();
                    if (item != null) {
                        applyTarget(item, target);
                        MessageManager.getInstance().saveMessage(item);
                        sendExtraMessage(target);
                    }
                    emitter.onNext(new Object());
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null target only sends the two finish broadcasts; the multi-target path uses this to close
     * the screens without opening a chat.
     */
    private void openTargetChat(ForwardTarget target) {
        if (target == null) {
            MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
            CursorUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            return;
        }
        if (openChatAfterSend) {
            Intent intent = new Intent();
            if (target instanceof ChatGroup) {
                ChatGroup group = (ChatGroup) target;
                intent.putExtra("groupId", group.groupId);
                intent.putExtra("header", group);
                intent.putExtra("title", group.groupName);
                // A group with exactly one participant also passes that participant's id as
                // userId.
                if (group.paticipant.size() == 1) {
                    intent.putExtra("userId", group.paticipant.get(0).id);
                }
            } else if (target instanceof Person) {
                Person person = (Person) target;
                // A fake person is opened as a group chat by wrapping its id, name and photo in a
                // new ChatGroup.
                if (person.isFake) {
                    ChatGroup group = new ChatGroup();
                    group.groupId = person.id;
                    group.groupName = person.name;
                    group.photoUrl = person.photoUrl;
                    intent.putExtra("groupId", group.groupId);
                    intent.putExtra("header", group);
                    intent.putExtra("title", group.groupName);
                } else {
                    intent.putExtra("userId", person.id);
                    intent.putExtra("personDetail", person);
                    intent.putExtra("title", person.name);
                    intent.putExtra("hasOpened", person.hasOpened());
                    intent.putExtra("defaultPhone", person.defaultPhone);
                    intent.putExtra("menu", (Serializable) person.menu);
                }
            }
            intent.setClass(mContext, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
        // Sent whether or not a chat was opened.
        MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
        CursorUtils.getContext().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
    }

    /**
     * Builds a type 16 card whose param JSON holds mergeId, a title and a preview. Returns null
     * for an empty mergeId or when the source group isn't found in Cache.
     */
    private SendMessageItem createMergeMessage(String mergeId, String sourceId, List<SendMessageItem> items) {
        if (TextUtils.isEmpty(mergeId)) {
            return null;
        }
        ChatGroup sourceGroup = Cache.loadGroup(sourceId);
        if (sourceGroup == null) {
            return null;
        }
        SendMessageItem item = new SendMessageItem();
        item.msgType = 16;
        item.content = CursorUtils.getStringById(R.string.ext_345);
        try {
            JSONObject param = new JSONObject();
            param.put("mergeId", mergeId);
            // Group type 1 formats the title with the group name and the current user's name;
            // other types use only the group name.
            if (sourceGroup.groupType == 1) {
                param.put("title", String.format(CursorUtils.getStringById(R.string.ext_346), sourceGroup.groupName, CurrentUser.get().name));
            } else {
                param.put("title", String.format(CursorUtils.getStringById(R.string.ext_348), sourceGroup.groupName));
            }
            String content = "";
            // The preview covers at most the first three items, one line each as "name: content"
            // with inner newlines removed, so five items give three lines. Empty names are filled
            // with the current user's name, and both changes are written back onto the list
            // entries.
            for (int i = 0; i < items.size() && i < 3; i++) {
                if (TextUtils.isEmpty(items.get(i).name)) {
                    items.get(i).name = CurrentUser.get().name;
                }
                items.get(i).content = items.get(i).content.replace("\n", "");
                content += (items.get(i).name + ": " + items.get(i).content + "\n");
            }
            param.put("content", content);
            item.param = param.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    public List<SendMessageItem> getMsgs() {
        return msgs;
    }

    /**
     * Does nothing unless there is at least one message and one target.
     */
    public void doForward() {
        if (msgs == null || msgs.size() == 0 || targets == null || targets.size() == 0) {
            return;
        }

        // With several targets, both the banned-group check and the mergeSend flag are skipped.
        if (targets.size() > 1) {
            forwardMergedToTargets();
            openTargetChat(null);
            return;
        }

        ForwardTarget target = targets.get(0);
        if (target == null) {
            return;
        }

        // A banned group blocks forwarding unless the current user manages it; a toast is shown
        // and nothing is sent or closed.
        if (target instanceof ChatGroup && ((ChatGroup) target).isGroupBanned() && !((ChatGroup) target).isGroupManagerIsMe()) {
            ToastUtils.showShortToast(MelvenixApplication.getContext(), CursorUtils.getStringById(R.string.ext_352));
            return;
        }
        // For example, mergeSend with two messages sends one merged card; a single message, or
        // mergeSend off, forwards the items one by one.
        if (mergeSend && msgs.size() > 1) {
            sendMergedTo(target);
        } else {
            sendMessagesTo(target);
        }
        openTargetChat(target);
    }

    public void setTargets(List<ForwardTarget> targets) {
        this.targets = targets;
    }

    public List<ForwardTarget> getTargets() {
        return targets;
    }

    public void setOpenChatAfterSend(boolean openChatAfterSend) {
        this.openChatAfterSend = openChatAfterSend;
    }

    public void setMergeSend(boolean mergeSend) {
        this.mergeSend = mergeSend;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Null or empty text clears any earlier note; otherwise a new type 2 item holding the text
     * replaces it.
     */
    public void setExtraText(String extraText) {
        if (TextUtils.isEmpty(extraText)) {
            extraMessage = null;
        } else {
            extraMessage = new SendMessageItem();
            extraMessage.msgType = 2;
            extraMessage.content = extraText;
        }
    }

    /**
     * Must be called before doForward. The list is stored as given, not copied, and its items are
     * changed while sending.
     */
    public void setSource(List<SendMessageItem> msgs, String sourceGroupId) {
        this.msgs = msgs;
        this.sourceGroupId = sourceGroupId;
    }
}
