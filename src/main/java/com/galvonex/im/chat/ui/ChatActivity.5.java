package com.galvonex.im.chat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.MentionPopup;
import com.melvenix.android.ui.view2.MessageActionListener;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.PersonInfo;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.entity.ImageMsgEntity;
import com.galvonex.im.chat.view.ChatBannerView;
import com.galvonex.im.message.FavoriteHelper;
import com.galvonex.im.message.MessageSender;
import com.galvonex.im.message.MessageSenderFactory;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.activity.SelectLocationActivityV2;
import com.galvonex.ui.activity.announcement.AnnouncementExtra;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {

    private EmotionFunctionPanel bottomPanel;
    private EditText inputEdit;
    // 绘制水印
    private WaterMarkRelativeLayout waterMarkLayout;
    private ChatBannerView cardPopup;
    private String draftText;
    private LinearLayout bottomPanel2;
    private GroupAppView chatPresenter;
    private TextView unreadTipView;
    private MessageAdapter chatAdapter;
    private MessageSender imBridge;
    private AnnouncementDialog announcementEditDialog;
    private AnnouncementPopupWindow announcementDialog;
    private boolean announcementPending;
    private DynamicMessage announcement;
    private ImageButton btnKeyboard;
    private ImageButton badgeButton;
    private ImageButton btnFace;

    private String groupId;
    private String userId;
    private String personId;
    private String title;
    private String msgId;
    private ChatGroup group;
    private boolean traceless = false;

    private MentionPopup loadingDialog = null;
    private Person personDetail;
    private int detailRequestId = -1;
    private boolean groupStatusChanged = false;
    private int currentState = -1;
    private Handler uiHandler = null;
    private boolean forwardPending = false;

    /**
     * The title-bar button only appears for enabled groups, and group must be non-null. It opens
     * group search when that setting is on; otherwise it opens or closes the announcement popup.
     */
    private void setupAnnouncement() {
        if (group.isEnable()) {
            if (TeamSettings.isGroupSearch()) {
                titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
                titleBar.setAnnouncementVisibility(View.VISIBLE);
                titleBar.setAnnouncementListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SearchNavigator.openGroupSearch(ChatActivity.this, groupId, null, null, false);
                        ChatActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        TrackUtils.reportWithOptions("session_group_search_click", null, null);
                    }
                });
            } else {
                titleBar.setAnnouncementVisibility(View.VISIBLE);
                titleBar.setAnnouncementListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackUtils.reportSimple("session_groupnotice");
                        createAnnouncementPopup();

                        // createAnnouncementPopup has just built a new popup, so
                        // announcementDialog is null here only when there is no group.
                        if (announcementDialog != null) {
                            if (!announcementDialog.isShowing()) {
                                announcementDialog.showAsDropDown(titleBar);
                                if (cardPopup != null) {
                                    if (cardPopup.isExpanded()) {
                                        cardPopup.collapseContent();
                                    }
                                }
                                refreshUserInfo(announcement, true);
                                titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_press_title);
                            } else {
                                announcementDialog.dismiss();
                                announcementDialog = null;
                                titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_title);
                            }
                        }
                    }
                });
            }
        }
    }

    private void createAnnouncementPopup() {
        if (group != null) {
            announcementDialog = new AnnouncementPopupWindow(ChatActivity.this);
        }
    }

    /**
     * Clearing the field makes the next show build a fresh popup. The icon is reset to the one
     * setupAnnouncement chose for the current mode.
     */
    private void dismissAnnouncement() {
        if (announcementDialog != null && announcementDialog.isShowing()) {
            announcementDialog.dismiss();
            announcementDialog = null;
            if (TeamSettings.isGroupSearch()) {
                titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
            } else {
                titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_title);
            }
        }
    }

    private void dismissAnnouncementDialog() {
        if (announcementEditDialog != null && announcementEditDialog.isShowing()) {
            announcementEditDialog.dismiss();
            announcementEditDialog = null;
        }
    }

    /**
     * The target person is chosen in this order: personId, then userId (copied into personId),
     * then the first participant of a type 1 group who is not the current user. If none is found,
     * nothing is loaded.
     */
    private void loadChatTarget() {
        if (!TextUtils.isEmpty(personId)) {
            loadPersonDetail(personId);
        } else if (!TextUtils.isEmpty(userId)) {
            loadPersonDetail(userId);
            personId = userId;
        } else if (group != null && group.groupType == 1 && group.paticipantIds != null) {
            for (int i = 0; i < group.paticipantIds.size(); i++) {
                if (!TextUtils.equals(CurrentUser.get().id, group.paticipantIds.get(i))) {
                    personId = group.paticipantIds.get(i);
                    loadPersonDetail(personId);
                    break;
                }
            }
        }
    }

    /**
     * The queue is flushed as soon as the shared sender is obtained.
     */
    private void initImBridge() {
        imBridge = MessageSenderFactory.getInstance();
        imBridge.flushQueue();
    }

    /**
     * This runs only for external groups. Members are queried in the request's run callback, and
     * the adapter is refreshed on success. A failure leaves the members unchanged.
     */
    private void loadExtGroupMembers() {
        if (group == null || !group.isExtGroup()) {
            return;
        }
        detailRequestId = RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            @Override
            public void run(String arg0) throws AbsException {
                loadMembers(arg0);
            }

            public void loadMembers(String arg0) throws AbsException {
                HashMap<String, PersonInfo> retMap = PersonDataHelper.getInstance().queryMembers(group);
                chatAdapter.setMembers(retMap);
            }

            @Override
            public void success(String arg0) {
                refreshUi(arg0);
            }

            public void refreshUi(String arg0) {
                chatAdapter.notifyDataSetChanged();
            }

            public void onError(String oid, AbsException e) {

            }

            @Override
            public void fail(String oid, AbsException exception) {
                onError(oid, exception);
            }
        });
    }

    /**
     * Input is locked only while the group is banned and the current user is not its manager.
     */
    private void applyBannedState() {
        if (group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            setInputMode(0);
            // In state 0, the focus request and keyboard hide wait 200 on uiHandler, so initView
            // must have created it first.
            if (currentState == 0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Logger.info("CheckFocus", "" + inputEdit.requestFocus());
                        ActivityUtils.hideKeyboard(ChatActivity.this);
                    }
                }, 200);
            }
            // The emotion panel is switched to the function panel before the whole panel is
            // hidden.
            if (bottomPanel.isEmotionPanelShown()) {
                bottomPanel.showFunctionPanel();
            }
            if (bottomPanel.isPanelShown()) {
                bottomPanel.hide();
            }
            // Input is cleared before saveDraft, so the draft is saved from an empty box.
            inputEdit.setText("");
            saveDraft();

            inputEdit.setFocusable(false);
            findViewById(R.id.bottom_mask).setVisibility(View.VISIBLE);
            inputEdit.setEnabled(false);
            btnKeyboard.setEnabled(false);
            btnFace.setEnabled(false);
            badgeButton.setEnabled(false);
        } else {
            findViewById(R.id.bottom_mask).setVisibility(View.GONE);
            // setFocusable(false) in the banned branch also clears focusable-in-touch-mode, so
            // both are restored here.
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.setFocusable(true);
            inputEdit.setEnabled(true);
            btnKeyboard.setEnabled(true);
            btnFace.setEnabled(true);
            badgeButton.setEnabled(true);
        }
    }

    /* 更新群组信息 */
    private void updateGroup(final ChatGroup group, final boolean refreshTitle) {
        if (group == null) {
            return;
        }
        // groupStatusChanged compares the new status with the previous group's. On the first call
        // there is no previous group, so the flag keeps its last value, which starts as false.
        if (this.group != null) {
            this.groupStatusChanged = group.status == this.group.status ? false : true;
        }
        List<String> prevParticipantIds = new LinkedList<String>();
        // An update with no participants keeps the previous list. For example, an update with []
        // after a group holding [a, b] ends with [a, b]. With no previous group it ends with an
        // empty list.
        if (group.paticipantIds == null || group.paticipantIds.size() == 0) {
            if (this.group != null) {
                prevParticipantIds = this.group.paticipantIds;
            }
        } else {
            // Member names are synced only for external groups that carry participants, and only
            // while the "group_list_v3" setting is true, which is its default.
            if (AppSettings.getBoolean("group_list_v3", true)) {
                if (group.isExtGroup()) {
                    IntentHelper.syncMemberNames(group);
                }
            }
            prevParticipantIds = group.paticipantIds;
        }
        // The incoming group object is changed in place: its participant list is replaced by the
        // one chosen above, so callers see that change too.
        this.group = group;
        this.group.paticipantIds = prevParticipantIds;
        if (chatPresenter != null) {
            chatPresenter.setGroup(this.group);
        }
        // UI work is posted to uiHandler, so it runs after this method returns. With refreshTitle
        // false, only the title is skipped; group state and watermark still apply.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.setGroup(ChatActivity.this.group);
                }
                title = ChatActivity.this.group.groupName;
                if (ChatActivity.this.group != null && ChatActivity.this.group.groupType == 2) {
                    // After the merge above, the list is null only when the update had no
                    // participants and the previous group's list was also null. In that case
                    // participants are loaded and the title is left alone.
                    if (ChatActivity.this.group.paticipantIds == null) {
                        loadParticipants();
                    } else {
                        int cnt = ChatActivity.this.group.paticipantIds != null ? ChatActivity.this.group.paticipantIds.size() : 0;
                        if (refreshTitle) {
                            titleBar.setChatTopTitle(ChatActivity.this.group, cnt, personDetail, avatarClickListener);
                        }
                    }

                } else {
                    if (refreshTitle) {
                        titleBar.setTopTitle(title);
                        titleBar.setChatTopTitle(ChatActivity.this.group, 0, personDetail, avatarClickListener);
                    }
                }
                applyGroupState(ChatActivity.this.group);
                if (ChatActivity.this.group != null) {
                    if (!ChatActivity.this.group.isEnable()) {
                        titleBar.setAnnouncementVisibility(View.GONE);
                    }
                }

                // The watermark is switched only when the status changed. Safe mode shows it over
                // a transparent background; any other state hides it and restores bg1.
                if (ChatActivity.this.groupStatusChanged) {
                    if (ChatActivity.this.group != null && ChatActivity.this.group.isSafeMode()) {
                        waterMarkLayout.setBackgroundColor(getResources().getColor(
                                R.color.transparent));
                        waterMarkLayout.setIsShowWaterMark(true);
                    } else {
                        waterMarkLayout.setIsShowWaterMark(false);
                        waterMarkLayout.setBackgroundColor(getResources().getColor(
                                R.color.bg1));
                    }
                }
            }
        });
    }

    /**
     * A deleted announcement is shown as none. group must be non-null. The banner collapses only
     * when the popup goes from hidden to shown. Content is rebound even when the popup is already
     * open.
     */
    private void showAnnouncementPopup(DynamicMessage message) {
        if (isFinishing()) {
            return;
        }
        if (message != null && message.isDeleted()) {
            message = null;
        }
        if (announcementDialog == null) {
            createAnnouncementPopup();
        }
        if (announcementDialog != null) {
            AnnouncementExtra extra = new AnnouncementExtra();
            extra.setGroupId(group.groupId);
            extra.setFlagged(group.isGroupManagerIsMe());
            extra.setNoticeId(message != null ? message.getSourceId() : null);
            announcementDialog.setParam(extra);
            if (!announcementDialog.isShowing()) {
                announcementDialog.showAsDropDown(titleBar);

                if (cardPopup != null) {
                    if (cardPopup.isExpanded()) {
                        cardPopup.collapseContent();
                    }
                }
            }
            announcementDialog.bindAnnouncement(message);
        }
    }

    private void startMobileSign(String featureName, String location) {
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_feature_name", featureName);
        intent.putExtra("mobile_sign_address", location);
        intent.setClass(this, MobileSignAddRemarkActivity.class);
        // The result comes back to onActivityResult under request code 31.
        startActivityForResult(intent, 31);
    }

    /**
     * Nothing happens while finishing or for a null or deleted announcement. Without a group, the
     * user is treated as a non-manager and the group id is empty.
     */
    private void showAnnouncementDialog(DynamicMessage announcement) {
        if (isFinishing() || announcement == null || announcement.isDeleted()) {
            return;
        }
        announcementPending = false;
        announcementEditDialog = new AnnouncementDialog(this, R.style.updateDialogStyle);
        announcementEditDialog.setManager((group != null && group.isGroupManagerIsMe()) ? true
                : false);
        announcementEditDialog.setGroupId(group != null ? group.groupId : "");
        announcementEditDialog.setAnnouncement(announcement);
        announcementEditDialog.show();
        announcementEditDialog.adjustLayout();
    }

    /**
     * The callback gets the path of a quality-80 JPEG named by the current time in milliseconds,
     * or null when loading or writing fails. The wait dialog is dismissed on both paths.
     */
    private void compressAndReturnImage(String path, final ValueCallback<String> callback) {
        final Dialog waitDialog = DialogUtils.createWaitDialog(this, null);
        waitDialog.show();
        Glide.with(this)
                .g(Uri.fromFile(new File(path)))
                .ex()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        waitDialog.dismiss();

                        // 将文件写到指定目录并使用
                        File thumFile = null;
                        try {
                            thumFile = new File(getVideoThumbDir(), System.currentTimeMillis() + ".jpg");
                            OutputStream os = new BufferedOutputStream(new FileOutputStream(thumFile));
                            resource.compress(Bitmap.CompressFormat.JPEG, 80, os);
                            os.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            thumFile = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            thumFile = null;
                        }
                        callback.onReceiveValue(thumFile != null ? thumFile.getAbsolutePath() : null);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        waitDialog.dismiss();
                        callback.onReceiveValue(null);
                    }
                });
    }

    /**
     * An empty or null path is ignored. Otherwise the path goes through the same list-based
     * sending as several images.
     */
    private void sendImagePath(String path, boolean isGif, boolean isOrigin) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(path);
        sendImages(list, isGif, isOrigin);
    }


    /**
     * Only the first message is shown. Showing the same msgId again does nothing, so repeated
     * calls do not rebuild the popup. An empty list dismisses it.
     */
    private void showMsgPopup(List<Message2> messages) {
        if (messages == null || messages.size() <= 0) {
            MentionPopup.dismissMention(loadingDialog);
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new MentionPopup(this);
        }
        Message2 message = loadingDialog.getMessage();
        // The held message's msgId must be non-null for this comparison.
        if (message != null && message.msgId.equals(messages.get(0).msgId)) {
            return;
        }
        loadingDialog.setMessage(messages.get(0));
        loadingDialog.dismissPopup();
        loadingDialog.showMention(messages.get(0), new MessageActionListener() {

            @Override
            public void onMessageSelected(Message2 message) {
                if (message != null) {
                    jumpToMessage(message.msgId);
                }
            }

            @Override
            public void onMessageUpdated(Message2 message) {
                // The mention is marked with notify status 1, then the unread mentions are
                // reloaded.
                MsgCacheItem.updateNotifyStatusInThread(groupId, message.msgId, 1);
                loadUnreadMentions(500);
            }
        });
    }

    /**
     * 收藏消息
     *
     * @param messages
     */
    private void collectMessages(final List<Message2> messages) {
        // A single message is collected only if it allows collection. Several messages are
        // collected with the group's header and name, or empty strings when there is no group.
        if (messages == null || messages.size() == 0) {
            ToastUtils.showShortToast(this, getString(R.string.all_msg_cannot_collection));
            return;
        } else if (messages.size() == 1) {
            final Message2 message = messages.get(0);
            if (message != null) {
                if (message.isCanCollection()) {
                    FavoriteHelper.collectMessage(this, message, new FavoriteHelper.CollectCallback() {
                        @Override
                        public void onCollected() {
                            showCollectionSuccess();
                        }
                    });
                    if (bottomPanel2.getVisibility() == View.VISIBLE) {
                        toggleMultiSelect(null, true);
                    }
                } else {
                    ToastUtils.showShortToast(this, getString(R.string.all_msg_cannot_collection));
                }
            }
        } else {

            //获取当前群（单聊)组信息

            FavoriteHelper.collectMessages(this, messages, groupId,
                    group != null ? group.headerUrl : "", group != null ? group.groupName : "",
                    new FavoriteHelper.CollectCallback() {

                        @Override
                        public void onCollected() {
                            showCollectionSuccess();
                        }
                    });
        }
        if (bottomPanel2.getVisibility() == View.VISIBLE) {
            toggleMultiSelect(null, true);
        }
    }

    /**
     * 合并转发消息
     *
     * @param messages
     */
    private void mergeMessages(final List<Message2> messages) {
        // An empty selection only shows the toast. Every other path leaves multi-select afterwards
        // if its bar is visible.
        if (messages == null || messages.size() == 0) {
            ToastUtils.showShortToast(this, getString(R.string.all_msg_cannot_merge));
            return;
        } else if (messages.size() == 1) {
            /** 若选中一条消息，并点击转发，执行一条转发逻辑 */
            if (forwardPending) {
                IntentHelper.forwardMessages(this, messages, 0, group);
                forwardPending = false;
            } else {
                final Message2 message = messages.get(0);
                if (message != null) {
                    if (canShareMessage(message)) {
                        // When relay is not allowed, nothing is sent and no toast is shown.
                        if (message.ifCanRelay()) {
                            // The flag passed is true only when a group is set and it is not an
                            // external group.
                            boolean isExtGroup = null == group || group.isExtGroup() ? false : true;
                            IntentHelper.forwardMessageWithWarning(this, message,
                                    0, group, isExtGroup);
                            if (bottomPanel2.getVisibility() == View.VISIBLE) {
                                toggleMultiSelect(null, true);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(this, getString(R.string.all_msg_cannot_merge));
                    }
                }
            }
        } else if (forwardPending) {
            IntentHelper.forwardMessages(this, messages, 0, group);
            forwardPending = false;
        } else {
            //获取当前群（单聊)组信息

            IntentHelper.forwardMergedMessages(this, messages,
                    0, group);
        }
        if (bottomPanel2.getVisibility() == View.VISIBLE) {
            toggleMultiSelect(null, true);
        }
    }

    private void pickLocation(KDLocation location) {
        // The result comes back under request code 30.
        startActivityForResult(
                SelectLocationActivityV2.createIntent(this, null, false),
                30);
    }

    /**
     * uiHandler is created first, because the other methods post to it.
     */
    private void initView() {
        uiHandler = new UiMessageHandler(this);
        unreadTipView = (TextView) findViewById(R.id.chat_unread);
        unreadTipView.setVisibility(View.GONE);
        unreadTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadTipView.setVisibility(View.GONE);
                // draftText holds a message id here. It is cleared after the jump, so one tap
                // jumps once.
                if (!TextUtils.isEmpty(draftText)) {
                    jumpToMessage(draftText);
                    draftText = "";
                }
            }
        });
        initBottomViews();
        bindInputListeners();
        showExtraMenu();
    }

    /**
     * With no group but a userId, the userId alone decides. Otherwise the group's own flag or the
     * groupId decides. With no group and an empty userId, only groupId is checked.
     */
    private boolean isExtGroup() {
        return group == null && !TextUtils.isEmpty(userId) ? ChatGroup.isExtGroupByGroupId(userId)
                : group != null && group.isExtGroup() || ChatGroup.isExtGroupByGroupId(groupId);
    }

    /* 逐张处理图片并发送 */
    private synchronized void sendImages(final List<String> paths, final boolean isGif, final boolean isOrigin) {
        Observable.fromIterable(paths).a(new Function<String, ObservableSource<SendMessageItem>>() {
            @Override
            public ObservableSource<SendMessageItem> apply(String localPath) throws Exception {
                boolean sendOrigin = false;
                ObservableSource<SendMessageItem> result;
                if (paths != null && paths.size() != 0) {
                    SendMessageItem item = new SendMessageItem();
                    item.groupId = groupId;
                    item.toUserId = userId;
                    // Traceless images use type 14 and their own placeholder content, otherwise
                    // type 4. The param JSON below always records msgType 4.
                    item.msgType = traceless ? 14 : 4;
                    item.content = traceless ? ImageMsgEntity.TRACELESS_NORMAL_CONTENT
                            : ImageMsgEntity.IMAGE_NORMAL_CONTENT;
                    item.traceless = traceless;
                    item.localPath = localPath;
                    String name = new File(localPath).getName();
                    // The extension is the text after the last dot of the whole path, taken only
                    // when the file name itself has a dot. "/a/b.c/photo.jpg" gives "jpg".
                    // "/a.b/photo" leaves ext unset.
                    if (!TextUtils.isEmpty(name) && name.contains(".")) {
                        String[] parts = item.localPath.split("\\.");
                        item.ext = parts[parts.length - 1];
                    }
                    boolean isGifFile = IntentHelper.isGifFile(ChatActivity.this, localPath);
                    item.isGif = isGifFile ? 1 : 0;
                    // Files that are GIF by content, and any call with isGif, skip compression.
                    // isOrigin does not affect compression here; it is only handed to sendMessage.
                    if (isGifFile || isGif) {
                        sendOrigin = true;
                    }
                    // 非原图时先压缩
                    if (!sendOrigin) {
                        String compressedPath = BitmapUtils.compressImage(localPath, item.ext);
                        // A null result from compression keeps the original path.
                        if (compressedPath != null) {
                            item.localPath = compressedPath;
                        }
                    }
                    // The record is built from the compressed path, before the traceless copy
                    // replaces localPath.
                    Message2 message = item.changeToRec(null);
                    File file = new File(item.localPath);
                    if (traceless) {
                        // file still points at the file before this copy, so the size written
                        // below is of that file.
                        item.localPath = IntentHelper.saveTracelessImage(ChatActivity.this, message, file);
                    }
                    item.getBundle().putBoolean("isOriginImage", sendOrigin);
                    try {
                        JSONObject param = new JSONObject();
                        param.put("isEncrypted", false);
                        param.put("name", name);
                        param.put("ext", item.ext);
                        param.put("size", file.length());
                        // ftype starts as 1 and becomes 2 only when the file is a GIF by content.
                        // "name" and "oriPath" always describe the picked file, not the compressed
                        // one.
                        param.put("ftype", 1);
                        if (isGifFile) {
                            param.put("ftype", 2);
                            param.put("emojiType", "original");
                        }
                        if (item.traceless) {
                            param.put("traceless", item.traceless);
                        }
                        param.put("msgType", 4);
                        param.put("oriPath", localPath);
                        param.put("sendOriginImg", sendOrigin);
                        item.param = param.toString();
                    } catch (JSONException e) {
                    }
                    result = item != null ? Observable.aN(item) : Observable.aSJ();
                } else {
                    result = Observable.aSJ();
                }
                return result;
            }
        }).d(Schedulers.aTx()).c(AndroidSchedulers.mainThread()).b(new Consumer<SendMessageItem>() {
            @Override
            public void accept(SendMessageItem item) throws Exception {
                if (item != null) {
                    sendMessage(item, isOrigin);
                }
            }
        });
    }

}
