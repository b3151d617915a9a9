/*
 * Builds and shows the long-press popup for a chat message, choosing which actions to offer from
 * the message, its chat group and the hosting activity. Callers set the message, group, text view
 * and list index through the setters, then call one of the show methods; with no message set, the
 * show methods do nothing. Each show method refills the shared item list, asks createMenuItem for
 * each entry, hands the list to the popup helper and installs a dismiss listener. Each item's
 * click listener acts on the current message, mostly through ChatActivity or an intent helper,
 * then dismisses the popup.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.ShareDialog.ShareItem;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.appcenter.EmotionListPresenter;
import com.melvenix.android.ui.appcenter.MarkListPresenter;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.galvonex.camera.ui.activity.CompleteVideoActivity;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.VideoMsg;
import com.galvonex.im.chat.ocr.VoiceMessage;
import com.galvonex.im.chat.message.LinkTextHelper;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.message.FavoriteHelper;
import com.galvonex.ui.fragment.MessageToScheduleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State is kept in mutable fields rather than passed into createMenuItem, so every click listener
 * reads the message, group and index that are set when it runs, not when the item was built.
 */
public class MessageLongPressMenu {
    /**
     * Reused between popups: each show method clears it before adding items, and the same list
     * instance is handed to the popup helper every time.
     */
    protected List<ShareItem> menuItems = new ArrayList<>();
    /**
     * Created once in the constructor and bound to the activity given there; every item listener
     * and every dismiss listener calls back into it.
     */
    ActionMenuHelper popupMenu;
    private Message2 message;
    private TextView messageTextView;
    private ChatGroup group;
    private Activity mAct;
    /**
     * List position of the message, forwarded only by the relay action; it stays 0 until setIndex
     * is called.
     */
    private int index;

    public MessageLongPressMenu(Activity act) {
        mAct = act;
        popupMenu = new ActionMenuHelper(mAct);
    }

    /**
     * Sorts the list in place by ascending sendTime, using sendTime's own compareTo, and returns
     * that same list object. A null or empty list returns null, so callers get null rather than an
     * empty list.
     */
    public static List<SendMessageItem> sortBySendTime(List<SendMessageItem> sendMessageItemList) {
        if (sendMessageItemList != null && sendMessageItemList.size() > 0) {
            // A raw Comparator, so compare receives Object and casts both arguments to
            // SendMessageItem before delegating to compareSendTime.
            Collections.sort(sendMessageItemList, new Comparator() {
                public int compareSendTime(SendMessageItem sep1, SendMessageItem sep2) {
                    return sep1.sendTime.compareTo(sep2.sendTime);
                }

                @Override
                public int compare(Object obj1, Object obj2) {
                    return compareSendTime((SendMessageItem) obj1, (SendMessageItem) obj2);
                }
            });
        } else {
            sendMessageItemList = null;
        }
        return sendMessageItemList;
    }

