package com.galvonex.im.chat.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.emoji.UserWrapper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.model.ConnectionState;
import com.melvenix.android.model.EntityHolder;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.LoadingHeader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.message.DeleteMessageRequest;
import com.dornemex.eas.eclite.message.DeleteMessageResponse;
import com.dornemex.eas.eclite.message.DeleteNoTraceMessageRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.image.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.squareup.otto.Subscribe;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.entity.WithdrawInfo;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ChatEmptyStub;
import com.galvonex.im.chat.info.ChatExtraStub;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.info.ChatSessionStub;
import com.galvonex.im.chat.info.ExtendUpdateHolder;
import com.galvonex.im.chat.info.MessageHolder;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.chat.view.ChatBannerView;
import com.galvonex.im.group.store.GroupRefreshEvent;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.utils.Logger;
import com.galvonex.utils.RxUtils;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
    private String groupId;
    private String userId;
    private String title;
    private String msgId;
    private String publicId;
    private ChatGroup group;

    private MessageAdapter chatAdapter;
    private MessageListLoader messageSender;
    private boolean isGroupChat;
    private GroupAppView messageDeleter;
    private ChatBannerView cardPopup;
    private boolean enableTouch = true;
    private Handler uiHandler = null;

    /**
     * Deletes on the server first and clears the local cache only after the server accepts. The
     * row is removed only if the local step did not throw. When the server refuses, its message is
     * shown as a toast and the row stays.
     */
    public void deleteMessage(final Message2 msg) {
        if (msg != null) {
            DeleteMessageRequest req = new DeleteMessageRequest();
            req.setGroupId(groupId);
            req.setMsgId(msg.msgId);
            req.setPublicId(publicId);
            NetRequestHelper.execute2(req, new DeleteMessageResponse(),
                    new ResultCallback<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse response) {
                            if (response.isOk()) {
                                TrackUtils.reportSimple("msg_del");
                                RxUtils.subscribe(new ObservableOnSubscribe<Boolean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                        boolean res = true;
                                        try {
                                            // An empty msgId skips the cache delete but still
                                            // emits true, so the row is still removed from the
                                            // list.
                                            if (!StringUtils2.isEmpty(msg.msgId)) {

                                                MsgCacheItem.delete(groupId, msg);

                                                // The cache DAO type is 3 for public-account chats
                                                // and 0 otherwise. refreshLastMsg recomputes the
                                                // group's last message after the removal.
                                                int type = TextUtils.isEmpty(publicId) ? 0 : 3;
                                                GroupCacheDao dao = new GroupCacheDao(ChatActivity.this, type, publicId);
                                                dao.refreshLastMsg(groupId, msg.msgId, false);
                                            }

                                        } catch (Exception e) {
                                            res = false;
                                            Logger.error("ChatActivity", "deleteMsg: " + e.getMessage());
                                        }
                                        emitter.onNext(res);
                                        emitter.onComplete();
                                    }
                                }, new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean deleted) throws Exception {
                                        if (deleted) {
                                            chatAdapter.removeMessage(msg);
                                        }
                                    }
                                });
                            } else {
                                ToastUtils.showShortToast(MelvenixApplication.getContext(), response.getExceptionMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Removes the row at once, without waiting for either request. Local cache cleanup runs
     * through RequestManager, and the no-trace delete is sent separately. Cache errors are only
     * logged.
     */
    public void deleteMessageFromServer(final Message2 msg) {
        if (msg != null) {
            RequestManager.request(null, new RequestManager.RequestCallback() {
                public void onDeleteSuccess(String json) {

                }

                public void onDeleteFailed(String json, AbsException e) {

                }

                @Override
                public void success(Object object) {
                    onDeleteSuccess((String) object);
                }

                @Override
                public void fail(Object object, AbsException exception) {
                    onDeleteFailed((String) object, exception);
                }

                @Override
                public void run(Object object) throws AbsException {
                    deleteLocally((String) object);
                }

                private void deleteLocally(String respone) throws AbsException {
                    try {
                        if (!StringUtils2.isEmpty(msg.msgId)) {

                            MsgCacheItem.delete(groupId, msg);

                            int type = TextUtils.isEmpty(publicId) ? 0 : 3;
                            GroupCacheDao dao = new GroupCacheDao(ChatActivity.this, type, publicId);
                            dao.refreshLastMsg(groupId, msg.msgId, false);
                        }
                    } catch (Exception e) {
                        Logger.error("ChatActivity", "deleteMsg: " + e.getMessage());
                    }
                }
            });
            chatAdapter.removeMessage(msg);
            DeleteNoTraceMessageRequest request = new DeleteNoTraceMessageRequest();
            request.groupId = groupId;
            request.msgId = msg.msgId;
            NetRequestHelper.execute2(request, new DeleteMessageResponse(),
                    new ResultCallback<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse response) {
                            if (response.isOk()) {

                            }
                        }
                    });
        }
    }

    public void resendMessage(Message2 msg) {
        SendMessageItem sendMessageItem = SendMessageItem
                .changeFromRecMessageItem(msg);
        if (sendMessageItem != null) {
            String oriPath = "";
            boolean isSendOriginImg = false;
            // 4: image message
            if (msg.msgType == 4 && TextUtils.equals("reset_img_path", sendMessageItem.localPath)) {
                try {
                    if (!TextUtils.isEmpty(sendMessageItem.param)) {
                        JSONObject param = new JSONObject(sendMessageItem.param);
                        // optString runs before getBoolean. If "sendOriginImg" is missing, oriPath
                        // is already set when getBoolean throws. The image is then resent from
                        // oriPath with isSendOriginImg left false. A missing param or bad JSON
                        // leaves oriPath empty and falls back to the generic resend below.
                        oriPath = param.optString("oriPath");
                        isSendOriginImg = param.getBoolean("sendOriginImg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(oriPath)) {
                sendImagePath(oriPath, isSendOriginImg, true);
                TrackUtils.reportSimple("msg_resend");
            } else {
                // The resent item is rebound to this chat's group and peer before sending.
                sendMessageItem.groupId = groupId;
                sendMessageItem.toUserId = userId;
                sendMessageItem(sendMessageItem, true);
                TrackUtils.reportSimple("msg_resend");
            }
        }
    }

    /**
     * Holds the activity weakly, so messages still queued, including delayed ones, do not keep a
     * finished activity alive. Messages arriving after it is collected are dropped.
     */
    private static class UiMessageHandler extends Handler {
        private final WeakReference<ChatActivity> activityRef;

        UiMessageHandler(ChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                final ChatActivity activity = activityRef.get();
                switch (msg.what) {
                    // 0 and 8 match View.VISIBLE and View.GONE. The fetching indicator is shown
                    // only while touch is enabled.
                    case 5: // show fetching state in the title bar
                        if (activity.enableTouch) {
                            activity.titleBar.setFetchingMode(0, activity.group != null && activity.group.isExtGroup());
                        }
                        break;
                    case 20:
                        activity.showExtNotice();
                        break;
                    // With a known last message id, it loads messages after that id. With an empty
                    // list or id, it refreshes the latest page instead.
                    case 4: // reload messages after the last known one
                        String localLastId;
                        if (activity.chatAdapter.getLastMessage() != null) {
                            localLastId = activity.chatAdapter.getLastMessage().msgId;
                        } else {
                            localLastId = "";
                        }
                        if (!TextUtils.isEmpty(localLastId)) {
                            activity.messageSender.loadLatestWithFlag(localLastId, true);
                        } else {
                            activity.messageSender.refreshLatest(localLastId);
                        }

                        break;
                    case 10000:
                        activity.chatAdapter.notifyDataSetChanged();
                        activity.refreshAdapter();
                        break;
                    case 2: // show quick-send image preview

                        TrackUtils.reportWithLabel("msg_send", "快捷发图");

                        // The selected image is scaled into the private "image" file, decoded, and
                        // shown as a thumbnail. The tag keeps the original path for the click
                        // handler. The finally block closes the stream and deletes the scaled
                        // file, whether or not decoding worked.
                        FileInputStream inputStream = null;
                        File file = null;
                        final String imgPath = msg.getData().getString("quick_send_img");
                        Uri imgUri = Uri.fromFile(new File(imgPath));
                        try {
                            file = CursorUtils.getContext().getFileStreamPath("image");
                            ImageUtils.saveScaledImage(activity, imgUri,
                                    file, 100, 100, 60, false);

                            if (file.exists()) {
                                inputStream = new FileInputStream(file);
                                Bitmap toPressImgBitmap = BitmapFactory.decodeStream(inputStream);
                                ImageView imageView = (ImageView) activity.findViewById(R.id.quick_imageView);
                                imageView.setImageBitmap(toPressImgBitmap);
                                imageView.setTag(imgPath);
                                imageView.setOnClickListener(activity.imageClickListener);
                                View layout = activity.findViewById(R.id.quick_image_layout);
                                layout.setVisibility(View.VISIBLE);
                                layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popwindow_in_from_buttom));
                            } else {
                                Logger.debug("SHOW_QUICK_IMAGE", "file no exists");
                            }
                        } catch (Exception e) {
                            Logger.debug("SHOW_QUICK_IMAGE", e.getMessage(), e);
                        } finally {
                            IOUtils.closeQuietly(inputStream);
                            if (file != null) {
                                file.delete();
                            }
                        }
                        break;
                    case 3: // hide quick-send image preview
                        final View layout = activity.findViewById(R.id.quick_image_layout);
                        Animation out = AnimationUtils.loadAnimation(activity, R.anim.popwindow_out_to_buttom);
                        // GONE is set only when the slide-out animation ends, so the animation
                        // stays visible.
                        out.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                activity.findViewById(R.id.quick_image_layout)
                                        .setVisibility(View.GONE);
                            }
                        });
                        layout.startAnimation(out);
                        break;
                    case 7: // jump to a given message
                        String jumpId = msg.getData().getString("jump_msg_id");
                        if (jumpId != null) {
                            // An expanded banner is collapsed before scrolling to the target
                            // message.
                            if (activity.cardPopup != null && activity.cardPopup.isExpanded()) {
                                activity.cardPopup.collapseContent();
                            }
                            activity.chatAdapter.scrollToMessage(jumpId);
                        }
                        break;
                    case 19:
                        activity.chatAdapter.notifyDataSetChanged();
                        break;
                    case 10001:
                        activity.chatAdapter.setHeaderState(LoadingHeader.HeaderState.Loading);
                        break;
                    case 6: // hide fetching state in the title bar
                        activity.titleBar.setFetchingMode(8, activity.group != null && activity.group.isExtGroup());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Event bus subscribers for this screen. They read and write the activity's fields directly.
     */
    private class ChatEventReceiver {
        private int flushThreshold = 10;
        private int count = 0;

        @Subscribe
        public void onSyncNotAcitiveEvent(ChatEmptyStub event) {
            if (!isFinishing()) {
                titleBar.refreshSyncState();
            }
        }

        @Subscribe
        public void expand(ChatSessionStub event) {
            initMessageList();
        }

        @Subscribe
        public void showNewAnnouncement(ChatExtraStub event) {
            isGroupChat = true;
        }

        @Subscribe
        public void refreshBottom(GroupRefreshEvent event) {
            // Only groups of type 1 update the bottom area.
            if (isFinishing() || group == null || group.groupType != 1) {
                return;
            }
            isBottomHidden(group);
        }

        @Subscribe
        public void onEvent(MessageHolder messageHolder) {
            if (messageHolder != null && messageHolder.getMessage() != null) {
                SendMessageResponse response = messageHolder.getMessage();
                SendMessageItem sendMsg = response.getMessage();
                // Send results from other conversations are ignored.
                if (!isSameChat(sendMsg.toUserId, sendMsg.groupId, sendMsg.publicId)) {
                    return;
                }
                // No group exists yet, so a local one is built from the server-assigned group id,
                // the title and the peer user id. It is saved and handed to the adapter and
                // deleter, so later operations carry a group.
                if (group == null) {
                    group = new ChatGroup();
                    group.groupId = response.getGroupId();
                    group.groupName = title;
                    group.groupType = 1;
                    group.paticipantIds.add(userId);
                    ChatMessageFactory.saveGroupConversation(group);
                    if (chatAdapter != null) {
                        chatAdapter.setGroup(group);
                    }
                    if (messageDeleter != null) {
                        messageDeleter.setGroup(group);
                    }
                    messageSender.setUnreadCleanup(true);
                }
                if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                    if (!response.isOk()) {
                        String errorMsg = response.getError();
                        // A dialog is shown for the event error code, or for any failed type 9
                        // send. It falls back to the ext_491 string when the server gives no text.
                        boolean flag = ExceptionCodeMessage.CODE_EVENT_ERROR == response.getErrorCode()
                                || sendMsg.msgType == 9;
                        if (flag) {
                            final String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.ext_491) : errorMsg;
                            // Dialogs must be shown on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showDialog(
                                            ChatActivity.this, null, msg,
                                            CursorUtils.getStringById(R.string.sure),
                                            null);
                                }
                            });
                        }
                    } else if (sendMsg.msgType == 9) {
                        // A successful type 9 send posts a UserWrapper. onGroupChangeEvent
                        // receives it and schedules a reload of the latest messages.
                        BusProvider.postToMainThread(new UserWrapper());
                    }
                }
                // Type 9 sends never touch the message list; their outcome is shown only through
                // the dialog or event above.
                if (9 == sendMsg.msgType) {
                    return;
                }
                Message2 oldMessage = chatAdapter.findMessageById(sendMsg.msgId);
                // A failed send sets status 5 on the pending local copy and redraws only that row.
                // If the copy is not in the list, nothing changes.
                if (!response.isOk()) {
                    if (oldMessage != null) {
                        oldMessage.status = 5;
                        chatAdapter.notifyItemChanged(chatAdapter.mMessages.indexOf(oldMessage));
                    }
                } else if (sendMsg.msgType != 9) {
                    // On success, the server's version replaces the pending local copy in place,
                    // or is appended when no copy with that id is listed.
                    Message2 newMessage = sendMsg.changeToRec(response);
                    // Marks the received copy with syncFlag 0 before it enters the list.
                    newMessage.syncFlag = 0;
                    if (oldMessage != null) {
                        chatAdapter.setGroupid(response.getGroupId());
                        // The unread tip is refreshed only when the server reports at least one
                        // unread recipient.
                        if (response.getUnreadUserCount() > 0) {
                            chatAdapter.refreshUnreadTip();
                        }
                        chatAdapter.replaceMessage(oldMessage, newMessage);
                    } else {
                        chatAdapter.addMessage(newMessage);
                    }
                    // The adapter scrolls on its next update only while touch is enabled.
                    if (enableTouch && chatAdapter != null) {
                        chatAdapter.pendingScroll = true;
                    }
                }
                // Adopts the group id returned by the server, then reloads the group from the
                // public-account cache or the normal cache depending on publicId.
                if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                    if (!StringUtils2.isEmpty(response.getGroupId())) {
                        groupId = response.getGroupId();
                        EcLiteDispatcher.clearPublicSession(groupId);
                    }
                    if (StringUtils2.isEmpty(publicId)) {
                        group = Cache.loadGroup(groupId);
                    } else {
                        group = PublicGroupCacheItem.loadGroup(groupId);
                    }
                    if (messageDeleter != null) {
                        messageDeleter.setGroup(group);
                    }
                    chatAdapter.setGroupid(groupId);
                    // Refreshes only when the last row is visible. With 20 items, a last visible
                    // position of 19 gives 19 > 18, so it refreshes; 18 does not, so a user
                    // scrolled up is not moved.
                    boolean isBottom = chatAdapter.getLastVisiblePosition() > chatAdapter.getCount() - 2;
                    if (isBottom) {
                        refreshAdapter();
                    }
                }
            }
        }

        @Subscribe
        public void onGroupChangeEvent(UserWrapper mUser) {
            // Each event cancels the pending reload (what 4) and reposts it 100 ms later, so a
            // burst of events causes one reload. Every tenth event, the reload runs at once
            // instead, so a steady stream cannot keep pushing it back. For example, events 1–9
            // only reschedule, and event 10 loads immediately and resets count to 0.
            count++;
            if (flushThreshold != count) {
                uiHandler.removeMessages(4);
                uiHandler.sendEmptyMessageDelayed(4, 100L);
            } else {
                count = 0;
                String localLastId;
                if (chatAdapter.getLastMessage() != null) {
                    localLastId = chatAdapter.getLastMessage().msgId;
                } else {
                    localLastId = "";
                }
                messageSender.loadLatestWithFlag(localLastId, true);
            }

            // When the event concerns this group, the group is reloaded from cache and applied.
            if (mUser != null && mUser.user != null && TextUtils.equals(mUser.user.groupId, groupId)) {
                ChatGroup g = GroupCacheDao.loadGroupByIdOrPerson(mUser.user.groupId, null, false);
                updateGroup(g, true);
            }
        }

        @Subscribe
        public void getAppList(ChatParams mParams) {
            mParams.setGroup(group);
            mParams.setPublicId(publicId);
            mParams.setUserId(userId);
            messageDeleter.getAppList(mParams);
        }

        @Subscribe
        public void updateGroupApp(AppGroupInfo info) {
            if (messageDeleter != null) {
                info.setGroup(group);
                messageDeleter.updateGroupApp(info);
            }
        }
        @Subscribe
        public void doExtendUpdateEvent(ExtendUpdateHolder holder) {
            // The extend time is forwarded only for a normal chat whose group has an id.
            if(messageDeleter != null && group != null && !TextUtils.isEmpty(group.groupId) && group.isChatNormal()) {
                messageDeleter.updateExtendTime(group.groupId,holder.getExtendUpdateTime());
            }
        }
        @Subscribe
        public void refreshAnnouncement(ConnectionState state) {
            // The announcement is dismissed once the connection reports enabled.
            if (state.isEnabled()) {
                dismissAnnouncement();
            }
        }
        @Subscribe
        public void onWithdrawMsgChanged(final EntityHolder holder){
            // Acts only on a withdraw event that carries param JSON. The message is looked up in
            // run, and the list is changed in success.
            if (holder != null && holder.getEntity() != null && !TextUtils.isEmpty(holder.getEntity().paramJson)) {
                final WithdrawInfo info = new WithdrawInfo(holder.getEntity());
                RequestManager.request( null , new RequestManager.RequestCallback<Object>() {

                    Message2 msg = null;
                    @Override
                    public void success(Object obj) {
                        if(msg != null){
                            // 3: voice message
                            if(msg.msgType == 3){
                                String playId = VoicePlayer.getCurrentMsgId();
                                if(TextUtils.equals(playId,msg.msgId)){
                                    if(VoicePlayer.stopPlayback() && !ChatActivity.this.isFinishing()){

                                        chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // "delete" removes the row entirely. Any other type turns the message
                            // into a centred type 0 tip that carries the event's content and param
                            // JSON. A message no longer in the list (position -1) is left alone.
                            if(TextUtils.equals("delete",info.withdrawMsgType)){
                                chatAdapter.removeMessage(msg);
                            }else{
                                int position = chatAdapter.mMessages.indexOf(msg);
                                if(position != -1){
                                    msg.msgType = 0;
                                    msg.content = holder.getEntity().content;
                                    msg.paramJson = holder.getEntity().paramJson;
                                    msg.isMiddle = true;
                                    SystemMsg tipMessage = new SystemMsg(msg);
                                    try {
                                        chatAdapter.mMessages.set(position,tipMessage);
                                        chatAdapter.notifyItemChanged(position);
                                    } catch (Exception errorPosition) {
                                        errorPosition.printStackTrace();
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void run(Object obj) throws AbsException {
                        msg = chatAdapter.findMessageById(info.withdrawMsgId);
                    }

                    @Override
                    public void fail(Object obj , AbsException e) {

                    }
                });

            }
        }
    }
}
