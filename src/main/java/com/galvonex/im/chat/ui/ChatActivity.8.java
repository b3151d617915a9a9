package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.ReplyParam;
import com.melvenix.android.event.FetchMsgFailedEvent;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.GroupUnreadTip;
import com.melvenix.android.ui.view2.MentionPopup;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.ImageUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.dornemex.eas.eclite.ui.widget.LoadingDialog;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.audio.VoiceRecorder;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.domain.ChatBanner;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.loader.ChatTypeDialogs;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.projection.ProjectionNotifications;
import com.galvonex.ui.view2.MarkerListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
    private ChatGroup group;

    private PollTimer countdownTimer = null;

	private MentionPopup loadingDialog = null;
	private LinearLayout bottomPanel2;
	private GroupAppView chatPresenter;
	private EmotionFunctionPanel bottomPanel;
	
    private WaterMarkRelativeLayout waterMarkLayout2;
    private TextView unreadTipView;
    private boolean unreadTipShown = false;
	private boolean groupChanged;

    private boolean dataLoaded = false;
    private GroupUnreadTip announcementBanner;

    private int groupRequestId = -1;
    private int detailRequestId = -1;
    private ChatEventReceiver chatEventReceiver = new ChatEventReceiver();

    public List<Message2> messageList = null;
    private int currentState = -1;
    private String cameraFilePath = "";
    private Handler uiHandler = null;

    private String pendingMsgId;

    private String mFeatureName = "";
    private String mDetailAddress = "";
    private double mLat = 0;
    private double mLon = 0;

    private Person personDetail;
    private MessageAdapter chatAdapter;

    private EditText inputEdit;
    private FrameLayout inputLayout;
    private FrameLayout disabledLayout;
    private FrameLayout deleteLayout;
    private VoiceRecorder audioRecorder;
    private MenuPopup popupMenu;
    private LoadingDialog progressDialog;
    private FrameLayout collectionLayout;
    private ImageView deleteIcon;
    private ImageView mergeIcon;
    private ImageView collectionIcon;
    private TextView forwardMsgText;
    private ChatBanner announcement;
    private ChatBanner chatBanners;
    private ChatTypeDialogs chatBroadcastHelper;
    private String groupId;
    private String publicId;
    private String title;
    private String userId;
    private int mentionRequestId = -1;
    private List<String> atUserIds = new ArrayList<>();
    private int taskId = -1;
    private int replyCursorPos = 0;
    private boolean atSelectorOpen = false;

	@com.m.b.h
	public void fetchMsgFailed(FetchMsgFailedEvent event) {
        ToastUtils.showShortToast(this, getString(R.string.toast_58));
	}

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTitlebarBackground(getResources().getColor(R.color.titlebar_common_background));
        WindowBarUtils.setStatusBarColor2(this, R.color.titlebar_common_background, true);
        titleBar.setTopTitle("");
        titleBar.setChatTopTitle(this.group, 0, this.personDetail, this.avatarClickListener);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_details);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat is closed only when handleCloudhubChatUri reports it did not handle the
                // back itself.
                if (!handleCloudhubChatUri()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        EcLiteDispatcher.clearPublicSession("");
        // The result and read-marking only happen after loadChatData2 has filled the adapter.
        // Before that, chatAdapter may not be ready.
        if (dataLoaded) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("groupId", groupId);
            resultIntent.putExtra("groupName", title);
            // An unread count of 0 tells the caller this conversation has just been read.
            resultIntent.putExtra("unreadCount", 0);
            Message2 m2 = chatAdapter.getLastMessage();
            if (m2 != null) {
                resultIntent.putExtra("lastMessageId", m2.msgId);
                resultIntent.putExtra("lastMessageSendTime", m2.sendTime);
            }
            setResult(Activity.RESULT_OK, resultIntent);
            ActivityUtils.hideKeyboard(this);
            // The activity finishes first, then the conversation is marked read through the group
            // cache.
            super.finish();
            int openType = 0;
            if (!TextUtils.isEmpty(publicId)) {
                // A public account conversation opens the cache with type 3, and any other opens
                // it with 0.
                openType = 3;
            }
            IntentHelper.markConversationRead(ChatActivity.this, new GroupCacheDao(ChatActivity.this, openType, publicId), groupId);
        } else {
            super.finish();
        }
    }

	@Override
	public void showNotice(String err) {
		ToastUtils.showShortToast(this, err);
	}

	@Override
	public void showWarning(String s) {
        // "NOTICE" drops the announcement and "WORKFLOW" drops the banners. Any other value is
        // ignored.
        if (TextUtils.equals(s, "NOTICE")) {
            announcement = null;
        } else if (TextUtils.equals(s, "WORKFLOW")) {
            chatBanners = null;
        }
	}

	@Override
	public void showLongNotice(String error) {
		ToastUtils.showToast(this, error, 1);
	}

	public boolean isChatNormal() {
		return group != null && group.isChatNormal();
	}

	public void setMergeButtonsEnabled(boolean enble) {
		deleteLayout.setEnabled(enble);
		disabledLayout.setEnabled(enble);
		mergeIcon
				.setBackgroundResource(enble ? com.hqy.yzj.R.drawable.merge_btn_selector
						: com.hqy.yzj.R.drawable.merge_msg_press);
		forwardMsgText.setTextColor(enble ? getResources().getColor(
                com.hqy.yzj.R.color.fc5) : getResources().getColor(
                com.hqy.yzj.R.color.fc2));
	}

	public void setCollectionEnabled(boolean enable) {
		collectionLayout.setEnabled(enable);
		collectionIcon
				.setBackgroundResource(enable ? com.hqy.yzj.R.drawable.collection_btn_selector
						: com.hqy.yzj.R.drawable.merge_collection_press);
	}

	public void setDeleteEnabled(boolean enable) {
		inputLayout.setEnabled(enable);
		deleteIcon
				.setBackgroundResource(enable ? com.hqy.yzj.R.drawable.delete_btn_selector
						: com.hqy.yzj.R.drawable.more_btn_delete_press);
	}

	public void refreshChatWith(SendMessageItem item) {
		// The tool popup is shown before the item is appended.
		showToolPopup();
		appendMessage(item);
	}

	public void showUnreadTip(int num) {
		// The tip appears only with a start message id and at least 10 unread, so 9 hides it and
		// 10 shows it. Once shown, later calls leave it and the unread marker unchanged.
		if (TextUtils.isEmpty(pendingMsgId) || num < 10) {
			unreadTipView.setVisibility(View.GONE);
		} else if (!unreadTipShown) {
			unreadTipShown = true;
			unreadTipView.setVisibility(View.VISIBLE);
			unreadTipView.setText(getString(R.string.chat_tips_new_unread, num));
			chatAdapter.setUnreadStartMsgId(pendingMsgId);
		}
	}

    public void appendMessage(SendMessageItem item) {
        // Appending always passes false as the second argument of sendMessageItem.
        sendMessageItem(item, false);
    }

	public void updateMessage(Message2 msg) {
		chatPresenter.updateMessage(msg);
	}

	public void openGroupSettings(String groupId, String userId,
			boolean hasOpened) {
        ActivityUtils.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setClass(ChatActivity.this, GroupSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("IsSetName", hasOpened);
        // Request code 0 sends the settings result to case 0 of onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void notifyDataSetChanged() {
		// The adapter is not refreshed once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		chatAdapter.notifyDataSetChanged();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode && chatAdapter != null) {
                    chatAdapter.setMultiSelect(false);
                    String newGroupId = "";
                    // With RESULT_OK, the intent is taken to be non-null here.
                    if (intent.hasExtra("groupId")) {
                        newGroupId = intent.getStringExtra("groupId");
                    }
                    boolean hasChatFiles;
                    boolean isQuitGroup = intent.getBooleanExtra("QuitGroup", false);
                    if (isQuitGroup) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("NewGroupId", newGroupId);
                        setResult(Activity.RESULT_OK, resultIntent);
                        ActivityUtils.hideKeyboard(this);
                        // This goes through the overridden finish(), which also clears the session
                        // and, once data is loaded, marks the conversation read.
                        finish();
                    } else {
                        boolean isMarkAllAsRead = false;
                        if (intent.hasExtra("MarkAllAsRead")) {
                            isMarkAllAsRead = intent.getBooleanExtra("MarkAllAsRead", false);
                        }
                        boolean isDeleteAll = false;
                        if (intent.hasExtra("DeleteAll")) {
                            isDeleteAll = intent.getBooleanExtra("DeleteAll", false);
                        }
                        hasChatFiles = false;
                        if (intent.hasExtra("hasChatFiles")) {
                            hasChatFiles = intent.getBooleanExtra("hasChatFiles", false);
                        }
                        // A different, non-empty group id means this chat now belongs to another
                        // group, so the screen hands it back and closes.
                        if (!StringUtils2.isEmpty(newGroupId) && !newGroupId.equals(groupId)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("NewGroupId", newGroupId);
                            setResult(Activity.RESULT_OK, resultIntent);
                            ActivityUtils.hideKeyboard(this);
                            // super.finish() is used here so the "NewGroupId" result set just
                            // above is not replaced by the result the overridden finish() builds.
                            // Handling still continues below on the finishing activity.
                            super.finish();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                        if (isDeleteAll) {
                            chatAdapter.setMessages(new LinkedList<Message2>());
                        }
                        if (isMarkAllAsRead) {
                            chatAdapter.markAllAsRead();
                        }
                        if (hasChatFiles) {
                            chatPresenter.handleResultIntent(intent);
                        }
                        // After any settings change, the group info is reloaded.
                        if (group != null) {
                            loadGroupInfo(group.groupId);
                        }
                    }
                }
                break;
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    if (intent == null) {
                        return;
                    }
                    if (intent.getData() != null) {
                        String picPath = DensityUtils.getDataPath(this, intent.getData());
                        if (com.melvenix.android.util.StringUtils2.isNotEmpty(picPath)) {
                            // A resolvable file path goes through the photo filter. Otherwise the
                            // raw Uri is sent as a file.
                            openPhotoFilter(this, picPath);
                        } else {
                            sendUriFile(intent.getData(), false);
                        }
                    }
                }
                break;
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    // The photo path is read back from the cache of the last camera file, not from
                    // the result intent.
                    cameraFilePath = Cache.getLastCameraImgFileName();
                    String pic_path = BitmapUtils.getImageFile(cameraFilePath).toString();
                    boolean isOriginalPic = false;
                    Intent intentBroadcast = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(BitmapUtils.getImageFile(cameraFilePath));
                    intentBroadcast.setData(uri);
                    // The media scanner is told about the new file so it shows up in the gallery.
                    sendBroadcast(intentBroadcast);
                    if (uiHandler != null) {
                        // Pending messages with what 2 are removed before the photo is sent.
                        uiHandler.removeMessages(2);
                    }
                    sendFilePath(pic_path, isOriginalPic);
                }
                break;
            case 3:
                if (Activity.RESULT_OK == resultCode) {
                    if (intent == null) {
                        return;
                    }

                    if (personDetail != null
                            && !TextUtils.isEmpty(personDetail.id)
                            && (personDetail.id.startsWith("XT-") || personDetail.id.startsWith("EXT_"))) { // 粗校验
                        if (personDetail.subscribe != intent.getIntExtra("subscribe", 0)) {
                            personDetail.subscribe = intent.getIntExtra("subscribe", 0);
                            PersonDataHelper.getInstance().updateContent(personDetail, false);
                        }
                    } else {
                        String newUserId = "";
                        if (intent.hasExtra("userId")) {
                            newUserId = intent.getStringExtra("userId");
                        }
                        // A returned user id makes this screen close and pass the new user's
                        // details to its caller. hasOpened defaults to true.
                        if (!StringUtils2.isEmpty(newUserId)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("NewUserId", newUserId);
                            resultIntent.putExtra("header", intent.getStringExtra("header"));
                            resultIntent.putExtra("title", intent.getStringExtra("title"));
                            resultIntent.putExtra("hasOpened", intent.getBooleanExtra("hasOpened", true));
                            resultIntent.putExtra("defaultPhone", intent.getStringExtra("defaultPhone"));
                            setResult(Activity.RESULT_OK, resultIntent);
                            ActivityUtils.hideKeyboard(this);
                            super.finish();
                        }
                    }
                }
                break;
            case 4:
                if (Activity.RESULT_OK == resultCode) {
                    chatPresenter.handleResultIntent(intent);
                }
                break;
            case 5:
                if (Activity.RESULT_OK == resultCode) {
                    if (uiHandler != null) {
                        uiHandler.removeMessages(2);
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageUrl> images = (ArrayList<ImageUrl>) intent.getSerializableExtra("sl");
                    if (images != null && images.size() > 0) {
                        // Only the first selected image is sent, using its thumb URL.
                        sendFilePath(images.get(0).getThumbUrl(), false);
                    }
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    String messageid = intent.getStringExtra("extra_messageid");
                    jumpToMessage(messageid);
                }
                break;
            case 8:
                if (-1 == resultCode) {
                    chatPresenter.handleResultIntent(intent);
                }
                if (announcementBanner != null){
                    // The banner is marked as not shown for any result code.
                    announcementBanner.setShown(false);
                }
                break;
            case 10: {
                if (-1 == resultCode) {
                    boolean isOriginalPic = intent.getExtras().getBoolean("result_original");
                    List<ru.truba.touchgallery.a.e> lisitems = (List) intent.getExtras().get("result");
                    List<String> imagePaths = new ArrayList<String>();
                    for (ru.truba.touchgallery.a.e i: lisitems){
                        // Items of media type 3 are sent one by one, and type 1 paths are
                        // collected and sent together after the loop. Other types are dropped.
                        // sendImages is called even when no paths were collected.
                        if (i.getMediaType() == 3) {
                            sendGalleryMedia((ru.truba.touchgallery.a.g) i);
                            continue;
                        }

                        if (i.getMediaType() == 1) {
                            imagePaths.add(i.getData());
                        }
                    }
                    sendImages(imagePaths, isOriginalPic, false);
                }
                break;
            }
            case 12: {
                if (intent == null || resultCode != Activity.RESULT_OK) {
                    return;
                }

                String msgId = intent.getStringExtra("msgId");
                if (!StringUtils2.isEmpty(msgId)) {
                    jumpToMessage(msgId);
                }
            }
            break;
            case 13:
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    String path = intent
                            .getStringExtra("intent_the_path_of_video");
                    if (!TextUtils.isEmpty(path)) {
                        sendVideoMessage(
                                path,
                                path.replace(
                                        ".mp4",
                                        ".jpg"),
                                intent.getLongExtra("intent_the_size_of_video", 0L),
                                intent.getIntExtra("intent_the_time_of_video", 0),
                                new Bundle());
                    }
                }
                break;
            case 15: {
                // The app list is reloaded for any result code, including a cancel.
                ChatParams info = new ChatParams(true);
                info.setGroup(group);
                info.setPublicId(publicId);
                info.setUserId(userId);
                if (chatPresenter != null) {
                    chatPresenter.getAppList(info);
                }
                break;
            }
            case 16:
                if (-1 == resultCode) {
                    // Participants come from the shared store and are cleared after the meeting
                    // starts. group must be non-null here.
                    List<Person> participants = (List<Person>) SelectedPersonStore.getInstance().getObject();

                    VoiceMeetingLauncher.startWithMemberList(
                            this, false, groupId, group.groupName, participants, 0);
                    SelectedPersonStore.getInstance().clear();
                }
                break;
            case 17:
                if (-1 == resultCode) {
                    // Same handover as case 16, used for a live session instead of a voice
                    // meeting.
                    List<Person> participants = (List<Person>) SelectedPersonStore.getInstance().getObject();

                    LiveStarter.startLiveWithMembers(
                            this, group.groupName, participants);
                    SelectedPersonStore.getInstance().clear();
                }
                break;

            case 18:
                if (-1 == resultCode) {
                    if (intent == null || intent.getExtras() == null) {
                        return;
                    }
                    Message2 msg = (Message2) intent.getExtras().getSerializable("msg");
                    String text = intent.getExtras().getString("content");

                    // The original voice message is withdrawn before the recognized text message
                    // is appended.
                    withdrawMessage(msg, true);
                    appendMessage(ChatMessageFactory.buildRecognizedVoiceMessage(msg, text));
                }
                break;

            case 19:
                if (intent == null) {
                    return;
                }

                KDLocation info = (KDLocation) intent.getSerializableExtra("location");
                String name = "";
                String detailAddr = "";
                double lat = 0;
                double lng = 0;
                // A missing location still sends a location with 0 coordinates and empty names.
                if (info != null) {
                    detailAddr = info.getAddress();
                    name = info.getFeatureName();
                    lat = info.getLatitude();
                    lng = info.getLongitude();
                }
                String pic = (String) intent.getSerializableExtra("picid");
                chatPresenter.sendLocation(lat, lng, name, detailAddr, pic);
                break;
            case 30:
                if (intent == null) {
                    return;
                }

                KDLocation info1 = (KDLocation) intent.getSerializableExtra("location");
                // The fields are reset first so a previous location is never reused. Case 31 reads
                // them back when the sign result returns.
                mLat = 0;
                mLon = 0;
                mFeatureName = "";
                mDetailAddress = "";
                if (info1 != null) {
                    mFeatureName = info1.getFeatureName();
                    mDetailAddress = info1.getAddress();
                    if (DensityUtils.isBlank(mDetailAddress))
                        mDetailAddress = mFeatureName;
                    mLat = info1.getLatitude();
                    mLon = info1.getLongitude();
                }

                startMobileSign(mFeatureName, mDetailAddress);
                break;
            case 31:
                if (intent == null) {
                    return;
                }

                chatPresenter.sendSignLocation(mLat, mLon, mFeatureName, mDetailAddress, intent);
                break;
            case 45:
                if (intent != null && resultCode == Activity.RESULT_OK
                        && intent.getBooleanExtra("hasUnreaderUserChange", false)) {
                    // Unread users are refreshed only when the receiving screen reports a change.
                    chatAdapter.refreshUnreadUsers();
                }
                break;
            case 100:
                // The selector counts as closed whatever the result code, including a cancel.
                atSelectorOpen = false;
                if (Activity.RESULT_OK == resultCode) {
                    // The bottom panel is reset before the input text is rewritten.
                    currentState = -1;
                    resetBottomState();
                    boolean isAtAll = intent.getBooleanExtra("at_all", false);
                    String oldStr = inputEdit.getText().toString();
                    StringBuffer atUserNames = new StringBuffer();
                    String oldStrFirst = oldStr.substring(0, replyCursorPos);
                    // Everything before the cursor is kept, and the one character at the cursor is
                    // dropped so the inserted names replace it. With "ab@cd" and replyCursorPos 2,
                    // the head is "ab" and the tail is "cd". With "ab@" and replyCursorPos 3, the
                    // +1 would run past the end, so nothing is skipped and the tail is "".
                    // replyCursorPos must not exceed the text length.
                    String oldStrLast = oldStr.substring(replyCursorPos+ (replyCursorPos + 1 > oldStr.length() ? 0 : 1), oldStr.length());
                    // This reads as !isAtAll || (!managerIsMe && onlyManagerCanAtAll). "@ALL " is
                    // inserted only when at-all was picked and either the user is the manager or
                    // the group lets anyone use it. Otherwise the picked persons are used.
                    if (!isAtAll || !group.isGroupManagerIsMe() && group.isOnlyManagerCanAtAll()) {
                        List<Person> persons = (List<Person>) intent.getSerializableExtra("reply_contact_result");
                        if (persons == null) {
                            // The result intent may carry no list, so the shared
                            // SelectedPersonStore is read instead. It is emptied at once so a
                            // later selection never reuses these persons.
                            persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                            SelectedPersonStore.getInstance().setObject(null);
                        }
                        if (persons != null && persons.size() > 0) {
                            for (int i = 0; i < persons.size(); i++) {
                                Person person = persons.get(i);
                                atUserNames.append("@").append(person.name).append(" ");
                                // Ids are appended on every selection and are not cleared here, so
                                // they build up across several @ picks.
                                atUserIds.add(person.id);
                            }
                        }
                    } else {
                        atUserNames.append("@ALL ");
                    }
                    inputEdit.setText(oldStrFirst + atUserNames.toString() + oldStrLast);
                    // The cursor is placed right after the inserted names, before the preserved
                    // tail.
                    inputEdit.setSelection((oldStrFirst + atUserNames.toString()).length());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the record dialog is visible, back is swallowed completely. Otherwise the
        // watermark overlay is closed first, then the app panel, and only then is the default back
        // run.
        if (isFinishing() || findViewById(com.hqy.yzj.R.id.record_dialog).getVisibility() != View.VISIBLE) {
            if (!isFinishing() && waterMarkLayout2 != null && waterMarkLayout2.getVisibility() == View.VISIBLE) {
                waterMarkLayout2.setVisibility(View.GONE);
            } else if (!isFinishing() && bottomPanel2.getVisibility() == View.VISIBLE) {
                showAppInfo(null);
            } else {
                super.onBackPressed();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.hqy.yzj.R.layout.fag_xtchat_new);
		initTitleBar(this);
		// 清除推送
		MelvenixPushManager.cleanNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && com.hpplay.link.a_2.pE().pM()) {
            ProjectionNotifications.showProjectionNotification();
        }

		// Every fresh creation starts unloaded and treats the group as changed.
		dataLoaded = false;
		groupChanged = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.chatactivity_close");
        filter.addAction("light_app_share_chat");
        filter.addAction("com.dornemex.xt.net_state");
        filter.addAction("com.dornemex.network.connect.success");
        filter.addAction("light_app_share");
        // The receiver is registered before arguments are parsed and views are built, so
        // broadcasts can already arrive during the initial load.
        registerReceiver(myBroadcastReceiver, filter);
		parseArguments(getIntent().getExtras());
		initView();
		loadChatData2();
        chatBroadcastHelper = new ChatTypeDialogs();
	}

	@Override
	protected void onDestroy() {
		if (audioRecorder != null) {
			audioRecorder.stopRecord(false);
		}
		if (taskId != -1) {
			RequestManager.getInstance().getExecutor().cancel(taskId, true);
		}
		if (chatAdapter != null) {
			chatAdapter.onDestroy();
		}
		// Both requests are cancelled whether or not they were started, so the ids may still hold
		// -1.
		RequestManager.getInstance().getExecutor().cancel(groupRequestId, true);
        RequestManager.getInstance().getExecutor().cancel(detailRequestId, true);
		if (messageList != null) {
			messageList.clear();
			messageList = null;
		}
		dismissAnnouncementDialog();
        dismissAnnouncement();
		super.onDestroy();
		// All cleanup below, including unregistering the receiver and destroying the presenter,
		// runs only once chat data was loaded.
		if (!dataLoaded) {
			return;
		}
		clearGroupCache();
		if (popupMenu != null) {
			popupMenu.dismiss();
			popupMenu = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		VoicePlayer.onDestroy();
		unregisterReceiver(myBroadcastReceiver);

		bottomPanel.recycle();

		ImageUtils.recycleCachedBitmaps();

		if (countdownTimer != null) {
			countdownTimer.cancelTimer();
		}
		RequestManager.getInstance().getExecutor().cancel(mentionRequestId, true);
		MentionPopup.dismissMention(loadingDialog);
		((MelvenixApplication) getApplication()).releaseWakeLock();

        chatPresenter.onDestroy();
        BusProvider.unregister(chatEventReceiver);
    }

    @com.m.b.h
    public void onFillInMsgEvent(ReplyParam replyParam) {
        // An empty reply text means there is nothing to fill in, so the event is ignored.
        if (StringUtils2.isEmpty(replyParam.mReply))
            return;

        String replyMsgId = null;
        if (!TextUtils.isEmpty(replyParam.param)) {
            try {
                replyMsgId = new JSONObject(replyParam.param).optString("replyMsgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without a reply target, or with no messages loaded yet, the text is simply filled in. A
        // JSON parse failure also lands here, because replyMsgId stays null.
        if (TextUtils.isEmpty(replyMsgId) || !CollectionUtils.isNotEmpty(chatAdapter.mMessages)) {
            inputEdit.setText(replyParam.mReply);
            inputEdit.setSelection(replyParam.mReply.length());
            currentState = -1;

            resetBottomState();
        } else {
            final String matchId = replyMsgId;
            // This takes the first message whose msgId matches. If none matches, only the text is
            // filled in and no reply target is set.
            Message2 replyedMsg = DensityUtils.findFirst(chatAdapter.mMessages, new DensityUtils.Predicate() {
                public boolean matches(Message2 message2) {
                    return matchId.equals(message2.msgId);
                }

                @Override
                public boolean test(Object object) {
                    return matches((Message2) object);
                }
            });

            if (replyedMsg != null) {
                // The reply target is set before the text, because the text and bottom state are
                // filled in afterwards on both paths.
                replyToMessage(replyedMsg);
            }
            inputEdit.setText(replyParam.mReply);
            inputEdit.setSelection(replyParam.mReply.length());
            currentState = -1;

            resetBottomState();
        }
    }

}