    /**
     * Decides whether the reply entry may be offered; showMessageMenu asks it only after the
     * normal-chat, reply-support and left-side checks pass. It returns true unless one of the two
     * rules below rejects the message.
     */
    private boolean isSenderValid(Message2 msg) {
        // 群禁言时，消息不允许回复
        if (group != null && group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            return false;
        }

        // 对方是外部联系人且缓存中没有其资料时
        // 消息不允许回复
        if (msg != null
                && !TextUtils.isEmpty(msg.fromUserId)
                && msg.fromUserId.endsWith(ServerConfig.extSuffix)) {
            // Only senders whose id ends with the external suffix are looked up in the cache. A
            // null message or an empty sender id skips this rule entirely, and a cached person
            // with an empty name is rejected exactly like a missing entry.
            Person person = Cache.getPersonByWbId(msg.fromUserId);
            if (person == null || TextUtils.isEmpty(person.name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds one popup entry for a label resource. The label is always set, while the icon and
     * click listener are set only for labels the switch handles; any other label falls to default
     * and yields an item with neither icon nor listener.
     */
    private ShareItem createMenuItem(int titleRes) {
        ShareItem menuItem = new ShareItem();
        menuItem.labelRes = titleRes;
        // Runs for every item built, so showing any long-press menu stops voice playback first;
        // the chat list is refreshed only when stopPlayback returns true.
        if (VoicePlayer.stopPlayback()) {
            ((ChatActivity) mAct).notifyDataSetChanged();
        }
        switch (titleRes) {
            // Offered for video messages. The listener builds a file record from the video
            // payload, then opens the video screen with that record, the message length as text,
            // the raw size text and a thumbnail URL built from the file id.
            case R.string.longclick_close_sound_play:
                menuItem.iconRes = R.drawable.message_popup_mute;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoMsg videoMsg = new VideoMsg(message);
                        KdFile file = new KdFile();
                        file.setFileId(videoMsg.fileId);
                        file.setFileName(videoMsg.name);
                        file.setFileExt(videoMsg.ext);
                        // An empty size stores length 0. A non-empty size that Long.parseLong
                        // rejects is swallowed, and this code then sets no length at all.
                        if (!TextUtils.isEmpty(videoMsg.size)) {
                            try {
                                file.setFileLength(Long.parseLong(videoMsg.size));
                            } catch (Exception e) {
                                // just catch it
                            }
                        } else {
                            file.setFileLength(0L);
                        }
                        // String concatenation turns msgLen into text, so a value of 12 is passed
                        // on as "12".
                        String size = "" + videoMsg.msgLen;
                        CompleteVideoActivity.startWithFileInfo(mAct, file, size, videoMsg.size, ImageLoader.buildFileUrl(videoMsg.fileId, "w280"), true);
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered when the message is type 2 or is voice that can be copied; the same test
            // below decides which text is copied.
            case R.string.longclick_menu_copy:
                menuItem.iconRes = R.drawable.message_popup_copy;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Most action listeners first put LinkMovementMethod back on the text
                        // view, undoing the null movement method that showMessageMenu sets
                        // whenever it offers Copy.
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            String message2 = null;
                            // Type 2 copies the content prepared for display; any other type
                            // copies the recognized voice text only when isVoiceCanCopy is true,
                            // and otherwise message2 stays null.
                            if (message.msgType == 2) {
                                message2 = message.getMsgContentForShowing();
                            } else {
                                if (message.isVoiceCanCopy()) {
                                    VoiceMessage voiceMsg = new VoiceMessage(message);
                                    message2 = voiceMsg.recognizedText;
                                }
                            }

                            // Link markup is stripped only from non-empty text, so the clipboard
                            // receives plain text rather than the markup.
                            if (!TextUtils.isEmpty(message2)) {
                                message2 = LinkTextHelper.stripLinkMarkup(message2);
                            }

                            ((ChatActivity) mAct).copyToClipboard(message2);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // showMessageMenu offers this only in a normal chat, for a reply-capable left-side
            // message whose sender passes isSenderValid.
            case R.string.longclick_menu_reply:
                menuItem.iconRes = R.drawable.message_popup_reply;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).replyToMessage(message);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            case R.string.longclick_menu_resend:
                menuItem.iconRes = R.drawable.message_popup_reply;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).resendMessage(message);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // The collect event is reported before the request is made. dismissDialog runs as soon
            // as collectMessage returns, while the success notice appears only when onCollected
            // fires and the activity is a ChatActivity.
            case R.string.longclick_menu_collection:
                menuItem.iconRes = R.drawable.message_popup_fav;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        TrackUtils.reportMessageCollect(message);
                        FavoriteHelper.collectMessage(mAct, message, new FavoriteHelper.CollectCallback() {
                            @Override
                            public void onCollected() {
                                if (mAct instanceof ChatActivity) {
                                    ((ChatActivity) mAct).showCollectionSuccess();
                                }
                            }
                        });
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Placed before relay for left-side messages and after it for the user's own messages,
            // but the click behaves the same in both positions.
            case R.string.longclick_menu_cloud_disk:
                menuItem.iconRes = R.drawable.message_popup_arrangement;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        // Builds the file record with the same size rules as the video case: empty
                        // size gives 0, and unparseable size sets nothing.
                        FileMessageWrapper fileMessage = new FileMessageWrapper(message);
                        KdFile file = new KdFile();
                        file.setFileId(fileMessage.fileId);
                        file.setFileName(fileMessage.name);
                        file.setFileExt(fileMessage.ext);
                        if (!TextUtils.isEmpty(fileMessage.size)) {
                            try {
                                file.setFileLength(Long.parseLong(fileMessage.size));
                            } catch (Exception e) {
                                // just catch it
                            }
                        } else {
                            file.setFileLength(0L);
                        }
                        FileShareHelper.saveToCloudDisk(file);
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered in a ChatActivity only when it allows sharing this message and the message
            // itself can be relayed.
            case R.string.longclick_menu_relay:
                menuItem.iconRes = R.drawable.message_popup_forward;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        // noExternal is true only when a group is known and it is not an external
                        // group; with no group set, it is false.
                        boolean noExternal = group != null && !group.isExtGroup();
                        // The stored index from setIndex goes along with the message, group and
                        // external flag.
                        IntentHelper.forwardMessageWithWarning(mAct, message, index, group, noExternal);
                        // The forward event is reported after the forward call returns and before
                        // the popup is dismissed.
                        TrackUtils.reportSimple("msg_forward");
                        popupMenu.dismissDialog();
                    }
                };
                break;
            case R.string.longclick_menu_shareto:
                menuItem.iconRes = R.drawable.message_popup_share;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered only when the activity allows sharing and the message reports it can be
            // shared. Unlike relay, this forwards with position 0 rather than the stored index,
            // and only when a message is set.
            case R.string.longclick_menu_sharetostatus:
                menuItem.iconRes = R.drawable.message_popup_share;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (message != null) {
                            IntentHelper.forwardMessage(mAct, message, 0, group);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // The only entry offered by showDeleteMenu and for messages with direction 1 and
            // status 5. In every other message menu it is added unconditionally near the end.
            case R.string.longclick_menu_delete:
                menuItem.iconRes = R.drawable.message_popup_delete;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).deleteMessage(message);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered only for the user's own messages in a normal chat, within the withdraw
            // window and group-ban rule checked in showMessageMenu.
            case R.string.longclick_menu_withdraw:
                menuItem.iconRes = R.drawable.message_popup_withdraw;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).withdrawMessage(message, false);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            case R.string.longclick_menu_more:
                // This event is reported when the item is built, so it is counted each time a menu
                // containing More is shown, not when More is clicked.
                TrackUtils.reportSimple("msg_more");
                menuItem.iconRes = R.drawable.message_popup_multiselect;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).showAppInfo(message);
                        }
                        popupMenu.dismissDialog();

                    }
                };
                break;
            // Offered when isCanMoveFile holds and the user either manages the known group or sent
            // the message; the click hands the message to openMessageActions.
            case R.string.longclick_menu_move_file:
                menuItem.iconRes = R.drawable.message_popup_archive;
                menuItem.clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).openMessageActions(message);
                        }

                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered when isShowVoiceTrans is true. The recognized text is read from the message
            // at click time and passed along with the message id; unlike most listeners, this one
            // does not restore the text view's movement method itself.
            case R.string.voice_trans_text:
                menuItem.iconRes = R.drawable.message_popup_voice_transfer;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VoiceMessage voicemMessage = new VoiceMessage(message);
                        IntentHelper.openVoiceChangeText(mAct, message.msgId, voicemMessage.recognizedText);
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Offered only in a normal chat for original emoji whose file id is not already in the
            // emotion list.
            case R.string.longclick_menu_collect_emotion:
                menuItem.iconRes = R.drawable.message_popup_collect_emotion;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).updateMessage(message);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // None of the show methods here request this label. Its click opens task creation from
            // the message and reports msg_totask.
            case R.string.longclick_menu_relaytotask:
                menuItem.iconRes = R.drawable.message_popup_task;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        IntentHelper.openCreateTaskWithMessage(mAct, message);
                        TrackUtils.reportSimple("msg_totask");
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // Logs msg_totask with a source parameter before anything else, so the event is
            // counted even when no dialog opens. The scheduling dialog needs both a ChatActivity
            // and a known group, because it is keyed by group id and message id.
            case R.string.longclick_menu_work_plan:
                menuItem.iconRes = R.drawable.message_popup_arrangement;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("source", "长按消息");
                        TrackUtils.logEvent("msg_totask", stringStringHashMap);
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity && group != null) {
                            MessageToScheduleDialogFragment fragment =
                                    MessageToScheduleDialogFragment
                                            .newInstanceForMessage(group.groupId, message.msgId);
                            fragment.show(((ChatActivity) mAct)
                                    .getSupportFragmentManager(), null);
                        }
                        popupMenu.dismissDialog();
                    }
                };
                break;
            // On a ChatActivity the tag layout is shown first. A message with an empty groupId
            // then takes the current group's id, written into the shared Message2 object, so
            // MarkListPresenter receives a group id whenever one is known.
            case R.string.longclick_menu_mark:
                menuItem.iconRes = R.drawable.message_popup_mark;
                menuItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageTextView != null) {
                            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                        if (mAct instanceof ChatActivity) {
                            ((ChatActivity) mAct).showTagLayout();
                        }
                        if (TextUtils.isEmpty(message.groupId) && group != null) {
                            message.groupId = group.groupId;
                        }
                        MarkListPresenter.markMessage(mAct, message,false);
                        TrackUtils.reportWithLabel("mark_longpress", "msg");
                        popupMenu.dismissDialog();
                    }
                };
                break;
            default:
                break;
        }
        return menuItem;
    }

    public void setMessageTextView(TextView messageTextView) {
        this.messageTextView = messageTextView;
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

    /**
     * Must be set before any show method; while it is null, all three show methods return without
     * showing anything.
     */
    public void setMessage(Message2 message) {
        this.message = message;
    }

    /**
     * Shows a popup holding only the work-plan entry, with the same dismiss handling as the full
     * menu.
     */
    public void showWorkPlanMenu(View parent) {
        if (message != null) {
            menuItems.clear();
            ShareItem mi = createMenuItem(R.string.longclick_menu_work_plan);
            menuItems.add(mi);
            popupMenu.showItemsDialog(parent, menuItems);
            // Installed after showItemsDialog. On dismiss it restores link handling on the text
            // view and resets the popup helper for its next use.
            popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (messageTextView != null) {
                        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    popupMenu.reset();
                }
            });
        }
    }

    /**
     * Shows a popup holding only the delete entry, with the same dismiss handling as the other
     * show methods.
     */
    public void showDeleteMenu(View parent) {
        if (message != null) {
            menuItems.clear();
            ShareItem mi = createMenuItem(R.string.longclick_menu_delete);
            menuItems.add(mi);
            popupMenu.showItemsDialog(parent, menuItems);
            popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (messageTextView != null) {
                        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    popupMenu.reset();
                }
            });
        }
    }

    /**
     * Builds the full menu, and the append order is the display order: video, voice to text, copy,
     * collect emoji, reply, cloud disk for left messages, relay, cloud disk for own messages, move
     * file, work plan, collection, share, withdraw, delete, more.
     */
    public void showMessageMenu(View parent) {
        if (message != null) {
            menuItems.clear();
            // A message with direction 1 and status 5 gets only the delete entry; every other
            // message goes through the checks below.
            if (message.direction == 1 && message.status == 5) {
                ShareItem mi = createMenuItem(R.string.longclick_menu_delete);
                menuItems.add(mi);
            } else {
                if (message.isVideoMsg()) {
                    ShareItem mi = createMenuItem(R.string.longclick_close_sound_play);
                    menuItems.add(mi);
                }
                if (message.isShowVoiceTrans()) {
                    ShareItem mi = createMenuItem(R.string.voice_trans_text);
                    menuItems.add(mi);
                }
                // Copy uses the same test that its click listener uses to pick the text.
                if (message.msgType == 2 ||
                        message.isVoiceCanCopy()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_copy);
                    menuItems.add(mi);
                    // The movement method is cleared only when Copy is offered; the item listeners
                    // and the dismiss listener put LinkMovementMethod back.
                    if (messageTextView != null) {
                        messageTextView.setMovementMethod(null);
                    }
                }

                // Needs a normal chat and an original emoji; the emotion list is then checked by
                // the emoji's file id.
                if (mAct instanceof ChatActivity
                        && ((ChatActivity) mAct).isChatNormal()
                        && message.isOriginalEmoji()) {
                    EmotionListPresenter mListPresenter = new EmotionListPresenter();
                    if (!mListPresenter.hasEmotion(new FileMessageWrapper(message).fileId)) {
                        ShareItem mi = createMenuItem(R.string.longclick_menu_collect_emotion);
                        menuItems.add(mi);
                    }
                }

                // Reply needs a normal chat, reply support, a left-side message and a valid
                // sender. For example, a left-side message in a banned group whose manager is
                // someone else fails isSenderValid and gets no reply entry.
                if (mAct instanceof ChatActivity && ((ChatActivity) mAct).isChatNormal() && message.isSupportReply()) {
                    if (message.isLeftShow() && isSenderValid(message)) {
                        ShareItem mi = createMenuItem(R.string.longclick_menu_reply);
                        menuItems.add(mi);
                    }
                }

                // The two cloud-disk checks are exclusive through isLeftShow, so the entry is
                // added at most once, before relay for left-side messages.
                if (message.isLeftShow() && message.isShowCloudDisk()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_cloud_disk);
                    menuItems.add(mi);
                }

                if (mAct instanceof ChatActivity
                        && ((ChatActivity) mAct).canShareMessage(message)
                        && message.ifCanRelay()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_relay);
                    menuItems.add(mi);
                }

                // Own messages get cloud disk after relay instead.
                if (!message.isLeftShow() && message.isShowCloudDisk()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_cloud_disk);
                    menuItems.add(mi);
                }

                // 添加至文件柜，自己发的消息也可以做归档
                if (message.isCanMoveFile()) {
                    // Archiving needs either a known group managed by the user or a message the
                    // user sent, meaning one not shown on the left.
                    if ((group != null && group.isGroupManagerIsMe()) ||
                            !message.isLeftShow()) {
                        ShareItem mi = createMenuItem(R.string.longclick_menu_move_file);
                        menuItems.add(mi);
                    }
                }

                // Work plan depends only on the message itself, not on the group or the activity.
                if (message.isShowWorkPlan()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_work_plan);
                    menuItems.add(mi);
                }

                // Collection is offered only when a group is set.
                if (group != null && message.isCanCollection()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_collection);
                    menuItems.add(mi);
                }

                if (mAct instanceof ChatActivity
                        && ((ChatActivity) mAct).canShareMessage("")
                        && message.ifCanShare()) {
                    ShareItem mi = createMenuItem(R.string.longclick_menu_sharetostatus);
                    menuItems.add(mi);
                }

                // Withdraw needs a normal chat, an own message, and ifMsgCanWithdraw accepting the
                // refresh interval from ServerConfig.
                if (mAct instanceof ChatActivity
                        && ((ChatActivity) mAct).isChatNormal()
                        && !message.isLeftShow()
                        && message.ifMsgCanWithdraw(ServerConfig.getRefreshInterval())) {

                    // Group rule: no group, an unbanned group, or a banned group managed by the
                    // user all allow withdraw; a banned group with another manager blocks it.
                    if (group == null ||
                            (!group.isGroupBanned()
                                    || (
                                    group.isGroupBanned()
                                            && group.isGroupManagerIsMe()
                            )
                            )
                            ) {
                        ShareItem mi = createMenuItem(R.string.longclick_menu_withdraw);
                        menuItems.add(mi);
                    }
                }

                // Delete is added in every branch that reaches here, so each full menu contains
                // it, followed only by More when that applies.
                ShareItem mi = createMenuItem(R.string.longclick_menu_delete);
                menuItems.add(mi);

                // More needs a known group whose type allows merging, and the bottom tools panel
                // must not already be shown.
                if (group != null && message.isCanMerge(group.groupType)
                        && !((ChatActivity) mAct).isToolsBottomShown()) {
                    ShareItem mi3 = createMenuItem(R.string.longclick_menu_more);
                    menuItems.add(mi3);
                }
            }
            // The dismiss listener is set after the dialog is shown, which is the same order the
            // other two show methods use.
            popupMenu.showItemsDialog(parent, menuItems);
            popupMenu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (messageTextView != null) {
                        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    popupMenu.reset();
                }
            });
        }
    }

    /**
     * Only the relay action reads this value.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
