package com.galvonex.im.chat.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.hqy.yzj.R;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.image.CameraImages;
import com.melvenix.android.network.RequestManager;
import com.melvenix.android.util.FileModels;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.ChatPresenter;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.AnnouncementBanner;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.GroupDetailResponse;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.util.DisplayUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.galvonex.checkin.selectlocation.ChatSelectLocationActivity;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.info.ExtendUpdateHolder;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.networksdk.network.NetworkClient;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.pubacc.EasFlag;
import com.galvonex.pubacc.request.PublicAccountUnreadRequest;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.utils.Logger;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.PermissionHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {

    private String userId;
    private String groupId;
    private String publicId;
    private boolean fromNewMembers;
    private BottomIconListDialog extraMenuDialog;
    private String customerServiceEventData;

    private DynamicMessage chatBanners, announcement;
    private boolean dataLoaded = false;
    private boolean announcementPending;
    private Person personDetail;
    private ChatGroup group;
    private int unreadCount = 0;
    private boolean fromCustomerService = false;
    private ChatEventReceiver chatEventReceiver = new ChatEventReceiver();
    private boolean fromExternal = false;
    private int chatType = -1;

    private String fromSource = null;
    private AtomicBoolean isCancelVoice = new AtomicBoolean(false);
    private String cameraFilePath = "";
    private boolean autoSend;
    private List<MenuItem> menu;
    private int inputMode = 1;
    private Handler uiHandler = null;
    private boolean groupLoaded = false;
    private boolean atMention = false;
    private MessageListLoader chatPresenter2;

    private EmotionFunctionPanel bottomPanel;
    private View networkFailedView;
    private EditText inputEdit;
    private WaterMarkRelativeLayout waterMarkLayout;
    private String draftContent;
    private String draft;
    private FrameLayout deleteLayout;
    private FrameLayout inputLayout;
    private GroupAppView chatPresenter;
    private LinearLayout llMode;
    private LinearLayout emotionBar;
    private View bottomDivider;
    private Button btnSend;
    private TextView tvVoiceSend;
    private AnnouncementBanner announcementBanner;
    private MessageAdapter chatAdapter;
    private ImageButton btnVoiceMode;
    private ImageButton btnKeyboard;
    private ImageButton badgeButton;
    private ImageButton btnFace;

    private void onResumeRefresh() {
        // atMention suppresses exactly one refresh and is then cleared; otherwise only groups with
        // more than one participant trigger selectReplyContact.
        if (atMention) {
            atMention = false;
        } else if (group != null) {
            if (group.paticipantIds != null && group.paticipantIds.size() > 1) {
                selectReplyContact();
            }
        }
    }

    private void trackSessionOpen() {
        if (group != null) {
            // groupType 2 is a group chat and 1 a single chat; isPublicAccount is checked only
            // when the type is neither.
            if (group.groupType == 2) {
                //群聊
                TrackUtils.reportWithLabel("session_open", "多人消息");
            } else if (group.groupType == 1) {
                //单聊
                TrackUtils.reportWithLabel("session_open", "单人消息");
            } else if (group.isPublicAccount()) {
                TrackUtils.reportWithLabel("session_open", "公共号消息");
            }
        }
    }

    private void updateGroupInputType() {
        if (group != null) {
            // The in-memory group is updated first, so it holds the new mode whether or not the
            // cache write succeeds.
            group.inputType = inputMode;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            // The success and fail callbacks are empty, so the result of the cache write is not
            // reported anywhere.
            @Override
            public void success(Object result) {


            }

            @Override
            public void run(Object result) throws AbsException {
                // A non-empty publicId selects group type 3 for the cache DAO; otherwise type 0 is
                // used.
                int groupType = 0;
                if (!TextUtils.isEmpty(publicId)) {
                    groupType = 3;
                }
                GroupCacheDao groupCacheDaoDaoInstance = new GroupCacheDao(ChatActivity.this, groupType, publicId);
                groupCacheDaoDaoInstance.updateInputType(groupId, inputMode);
            }

            @Override
            public void fail(Object result, AbsException error) {

            }
        });
    }

    // 一分钟内新增的图片作为快捷发送图片提示
    private boolean checkRecentScreenshot() {
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] strArr = new String[]{"_data", "date_added"};
        Cursor query = null;
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            instance.add(12, -1);
            query = getContentResolver().query(externalContentUri, strArr, null, null,
                    "date_added desc");
            if (query == null) {
                if (query != null) {
                    try {
                        query.close();
                    } catch (Exception e) {
                    }
                }
                return false;
            }
            // The query is sorted by date_added descending, so only the first row, the newest
            // image, is examined.
            if (query.getCount() > 0) {
                query.moveToFirst();
                String string = query
                        .getString(query.getColumnIndexOrThrow(strArr[0]));
                // The newest image is skipped if it is already the one stored as the quick-send
                // image, so the same picture is not offered twice.
                if (string.equals(Cache.getQuickSendImg())) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Exception e2) {
                        }
                    }
                    return false;
                } else if (findViewById(R.id.quick_image_layout).getVisibility() == View.VISIBLE
                        && string.equals(findViewById(R.id.quick_imageView)
                        .getTag())) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Exception e3) {
                        }
                    }
                    return false;
                } else {
                    final File file = new File(string);
                    if (file.exists()
                            && System.currentTimeMillis() - file.lastModified() < 60000) {
                        // Any queued 2 and 3 are removed first, so only one pair is ever pending;
                        // 3 always follows its 2 by 15 s.
                        uiHandler.removeMessages(2);
                        uiHandler.removeMessages(3);
                        Message obtainMessage = uiHandler.obtainMessage(2);
                        obtainMessage.getData().putString("quick_send_img",
                                string);
                        uiHandler.sendMessage(obtainMessage);
                        uiHandler.sendEmptyMessageDelayed(3, 15000L);
                        if (query != null) {
                            try {
                                query.close();
                            } catch (Exception e4) {
                            }
                        }
                        return true;
                    } else if (query != null) {
                        try {
                            query.close();
                        } catch (Exception e5) {
                        }
                    }

                }
            }
            if (query == null) {
                return false;
            }
            try {
                query.close();
                return false;
            } catch (Exception e6) {
                return false;
            }
        } catch (Exception e7) {
            Logger.debug("ImageFileObserver", e7.getMessage(), e7);
            if (query != null) {
                try {
                    query.close();
                } catch (Exception e8) {
                }
            }
        } catch (Throwable th) {
            if (query != null) {
                try {
                    query.close();
                } catch (Exception e9) {
                }
            }
            throw th;
        }
        return false;
    }

    private void takePhoto() {
        // nanoTime gives each capture a distinct file name. The name is also stored in Cache, and
        // the camera is started with request code 2.
        cameraFilePath = System.nanoTime() + ".jpg";
        Cache.setLastCameraImgFileName(cameraFilePath);
        DensityUtils.startCameraCapture(this, 2, CameraImages.getOutput(cameraFilePath));
    }


    private boolean isVoiceEnabled() {
        // Voice input needs the GroupTalk config to be "1" and a chatType of 1 or 2.
        return ClientConfig.getInstance().getGroupTalk().equals("1")
                && (chatType == 2
                || chatType == 1);
    }


    private void openFileChooser2() {
        openMultiImageChooser(this, 10);
    }

    private void bindInputListeners() {
        btnVoiceMode.setOnClickListener(toolbarClickListener);
        btnKeyboard.setOnClickListener(toolbarClickListener);
        badgeButton.setOnClickListener(toolbarClickListener);
        btnFace.setOnClickListener(toolbarClickListener);
        btnSend.setOnClickListener(toolbarClickListener);
        // Consuming every touch on the record dialog keeps taps from reaching the views underneath
        // while it is visible.
        findViewById(R.id.record_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvVoiceSend.setOnTouchListener(new View.OnTouchListener() {
            // 上滑超过该距离松手则取消录音
            private final int touchSlop = DisplayUtils.dipToPx(getApplicationContext(), 100f);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The permission check reports back through a callback, so recording starts
                    // only once access is granted; if it is refused, only a toast is shown.
                    PermissionHelper.checkRecordPermission(new PermissionHelper.PermissionResultListener() {
                        @Override
                        public void onRecordFinished(boolean isRecord) {
                            if (isRecord) {
                                tvVoiceSend.setPressed(true);
                                isCancelVoice.set(false);
                                startVoiceRecord();
                            } else {
                                ToastUtils.showShortToast(ChatActivity.this, getString(R.string.toast_59));
                            }

                        }
                    });


                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // getY() is relative to the top of the button, so a negative value means the
                    // finger is above it; releasing more than touchSlop above calls
                    // stopRecording(false), and any other release or cancel calls
                    // stopRecording(true).
                    if (event.getY() < -touchSlop) {
                        stopRecording(false);
                    } else {
                        stopRecording(true);
                    }
                    TrackUtils.reportSimple("session_voice_talk");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // This tracks the finger during the press, so sliding back below the threshold
                    // clears the cancel flag again.
                    if (event.getY() < -touchSlop) {
                        isCancelVoice.set(true);
                    } else {
                        isCancelVoice.set(false);
                    }
                }
                // Returning true for ACTION_DOWN is what makes Android deliver the later MOVE, UP
                // and CANCEL events of this gesture to this listener.
                return true;
            }
        });
    }

    private void onInputClicked() {
        refreshAdapter();
    }


    private void hideRecordDialog() {
        findViewById(R.id.record_dialog).setVisibility(View.GONE);
    }


    private File getVideoThumbDir() {
        // The thumbnail directory is created under the app cache directory the first time it is
        // needed.
        File files = new File(getCacheDir(), "selfGenVideoThumbs");
        if (!files.exists()) {
            files.mkdir();
        }
        return files;
    }

    private void openLocationSelect() {
        Intent intent = new Intent();
        intent.putExtra("fromwhere", "fromchat");
        intent.setClass(ChatActivity.this,
                ChatSelectLocationActivity.class);
        // Started with request code 19.
        startActivityWithAnim(intent,
                19, R.anim.in_from_right, R.anim.out_to_left);
    }

    private void showExtraMenu() {
        extraMenuDialog = new BottomIconListDialog(this);
        extraMenuDialog.setIconSelectedListener(pickerListener);
        List<Pair<Integer, Integer>> icons = new ArrayList<>();
        icons.add(new Pair<>(R.string.chat_type_signout_txt, 0));
        icons.add(new Pair<>(R.string.chat_type_location_txt, 0));
        extraMenuDialog.setIcons(icons);
    }

    private void loadChatData2() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                if (personDetail == null && userId != null) {
                    personDetail = PersonDataHelper.getInstance().getByPersonId(userId);
                    // When the first lookup finds nothing, a local lookup is tried; if that
                    // succeeds, userId is replaced by the person's own id.
                    if (personDetail == null) {
                        personDetail = PersonDataHelper.getInstance().getByPersonIdLocal(userId);
                        if (personDetail != null) {
                            userId = personDetail.id;
                        }
                    }
                }

                if (null != personDetail) {
                    menu = personDetail.menu;
                }
                // Null ids are turned into "" so the checks below and the MessageAdapter
                // constructor always get non-null strings.
                if (StringUtils2.isNullOrEmpty(publicId)) {
                    publicId = "";
                }
                if (StringUtils2.isNullOrEmpty(userId)) {
                    userId = "";
                }

                try {
                    if (StringUtils2.isNullOrEmpty(publicId)) {
                        // 将公共号的情况从这里排除
                        if (StringUtils2.isNullOrEmpty(groupId)) {
                            // With no groupId, a one-to-one chat is assumed: the group id is
                            // looked up from the user id, and chatType becomes 1.
                            groupId = Cache.getSingleGroupIdByKey(userId);
                            chatType = 1;
                        }

                        if (group == null) {
                            if (!StringUtils2.isNullOrEmpty(groupId)) {
                                // 先从群组中加载数据
                                group = GroupCacheDao.loadGroupByIdOrPerson(groupId, null, false);
                            }
                            if (null == group) {
                                //尝试从服务器获取
                                fetchGroupFromServer();
                            }
                        }


                    } else {
                        if (group == null) {
                            group = PublicGroupCacheItem.loadGroup(groupId);
                        }

                    }
                    // On the first load chatPresenter is still null, because it is created later
                    // in initChatViews.
                    if (chatPresenter != null) {
                        chatPresenter.setGroup(group);
                    }
                } catch (Exception e) {
                    Logger.error("ChatActivity", "取Group抱错", e);
                    // The activity finishes only when a groupId was supplied but no group could be
                    // loaded; returning without emitting means initChatViews never runs.
                    if (groupId != null && group == null) {
                        // 异常导致得不到相关组，直接关闭
                        finish();
                        return;
                    }
                }
                // Emitting a single item is what triggers initChatViews on the main thread.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                initChatViews();
            }
        });


    }

    /**
     * Sends the request synchronously, so it must not run on the main thread. With an empty
     * groupId nothing happens and group stays null.
     */
    private void fetchGroupFromServer() {
        if (!TextUtils.isEmpty(groupId)) {
            GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
            groupInfoRequest.setGroupId(groupId);
            GroupDetailResponse groupDetailResponse = new GroupDetailResponse();
            NetworkSender.send(groupInfoRequest, groupDetailResponse);
            group = groupDetailResponse.getGroup();
            group.paticipantIds = groupDetailResponse.getGroup().paticipantIds;
            GroupCacheDao dao = new GroupCacheDao(this, 0, null);
            // The fetched group is written to the cache together with its participants, so the
            // next open can load it locally.
            dao.insertOrUpdateGroup(group);
            List<ChatGroup> groups = new ArrayList<>();
            groups.add(group);
            dao.saveGroupsWithParticipants(groups, true);
        }
    }

    private void initChatViews() {
        groupLoaded = true;
        draftContent = DateFormatUtils.format(draftContent);
        if (null != this.group) {
            // The loaded group's type overrides any chatType set earlier, for example the 1 chosen
            // during the single-group lookup.
            this.unreadCount = this.group.unreadCount;
            this.chatType = this.group.groupType;
        }

        refreshTitle();
        titleBar.setTitleLeftDrawable(isExtGroup() ? R.drawable.contact_tip_wai_label : -1);
        chatAdapter = new MessageAdapter(this, groupId, publicId, userId, personDetail, group, fromExternal, fromSource);
        chatAdapter.setDataChangeListener(new MessageAdapter.DataChangeListener() {

            @Override
            public void onDataChanged(List<Message2> msgs) {
                // The layouts are enabled only once a non-empty message list arrives; nothing here
                // disables them again.
                if (msgs != null && !msgs.isEmpty()) {
                    deleteLayout.setEnabled(true);
                    inputLayout.setEnabled(true);
                }
            }
        });
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClicked();
            }
        });
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        initImBridge();
        chatPresenter = new ChatPresenter();
        chatPresenter.onCreate();
        chatPresenter.setView(this);
        chatPresenter.setContext(this);
        chatPresenter.setGroup(group);
        chatPresenter.setIds(groupId, userId);

        chatPresenter2 = new MessageListLoader(groupId, userId, publicId, messageCallback);
        if (group != null && group.groupType == 1) {
            // Unread cleanup is enabled only for single chats (groupType 1).
            chatPresenter2.setUnreadCleanup(true);
        }
        loadChatData();
        // The menu bar can appear when showMenu is set, when there is no person, or when the
        // person is not a manager (manager != 1). A manager opened without showMenu always gets
        // the plain input.
        if (getIntent().getBooleanExtra("showMenu", false) || personDetail == null || personDetail.manager != 1) {
            if (menu == null || menu.size() == 0) {
                llMode.setVisibility(View.GONE);
                emotionBar.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                if (group != null) {
                    inputMode = group.inputType;
                }
                // A stored inputType of 2 maps to input mode 1; any other value maps to mode 3.
                if (inputMode == 2) {
                    setInputMode(1);
                } else {
                    setInputMode(3);
                }
            } else {
                addMenuItems();
                llMode.setVisibility(View.VISIBLE);
                emotionBar.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                // When a menu exists, mode 2 is always used and the stored inputType is ignored.
                setInputMode(2);
            }
        } else {
            llMode.setVisibility(View.GONE);
            emotionBar.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            if (group != null) {
                inputMode = group.inputType;
            }
            if (inputMode == 2) {
                setInputMode(1);
            } else {
                setInputMode(3);
            }
        }
        networkFailedView = findViewById(R.id.quick_network_failed);
        networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE
                : View.VISIBLE);
        loadPublicAccountManagerInfo();
        // The draft must be restored before the autoSend check at the end, which sends it only if
        // it is non-empty.
        restoreDraft();
        trackSessionOpen();
        dataLoaded = true;
        if (announcementBanner != null) {
            announcementBanner.refreshForGroup(groupId);
        }
        if (personDetail != null && fromNewMembers && bottomPanel != null) {
            FileModels.FileEntry entry = FileModels.searchByName("xiaoluo_hi");
            if (entry != null) {
                sendEmojiMessage(entry.getName(), entry.getFileId(), entry.getInfo());
            }
        }

        waterMarkLayout = (WaterMarkRelativeLayout) findViewById(R.id.chat_lay);
        // The watermark is shown for safe-mode groups and for one-to-one chats that have a userId
        // but no group yet; every other chat gets the plain chat_bg background.
        if (group != null && group.isSafeMode()) {
            waterMarkLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            waterMarkLayout.setIsShowWaterMark(true);
        } else if (group == null && !TextUtils.isEmpty(userId)) {
            waterMarkLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            waterMarkLayout.setIsShowWaterMark(true);
        } else {
            waterMarkLayout.setIsShowWaterMark(false);
            waterMarkLayout.setBackgroundColor(getResources().getColor(R.color.chat_bg));
        }
        waterMarkLayout.setStartHeight(0);
        waterMarkLayout.setWaterMarkCompanyName(getString(R.string.ext_486));
        waterMarkLayout.setWaterMarkUserName(WatermarkHelper.getDisplayAccount(CurrentUser.get().name));
        waterMarkLayout.setIsFromChatActivity(true);
        if (fromCustomerService && !StringUtils2.isBlankText(customerServiceEventData)) {
            chatPresenter.loadContactInfo(groupId, userId, customerServiceEventData, this);
        }

        // The flag defaults to true and resetFlag clears it, so this block runs once per install;
        // for that one fixed userId it runs on every open.
        if ((userId != null && userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) || AppSettings.getBooleanDefaultTrue("first_open_plus")) {
            setInputMode(3);
            checkRecentScreenshot();
            bottomPanel.show();
            AppSettings.resetFlag("first_open_plus");
            // handleIntent is delayed 500 ms, until after the panel has been shown.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    chatPresenter.handleIntent(intent);
                }
            }, 500);
        }
        // This comes after all earlier setInputMode calls, so the extra always wins with mode 0.
        if (getIntent().getBooleanExtra("extra_show_input", false)) {
            setInputMode(0);
        }

        loadChatTarget();
        ChatParams params = new ChatParams(true);
        params.setGroup(group);
        params.setPublicId(publicId);
        params.setUserId(userId);
        chatPresenter.getAppList(params);

        BusProvider.register(chatEventReceiver);
        loadAnnouncementBanners();
        if (autoSend && !TextUtils.isEmpty(draft)) {
            sendMsg();
        }
    }

    /**
     * Runs only for a public-account group whose person is a manager (manager == 1), and not when
     * the chat was opened as a manager chat.
     */
    private void loadPublicAccountManagerInfo() {
        boolean isManagerChat = getIntent().getBooleanExtra("isManagerChat", false);
        if (group != null && group.isPublicAccount()
                && personDetail != null && personDetail.manager == 1 && !isManagerChat) {
            inputEdit.setHint(getString(R.string.public_account_manger_input_tips));
            PublicAccountUnreadRequest request = new PublicAccountUnreadRequest();
            request.publicId = personDetail.id;
            NetworkClient
                    .getInstance()
                    .executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<Boolean>>() {
                                   @Override
                                   public void accept(NetworkResponse2<Boolean> response) throws Exception {
                                       // The badge is set only on a successful response with a
                                       // true result. Any other result, or an error, clears it and
                                       // posts EasFlag(false), so subscribers always receive a
                                       // flag.
                                       if (response.isSuccess() && response.getResult()) {
                                           titleBar.setTopRightBadge();
                                           EventBus.getDefault().post(new EasFlag(response.getResult()));
                                       } else {
                                           titleBar.clearTopRightBadge();
                                           EventBus.getDefault().post(new EasFlag(false));
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    titleBar.clearTopRightBadge();
                                    EventBus.getDefault().post(new EasFlag(false));
                                }
                            });
        }
    }

    private void loadAnnouncementBanners() {
        if (group == null) {
            return;
        }
        // announcementPending is read from the group synchronously, before the banners are loaded
        // in the background.
        announcementPending = group.isHasAnnouncement();
        BusProvider.postToMainThread(new ExtendUpdateHolder(group.extendUpdateTime));
        Observable.create(new ObservableOnSubscribe<DynamicMessage>() {
            @Override
            public void subscribe(ObservableEmitter<DynamicMessage> emitter) throws Exception {
                // Only enabled groups of type 2 load banners; for any other group nothing is
                // emitted and the consumer is never called.
                if (null == group || !group.isEnable()) {
                    return;
                }
                if (group.groupType != 2) {
                    return;
                }
                chatBanners = ChatTopCacheItem.getChatBanners(group.groupId);
                announcement = ChatTopCacheItem.getAnnouncement(group.groupId);
                // The announcement is cached in a field here, but only the banners are emitted and
                // shown.
                if (chatBanners != null) {
                    emitter.onNext(chatBanners);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DynamicMessage>() {
                    @Override
                    public void accept(DynamicMessage banner) throws Exception {
                        if (chatBanners != null) {
                            showUserInfo(chatBanners);
                        }
                    }
                });
    }
}
