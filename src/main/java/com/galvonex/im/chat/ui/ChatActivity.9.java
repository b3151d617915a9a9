package com.galvonex.im.chat.ui;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.model.ContactList;
import com.melvenix.android.model.ContentHolder;
import com.melvenix.android.model.DomainHolder;
import com.melvenix.android.model.JoinToForwardEvent;
import com.melvenix.android.model.MsgUnreadChangedEvent;
import com.melvenix.android.model.UnknownEvent;
import com.melvenix.android.model.UriHolder;
import com.melvenix.android.model.UserWorkStatusChangeEvent;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.ChatMessage;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.ui.ChatDirectoryDetailActivity;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.image.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtil;
import com.dornemex.eas.eclite.ui.widget.PopupMenuWindow;
import com.galvonex.camera.CameraLauncher;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.update.UpdateDialogHandler;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.Logger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {

    private static final int PERMISSION_AUDIO_REQ_CODE = 2003;
    private static final int PERMISSION_CAMERA_VIDEO_REQ_CODE = 1005;
    private static final int PERMISSION_LOCATION_REQ_CODE = 1006;
    private static final int PERMISSION_VOICE_MEETING_REQ_CODE = 1007;
    private static final int PERMISSION_LIVE_MEETING_REQ_CODE = 1008;//视频会议
    private static final int TAKE_VIDEO_REQUEST = 13;
    protected static final int JUMP_LATEST_MSG = 7;
    protected static final int REFRESH_LOADING = 10001;


    private EmotionFunctionPanel inputPanel;

    private BottomIconListDialog loadingDialog;
    private MessageListLoader messageSender;


    private MessageAdapter chatAdapter;
    private EditText messageInput;

    private TextView titleText;
    private WaterMarkRelativeLayout rootWaterMarkLayout;

    private String groupId;//groupId可能为null
    private ChatGroup group;
    private String userId;
    private Person personDetail;
    private String publicId;

    private FrameLayout menuFrame;
    private GroupAppView messageDeleter;
    private PopupMenuWindow popupMenu;

    private boolean isRecording;

    private boolean isForeground = false;

    private String pendingFilePath = null;

    private SendMessageItem pendingReplyMessage = null;

    private boolean isSelectMode = false;

    private boolean isFromShare = false;

    private List<GroupAppInfo> forwardItems = new ArrayList<>();

    private int toolbarMode = -1;
    private boolean autoRefresh = true;
    private AtomicBoolean isTimerRunning = new AtomicBoolean(false);
    private int lastStatus = -1;

    private Handler uiHandler = null;

    private boolean isStarted = false;

    private boolean isFirstLoad = false;



    /**
     * With no folderId the group's file list opens; otherwise the named subfolder opens directly.
     * A disabled group shows the not-in-group dialog instead.
     */
    @com.m.b.h
    public void onGroupFileSchemeEvent(UriHolder uh) {
        TrackUtils.reportWithLabel(null,"groupfile_file_fromwhich");
        if (group == null || group.isEnable()) {
            Uri uri = uh.getUri();
            String folderid = uri.getQueryParameter("folderId");
            String folderName = uri.getQueryParameter("folderName");
            if (StringUtil.isBlank(folderid)) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_groupid", group.groupId);
                bundle.putSerializable("extra_group_isadmin", group.isGroupManagerIsMe());
                bundle.putInt("tab_position", 2);
                IntentHelper.startActivityForResultWithBundle(this, ChatFilesActivity.class, bundle, -1);
            } else {// 显示子文件列表。
                ChatDirectoryDetailActivity.start(this, folderid, group.isGroupManagerIsMe(), folderName, groupId, -1);
            }

        } else {
            DialogUtils.showDialog(this, "",
                getResources().getString(R.string.not_in_group_tips),
                getResources().getString(R.string.confirm), null);
        }
    }

    @com.m.b.h
    public void onJoinToForwardEvent(JoinToForwardEvent sh) {
        // Opened from a share, the bottom layout is kept; otherwise it is switched. The menu frame
        // is hidden either way.
        isFirstLoad = true;
        if (!isFromShare) {
            switchBottomLayout(null, true);
        }
        menuFrame.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: the popup menu first, then input mode only when the input is
        // empty, so typed text is never dropped, then handleBackKey. Only when none of them
        // consumes it does the default back run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                return true;
            } else if (isInputModeActive()
                    && TextUtils.isEmpty(messageInput.getText().toString())) {
                exitInputMode();
                return true;
            } else if (handleBackKey()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @com.m.b.h
    public void onMsgUnreadChanged(MsgUnreadChangedEvent pmbj) {
        if (chatAdapter != null) {
            chatAdapter.refreshUnreadState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Everything below runs only while isForeground is true; otherwise this pause leaves bus
        // registration, playback, draft and group input type untouched.
        if (isForeground == false)
            return;
        // An active voice recording timer is stopped before the screen leaves the foreground.
        if (isTimerRunning.get()) {
            toggleVoiceRecord(false);
        }
        BusProvider.unregister(this);
        // The list is redrawn only when playback was actually stopped.
        if (VoicePlayer.stopPlayback()) {
            chatAdapter.notifyDataSetChanged();
        }
        VoicePlayer.onDestroy();
        EContactApplication.setActivityInvisible();
        saveDraft();
        updateGroupInputType();
        chatAdapter.onActivityPause();
        messageDeleter.onPause();
    }


    /**
     * The lookup result is kept in the callback's field so success can remove it. Nothing happens
     * when no message has that id or when the content is null, and failures are ignored.
     */
    @com.m.b.h
    public void onRemoveMsgChanged(final ContentHolder contentHolder) {
        if (contentHolder != null && contentHolder.getContent() != null) {
            Logger.debug("onRemoveMsgChanged", contentHolder.getContent());
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                ChatMessage entity = null;

                @Override
                public void run(Object object) throws AbsException {
                    entity = chatAdapter.findMessageById(contentHolder.getContent());
                }

                @Override
                public void success(Object object) {
                    if (entity != null) {
                        chatAdapter.removeMessage(entity);
                    }
                }

                @Override
                public void fail(Object object, AbsException exception) {
                }
            });
        }
    }

    /**
     * Only granted requests act; a denial does nothing. Each code repeats the action from
     * schemeAppClick that asked for that permission, so granting later ends the same way as
     * already having the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted(int code, List<String> list) {
                if (code == PERMISSION_CAMERA_VIDEO_REQ_CODE) {
                    TrackUtils.reportWithLabel("session_panel_item", "视频");
                    CameraLauncher.takeVideoNoPath(ChatActivity.this, TAKE_VIDEO_REQUEST);
                } else if (code == PERMISSION_VOICE_MEETING_REQ_CODE) {
                    VoiceMeetingLauncher.startVoiceMeeting(ChatActivity.this, group, personDetail);
                } else if (code == PERMISSION_LIVE_MEETING_REQ_CODE) {
                    LiveStarter.startLiveFromChat(ChatActivity.this, group, personDetail);
                    TrackUtils.reportSimple("Creator_Chat_Plus_CreateVideoConference");
                } else if (code == PERMISSION_LOCATION_REQ_CODE) {
                    TrackUtils.reportWithLabel("session_panel_item",
                        getString(R.string.multexpression_item_location));
                    if (DensityUtils.isImageCaptureDisabled(ChatActivity.this)) {
                        DialogUtils.showMockLocationDialog(ChatActivity.this);
                    } else {
                        loadingDialog.show();
                    }
                } else if (code == PERMISSION_AUDIO_REQ_CODE) {
                    toggleVoiceRecord(true);
                }
            }

            @Override
            public void onDenied(int code, List<String> list) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);

        EContactApplication.setActivityVisible();
        // The resume refresh runs only once isStarted is set.
        if (isStarted) {
            refreshOnResume();
        }
        isRecording = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserPrefs.setCurrentGroupId("");
    }


    /**
     * The cancel button does nothing; only confirm starts an update check.
     */
    @com.m.b.h
    public void onUnKnownEvent(UnknownEvent mw) {
        DialogUtils.showDialog(this, "",
            getString(R.string.tip_low_version),
            CursorUtils.getStringById(R.string.cancel), new CommonDialog.DialogClickListener() {

                @Override
                public void onButtonClick(View button) {

                }
            }, CursorUtils.getStringById(R.string.sure), new CommonDialog.DialogClickListener() {

                @Override
                public void onButtonClick(View button) {
                    UpdateDialogHandler handler = new UpdateDialogHandler(ChatActivity.this);
                    handler.checkForUpdate(false);
                }
            });
    }

    @com.m.b.h
    public void onUserWorkStatusChangeEvent(UserWorkStatusChangeEvent sce) {
        // Only chats whose group type is 1 and that have a userId reload the person detail.
        if (group != null && group.groupType == 1 && !TextUtils.isEmpty(userId)) {
            loadPersonDetail(userId);
        }
    }

    @com.m.b.h
    @Deprecated
    public void onUserWorkStatusEvent(ContactList cce) {
        if (null != chatAdapter) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list is always stored, but the panel menu is rebuilt only outside select mode.
     */
    @Override
    public void showList(List<GroupAppInfo> appList, boolean isLoadingComplete) {
        this.forwardItems = appList;
        if (!isSelectMode) {
            setupPanelMenu();
        }
    }

    /**
     * The message id travels in the message data under "jump_msg_id" for the JUMP_LATEST_MSG case.
     * intervalTime is in milliseconds, and 0 posts the jump right away.
     */
    public void jumpToMessageDelayed(final String msgId, final long intervalTime) {
        Message message = uiHandler.obtainMessage(JUMP_LATEST_MSG);
        message.getData().putString("jump_msg_id", msgId);
        uiHandler.sendMessageDelayed(message, intervalTime);
    }

    public void insertAtMention(String name) {
        // The mention is added only if "@name" does not already appear anywhere in the text. This
        // is a substring test: with "@Lily" present, inserting "Li" is skipped.
        if (!messageInput.getText().toString().contains("@" + name))
            messageInput.append("@" + name + " ");
    }

    /**
     * Builds the gallery from messages of types 4, 10, 8 and 15 and opens it only when msgId is
     * among the kept photos. An empty or missing message list opens nothing.
     */
    public void showImageGallery(String msgId) {
        final int all = chatAdapter == null || chatAdapter.mMessages == null ? 0 : chatAdapter.mMessages.size();
        final ArrayList<ru.truba.touchgallery.a.c> photos = new ArrayList<>();
        int selectedIndex = -1;
        for (int i = 0; i < all; i++) {
            ChatMessage entity = chatAdapter.getMessageAt(i);
            if (entity.msgType == 4 || entity.msgType == 10 || entity.msgType == 8 || entity.msgType == 15) {
                FileMessageWrapper wrapper = new FileMessageWrapper(entity);
                ru.truba.touchgallery.a.c photo = new ru.truba.touchgallery.a.c();
                photo.idOnServer = wrapper.msgId;
                if (wrapper.paramJson != null) {
                    wrapper.parseParam();
                    // An unparsable size leaves mSize at its default.
                    try {
                        photo.mSize = Long.valueOf(wrapper.size);
                    } catch (NumberFormatException e) {

                    }
                    // Types 8 and 15 stay in the gallery only when the extension is an image and
                    // not an original emoji, and then they use fileId as their server id. Messages
                    // with no paramJson skip this check and keep msgId.
                    if (wrapper.msgType == 8
                        || wrapper.msgType == 15) {
                        if (ImageUtils.isImageFile(wrapper.ext)
                            && !wrapper.isOriginalEmoji()) {
                            photo.idOnServer = wrapper.fileId;
                        } else {
                            continue;
                        }
                    }
                }
                photo.setMsgId(wrapper.msgId);
                photo.setGroupId(groupId);
                photo.isGifType = wrapper.isGif;
                // An extension of "gif" forces the gif flag whatever isGif says.
                if (TextUtils.equals(wrapper.ext, "gif")) {
                    photo.isGifType = 1;
                }
                // Only type 4 is marked as not from the server.
                photo.fromServer = wrapper.msgType == 4 ? 0 : 1;
                photo.isSecFile = wrapper.msgType == 15;
                // Messages in status 3 or 5 are shown from localPath, so they are left out when
                // there is no local copy.
                if (entity.status == 3 || entity.status == 5) {
                    // skip images that have no local file yet
                    if (TextUtils.isEmpty(entity.localPath)) {
                        continue;
                    }
                    photo.localPath = entity.localPath;
                }
                photos.add(photo);
                // selectedIndex is a position in the filtered photos list, not in the message
                // list, so it is read after the add. For messages [text, image A, type 8 non-image
                // file, image B], tapping B gives 1.
                if (msgId.equals(wrapper.msgId)) {
                    selectedIndex = photos.size() - 1;
                }
            }
        }
        if (selectedIndex >= 0) {
            // Saving is offered only in groups that are not external; private chats, which have no
            // group, never offer it.
            boolean openSave = group != null && !group.isExtGroup();
            MultiImagesFrameActivity.launchWithGroup(this, publicId, photos, selectedIndex, openSave, groupId);

        }
    }

    public void forwardToPresenter(String massage) {
        messageSender.loadMiddle(massage);
    }

    public void jumpToMessage(String msgId) {
        jumpToMessageDelayed(msgId, 0);
    }

    public void onMessageSent(String content) {
        uiHandler.sendEmptyMessage(REFRESH_LOADING);
        messageSender.loadOld(content);
    }

    public void sendTextMessage(String voiceResultText) {
        messageSender.loadNew(voiceResultText, false, true);
    }

    public void copyToClipboard(String text) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        TrackUtils.reportSimple("msg_copy");
    }

    /**
     * Handles a tap on a panel app. A new flag is cleared and pushed to the app view and the panel
     * before the app opens.
     */
    @com.m.b.h
    public void schemeAppClick(DomainHolder pm) {
        GroupAppInfo app = pm.getDomain();
        if (app == null) {
            return;
        }
        if (app != null && app.getIsNew() == 1){
            app.setIsNew(0);
            if (messageDeleter != null) {
                messageDeleter.updateApp(app);
            }
            if (inputPanel != null) {
                inputPanel.notifyDataChanged();
            }
        }
        Uri uri = Uri.parse(app.getAppUrl());
        if (uri == null) {
            return;
        }
        String appId = uri.getQueryParameter("appid");
        // Apps carrying an appid open as light apps; without one, the URI host selects a built-in
        // panel action below.
        if (!TextUtils.isEmpty(appId)) {
            TrackUtils.reportWithLabel("session_panel_item", app.getAppName());
            // Two app ids get dedicated requests; every other id goes through
            // messageDeleter.openApp.
            if (TextUtils.equals(appId, "10137")) {
                // When lastStatus is 1, a personal request is built for the chat user and skipped
                // if that id is empty; otherwise a group request is built with the member count.
                if (lastStatus == 1) {
                    String from = getChatUserId();
                    if (!TextUtils.isEmpty(from)) {
                        openLightApp(RedPacketHelper.createPersonalRedPacket(from), null, 0, null);
                    }
                } else {
                    // The count is the participant ids plus one; for example, 4 ids send 5. It is
                    // 0 when the group or its participant list is absent.
                    int count = group != null && group.paticipantIds != null ? group.paticipantIds.size() + 1 : 0;
                    openLightApp(RedPacketHelper.createSendRandomRedPacket(groupId, count), null, 0, null);
                }
            } else if (TextUtils.equals(appId, "10541")) {
                String from = getChatTitle();
                // groupType falls back to "1" when there is no group.
                String groupType = group != null ? String.valueOf(group.groupType) : "1";
                openLightApp(AppListManager.buildGroupAppRequest(groupId, groupType, from), null, 0, null);
                AppSettings.resetFlag("first_manager_group_app");
            } else {
                // Without a groupId the app opens for the target user with type 1 and a count of
                // 0.
                if (TextUtils.isEmpty(groupId)) {
                    messageDeleter.openApp(app, null, getTargetUserId(), 1, 0);
                } else {
                    int count = group != null && group.paticipantIds != null ? group.paticipantIds.size() + 1 : 0;
                    messageDeleter.openApp(app, groupId, null, group != null ? group.groupType : 1, count);
                }
            }
        } else {
            String host = uri.getHost();
            if (host != null) {
                switch (host) {
                    case "myfileapp":
                    case "enterprisedisk":
                        inputPanel.hide();
                        TrackUtils.reportWithLabel("session_panel_item", "文件");
                        openFileChooser();
                        break;
                    case "photoapp":
                        inputPanel.hide();
                        TrackUtils.reportWithLabel("session_panel_item", "图片");
                        openPhotoPicker();
                        break;
                    case "takephotoapp":
                        if (DensityUtils.isExternalStorageMounted()) {
                            inputPanel.hide();
                            takePhoto();
                            TrackUtils.reportWithLabel("session_panel_item", "拍照");
                        } else {
                            ToastUtils.showToast(this,
                                CursorUtils.getStringById(R.string.toast_57), 1);
                        }
                        break;
                    case "locationapp":
                        // A missing coarse location permission is requested here, and the flow
                        // continues in onRequestPermissionsResult under
                        // PERMISSION_LOCATION_REQ_CODE.
                        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            PermissionUtils.requestPermissions(this, PERMISSION_LOCATION_REQ_CODE, Manifest.permission.ACCESS_COARSE_LOCATION);
                        } else {
                            TrackUtils.reportWithLabel("session_panel_item", getString(R.string.multexpression_item_location));
                            if (DensityUtils.isImageCaptureDisabled(this)) {
                                DialogUtils.showMockLocationDialog(this);
                            } else {
                                loadingDialog.show();
                            }
                        }
                        break;
                    case "atapp":
                        inputPanel.hide();
                        TrackUtils.reportWithLabel("session_panel_item", "提及");
                        onResumeRefresh();
                        break;
                    case "tracelessapp":
                        showTracelessPanel();
                        toggleTracelessMode();
                        TrackUtils.reportWithLabel("session_panel_item", "无痕消息");
                        break;
                    case "smsnotifyapp":
                        resetBottomState();
                        toggleImportantMode();
                        TrackUtils.reportWithLabel("session_panel_item", "短信通知");
                        break;
                    case "videoapp":
                        // Video needs both camera and audio; both are requested together under one
                        // code.
                        if (!PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {// 摄像头权限
                            PermissionUtils.requestPermissions(this, PERMISSION_CAMERA_VIDEO_REQ_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        } else {
                            TrackUtils.reportWithLabel("session_panel_item", "视频");
                            CameraLauncher.takeVideoNoPath(this, TAKE_VIDEO_REQUEST);
                        }
                        break;
                    case "liveapp":
                        if (!PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {// 视频会议权限
                            PermissionUtils.requestPermissions(this, PERMISSION_LIVE_MEETING_REQ_CODE, Manifest.permission.RECORD_AUDIO);
                        } else {
                            LiveStarter.startLiveFromChat(this, group, personDetail);
                            TrackUtils.reportSimple("Creator_LightApp_CreateVideoConference");
                        }
                        break;
                    case "voicemeetingapp":
                        // The voice meeting is checked for being enabled before any permission is
                        // asked for.
                        if (isVoiceEnabled()) {
                            //语言会议面板上，语音会议的权限
                            if (!PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {//语音会议权限
                                PermissionUtils.requestPermissions(this, PERMISSION_VOICE_MEETING_REQ_CODE, Manifest.permission.RECORD_AUDIO);
                            } else {
                                VoiceMeetingLauncher.startVoiceMeeting(this, group, personDetail);
                            }
                        } else {
                            ToastUtils.showShortToast(this, getString(R.string.toast_60));
                        }
                        break;
                    default:
                        // Unknown hosts post UnknownEvent, which onUnKnownEvent turns into an
                        // update prompt.
                        BusProvider.getBus().postToMainThread(new UnknownEvent());
                        break;
                }
            }
        }
    }

    /**
     * Sharing defaults to true with no person detail. A public account is checked with an empty
     * id. For other people, an empty selectedUserId leaves it true.
     */
    public boolean canShareMessage(String selectedUserId) {
        boolean isCanShare = true;
        if (personDetail != null) {
            if (personDetail.isPublicAccount()) {
                isCanShare = personDetail.isCanShare("");
            } else if (!TextUtils.isEmpty(selectedUserId)) {
                isCanShare = personDetail.isCanShare(selectedUserId);
            }
        }
        return isCanShare;
    }

    public void showFullScreenText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The stub inflates only once; after that findViewById no longer finds it and returns
            // null. The view setup below likewise runs only while titleText is still null.
            ViewStub viewstub = (ViewStub) findViewById(R.id.view_stub);
            if (viewstub != null) {
                viewstub.inflate();
            }
            if (titleText == null) {
                rootWaterMarkLayout = (WaterMarkRelativeLayout) findViewById(R.id.full_screen_layout);
                rootWaterMarkLayout.setStartHeight(0);
                rootWaterMarkLayout.setWaterMarkCompanyName(getString(R.string.ext_486));
                rootWaterMarkLayout.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
                rootWaterMarkLayout.setIsFromChatActivity(false);
                titleText = (TextView) findViewById(R.id.full_screen_content);
                titleText.setMovementMethod(ScrollingMovementMethod.getInstance());
                titleText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SystemUtils.copyToClipboard(ChatActivity.this, titleText.getText().toString());
                        // Returning false leaves the long press unconsumed, so default handling
                        // can still run after the copy.
                        return false;
                    }
                });
                rootWaterMarkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootWaterMarkLayout.setVisibility(View.GONE);
                    }
                });
                // a quick tap on the text closes the full screen view
                titleText.setOnTouchListener(new View.OnTouchListener() {
                    // Tap detection for the full screen text: an ACTION_UP less than 300 ms after
                    // the last ACTION_DOWN closes the view. For example, down at 1000 and up at
                    // 1250 gives 250, which closes it. Longer presses return false, so long-click
                    // copy and text selection still get the event.
                    long oldTouchTime = 0;
                    long clickInterval = 300;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        if (action == MotionEvent.ACTION_UP) {
                            long currenTouchTime = System.currentTimeMillis();
                            if (currenTouchTime - oldTouchTime < clickInterval) {
                                rootWaterMarkLayout.setVisibility(View.GONE);

                                return true;
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            oldTouchTime = System.currentTimeMillis();
                        }

                        return false;
                    }
                });
            }

            // Safe-mode groups, and private chats, which have no group but a userId, get the
            // watermark and a different background. All other chats show plain text.
            if ((group != null && group.isSafeMode()) //公聊
                || group == null && !TextUtils.isEmpty(userId)) { //私聊
                rootWaterMarkLayout.setBackgroundColor(getResources().getColor(R.color.fc6));
                rootWaterMarkLayout.setIsShowWaterMark(true);
            } else {
                rootWaterMarkLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
                rootWaterMarkLayout.setIsShowWaterMark(false);
            }
            SpannableString spanStr = EmojiHelper.buildEmojiText(
                MelvenixApplication.getContext(), text, "\\[\\S*?\\]");
            titleText.setText(spanStr);
            rootWaterMarkLayout.setVisibility(View.VISIBLE);
            titleText.setTextIsSelectable(true);
        }
    }


    public void replyToMessage(final ChatMessage msg) {
        if (msg != null) {
            if (toolbarMode == 0) {
                // In toolbar mode 0 the focus request waits 200 ms. If focus fails or autoRefresh
                // is off, the keyboard is hidden and no reply target is set on the adapter.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = messageInput.requestFocus();
                        Logger.info("CheckFocus", "" + result);
                        if (!result || !autoRefresh) {
                            ActivityUtils.hideKeyboard(ChatActivity.this);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(messageInput, 0);
                            chatAdapter.setReplyTarget(msg);
                        }
                    }
                }, 200);
            } else {
                int flag = 0;
                setInputState(flag, msg);
            }

            // pendingFilePath receives the sender's user id, and pendingReplyMessage the reply
            // built from the adapter's reply context.
            pendingFilePath = msg.fromUserId;
            pendingReplyMessage = ChatMessageFactory.buildReplyMessage(msg, chatAdapter.getReplyContext());
            messageInput.setText("");
            clearImportantMode();
            // In select mode the panel menu is rebuilt and traceless mode cleared, along with the
            // cleared input and important mode above.
            if (isSelectMode) {
                setupPanelMenu();
                clearTracelessMode();
            }
            if (msg != null) {
                messageInput.setHint(msg.getReplyHint());
            }
            TrackUtils.reportSimple("msg_reply");
        }
    }
}
