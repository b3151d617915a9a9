package com.galvonex.im.chat.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.prefs.AppPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.ChatPresenter;
import com.melvenix.android.ui.view2.GroupUnreadTip;
import com.melvenix.android.ui.view2.InputPanel;
import com.melvenix.android.ui.view2.MentionPopup;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ChatLauncher;
import com.melvenix.android.util.KeyboardUtils;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.DisplayUtils;
import com.dornemex.eas.eclite.ui.widget.AppPopupMenu;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.audio.RecordResultListener;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.loader.ChatTypeDialogs;
import com.galvonex.im.chat.view.ChatBannerView;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.im.message.MessageSender;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.ui.presenter.ContactCallPresenter;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
    private InputPanel inputPanel;
    private View networkFailedView;
    private EditText inputEdit;
    private WaterMarkRelativeLayout rootLayout;
    private ArrayList<Object> extraDataList;
    private BottomIconListDialog extraMenuDialog;
    private List<Message2> messageCache;
    private ChatBannerView bannerView;
    private boolean isEditMode;
    private String draftContent;
    private String tempGroupId;
    private String scrollToMsgId;
    private String lastReadMsgId;
    private boolean fromCustomerService;
    private String extraTitle;
    private LinearLayout bottomLayout;
    private LinearLayout inputLayout;
    private FrameLayout panelContainer;
    private RelativeLayout titleLayout;
    private RelativeLayout chatListLayout;
    private FrameLayout topTipContainer;
    private FrameLayout bannerContainer;
    private FrameLayout announcementContainer;
    private ChatPresenter chatPresenter;
    private TextView unreadTipView;
    private WaterMarkRelativeLayout chatContentLayout;
    private LinearLayout deleteLayout;
    private LinearLayout forwardLayout;
    private LinearLayout collectLayout;
    private View bottomDivider;
    private Button btnSend;
    private TextView goToTagView;
    private TextView recordCountView;
    private GroupUnreadTip groupUnreadTip;
    private Runnable unreadTipHideRunnable;
    private StringBuilder strBuilder;
    private VoiceTranslator voiceTranslator;
    private RecordResultListener voiceCallback;
    private MessageAdapter chatAdapter;
    private SendMessageItem voiceMessage;
    private MenuPopup popupMenu;
    private AppPopupMenu appPopupMenu;
    private FrameLayout collectionLayout;
    private ImageView deleteIcon;
    private ImageView mergeIcon;
    private ImageView collectionIcon;
    private TextView tipTextView;
    TextView newMsgTipView;
    private View headerView;
    private ContactCallPresenter contactCallPresenter;
    private MessageSender messageSender;
    private AnnouncementDialog announcementEditDialog;
    private AnnouncementPopupWindow announcementDialog;
    private boolean groupChanged;
    private boolean groupStatusChanged;
    private DynamicMessage currentDynamic;
    private DynamicMessage pendingDynamic;
    private boolean sessionStart;
    private MessageListLoader messageLoader;
    private ChatTypeDialogs chatBroadcastHelper;
    private boolean locationPending;
    private ImageButton modeButton;
    private ImageButton faceButton;
    private ImageButton badgeButton;
    private ImageButton keyboardButton;
    private ChatGroup group;
    private String groupId;
    private Uri mUri;
    private List<MenuItem> menu;
    private String msgId;
    private Person personDetail;
    private String personId;
    private String publicId;
    private String tag;
    private String title;
    private String userId;
    private boolean alwaysRefresh = false;
    private boolean isSessionReady = false;
    private String pendingMentionId = null;
    private SendMessageItem forwardMessage = null;
    private boolean fromExternal = false;
    private boolean atSelectorOpen = false;
    private boolean forwardPending = false;
    private int unreadCount = 0;
    private PollTimer pollTimer = null;
    private int scrollPosition = -1;
    private MentionPopup tipDialog = null;
    private List<String> atUserIds = new ArrayList<>(); //被@的人ID,发送消息时使用
    private boolean autoRefresh = true;
    public List<Message2> forwardMessages = null;
    private int taskId = -1;
    private int groupRequestId = -1;
    private int detailRequestId = -1;
    private int groupUnreadCount = 0;
    private boolean fromShare = false;
    private boolean isSendPause = false;
    private ChatEventReceiver chatEventReceiver = new ChatEventReceiver();
    private List<GroupAppInfo> appList = new ArrayList<>();
    private boolean allowSoftInput = true;
    /**
     * Loader results are dropped once the activity is finishing. Both outcomes cancel any queued
     * message 5 and, if the pull-to-refresh spinner is active, queue message 6 after 300 ms rather
     * than stopping it at once.
     */
    private MessageListLoader.LoadCallback messageLoadCallback = new MessageListLoader.LoadCallback() {
        @Override
        public void onLoaded(List<Message2> messages, String cursorId, boolean hasMore, String extra, boolean reachedEnd) {
            if (!isFinishing()) {
                uiHandler.removeMessages(5);
                if (refreshLayout.isRefreshing()) {
                    uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
                // Reaching the end always reports "more" as true. Otherwise the loader's hasMore
                // flag is passed through unchanged.
                boolean more = reachedEnd ? true : hasMore;
                chatAdapter.onMessagesLoaded(messages, cursorId, more, reachedEnd);
            }
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            if (!isFinishing()) {
                uiHandler.removeMessages(5);
                if (refreshLayout.isRefreshing()) {
                    uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
                // Loading state is reset before the toast and the adapter callback. An empty or
                // null error text shows no toast.
                resetLoadingState();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showMessage(ChatActivity.this, errorMsg);
                }
                chatAdapter.onLoadFailed();
            }
        }
    };
    /**
     * The fixed Locale.US keeps the digits and separators in this pattern the same whatever the
     * device language is.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private int currentState = -1;

    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // The voice/text switch first closes any open menu popup, the keyboard and the
                // input panel. Only then does it change mode.
                case com.hqy.yzj.R.id.chat_bottom_btn_mode: { //模式切换（语音 -- 文字）
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    }
                    KeyboardUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
                    if (inputPanel.isPanelShown()) {
                        inputPanel.hide();
                    }
                    // Only state 2 toggles back to 0. Any other state, including the initial -1,
                    // goes to 2.
                    if (2 == currentState) {
                        setInputMode(0);
                    } else {
                        setInputMode(2);
                    }
                    break;
                }
                case com.hqy.yzj.R.id.chat_bottom_btn_keyboard: {
                    Object tag = v.getTag();
                    // An untagged keyboard button counts as "shown", so it switches to mode 0.
                    // Only a tag of false selects mode 1.
                    boolean isShow = tag != null ? (Boolean) tag : true;
                    if (!isShow) {
                        setInputMode(1);
                    } else {
                        setInputMode(0);
                    }
                    break;
                }
                case com.hqy.yzj.R.id.chat_bottom_btn_face: { //表情
                    refreshAdapter();
                    // A second tap while emotions are shown resets the panel to the function page,
                    // hides it and returns to mode 0. The next open then starts from the function
                    // page.
                    if (inputPanel.isEmotionPanelShown()) {
                        inputPanel.showFunctionPanel();
                        inputPanel.hide();
                        setInputMode(0);
                    } else {
                        KeyboardUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
                        inputPanel.show(1);
                        TrackUtils.reportWithLabel("msg_send", "发表情");
                    }
                    break;
                }
                case com.hqy.yzj.R.id.chat_bottom_btn_send: { //发送
                    sendMsg();
                    break;
                }
                case com.hqy.yzj.R.id.chat_bottom_btn_more: {//更多（添加）
                    refreshAdapter();
                    KeyboardUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
                    TrackUtils.reportSimple("session_more");
                    // There are three cases. An open emotion page switches to the function page.
                    // An open function page is closed. A closed panel is opened.
                    if (inputPanel.isEmotionPanelShown()) {
                        inputPanel.showFunctionPanel();
                    } else if (inputPanel.isPanelShown()) {
                        inputPanel.hide();
                    } else {
                        checkRecentScreenshot();
                        inputPanel.show();
                        // The app list is refreshed only when the chat is not with this one fixed
                        // user id, and only when there is no group or the group type is 1 or 2.
                        if (!TextUtils.equals(userId, "XT-0060b6fb-b5e9-4764-a36d-e3be66276586")
                                && (group == null || group.groupType == 1 || group.groupType == 2)) {
                            AppListManager.refreshAppList(false);
                        }
                    }
                    break;
                }
                case com.hqy.yzj.R.id.delete_msg: { //批量删除
                    TrackUtils.reportSimple("msg_more_delete");
                    TrackUtils.reportSimple("more_merge_delete");
                    DialogUtils.showDialogWithOptions(ChatActivity.this, null,
                            getString(com.hqy.yzj.R.string.ext_499), getString(com.hqy.yzj.R.string.cancel),
                            new CommonDialog.DialogClickListener() {

                                @Override
                                public void onButtonClick(View v) {

                                }
                            }, getString(com.hqy.yzj.R.string.sure), new CommonDialog.DialogClickListener() {
                                @Override
                                public void onButtonClick(View v) {
                                    chatAdapter.removeMessages(chatAdapter.getSelectedMessages());
                                    chatPresenter.deleteMessages(chatAdapter.getSelectedMessages(), groupId, ChatActivity.this, publicId);
                                }
                            }, false, false);
                    break;
                }
                case com.hqy.yzj.R.id.collection_msg: { //收藏
                    TrackUtils.reportSimple("msg_more_collect");
                    // The selection is copied into a new list at click time. The dialog callback
                    // then works on that copy even if the adapter's selection changes while the
                    // dialog is open.
                    if (null != chatAdapter && null != chatAdapter.getSelectedForCollect()) {
                        // If any selected merged message cannot be collected, the user is asked to
                        // confirm first. Otherwise the list is collected directly.
                        final boolean hasUnableMsg = chatAdapter.hasUncollectableMerge();
                        final List<Message2> collectList = new ArrayList<>();
                        collectList.addAll(chatAdapter.getSelectedForCollect());
                        if (hasUnableMsg) {
                            DialogUtils.showDialog(
                                    ChatActivity.this,
                                    "",
                                    getString(com.hqy.yzj.R.string.part_of_merge_msg_cannot_collection),
                                    CursorUtils.getStringById(com.hqy.yzj.R.string.cancel),
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View v) {
                                        }
                                    }, getString(com.hqy.yzj.R.string.ext_577),
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View v) {

                                            // The confirm button can be pressed after the activity
                                            // has started finishing, so the collect call is
                                            // skipped then.
                                            if (!isFinishing()) {
                                                collectMessages(collectList);
                                            }
                                        }

                                    });
                        } else {
                            collectMessages(collectList);
                        }

                    }
                    break;
                }
                // Merge and forward share one path. Both copy the mergeable selection and warn
                // first when part of it cannot be merged.
                case com.hqy.yzj.R.id.merge_msg:
                case com.hqy.yzj.R.id.forward_msg: {
                    TrackUtils.reportSimple("msg_more_forward");
                    TrackUtils.reportSimple("more_merge_forward");
                    final List<Message2> mergeList = new ArrayList<>();

                    if (null != chatAdapter && null != chatAdapter.getSelectedForMerge()) {

                        final boolean hasUnableMsg = chatAdapter.hasUnmergeableMerge();
                        mergeList.addAll(chatAdapter.getSelectedForMerge());
                        if (hasUnableMsg) {
                            DialogUtils.showDialog(
                                    ChatActivity.this,
                                    "",
                                    getString(com.hqy.yzj.R.string.part_of_merge_msg_cannot_merge),
                                    CursorUtils.getStringById(com.hqy.yzj.R.string.cancel),
                                    new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View v) {
                                            TrackUtils.reportWithLabel("merge_forward_warn", "取消");
                                        }
                                    }, getString(com.hqy.yzj.R.string.ext_498), new CommonDialog.DialogClickListener() {

                                        @Override
                                        public void onButtonClick(View v) {
                                            // The same finishing check applies as for collect,
                                            // since the dialog can outlive the screen.
                                            if (!isFinishing()) {
                                                mergeMessages(mergeList);
                                            }
                                        }

                                    }
                            );
                        } else {
                            mergeMessages(mergeList);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private long recordTicks = 0L;
    private boolean canRecord = true;
    private Timer timer = null;
    private TimerTask recordTask = null;
    private AtomicBoolean recording = new AtomicBoolean(false);
    private boolean recordCanceled = false;
    private int recordState = -1;
    private String voiceFilePath = null;
    private AtomicBoolean isCancelVoice = new AtomicBoolean(false);
    private Map<String, MenuPopup> menuPopups = new HashMap<>();
    private String lastInputText = "";
    private int pageIndex = 1;
    private Handler uiHandler = null;
    private boolean keyboardShown = false;

    // 触摸消息列表：收起键盘和面板，并按滑动方向切换未读提示
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        // lastY is set by DOWN and again by the first MOVE, so every later MOVE is measured from
        // where the drag first moved.
        float lastY;
        // The slide-down threshold is 15 dp converted to pixels for the current screen.
        private final int touchSlop = DisplayUtils.dip2px(MelvenixApplication.getContext(), 15.0F);
        boolean firstMove = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While a menu popup is open, a touch only closes it. Returning true consumes the
            // event so the list neither scrolls nor clicks.
            boolean handled = true;
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
            } else {
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = y;
                    firstMove = true;
                } else if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (firstMove) {
                            lastY = y;
                        }
                        firstMove = false;
                        // A downward drag beyond the threshold slides the unread tip down. Any
                        // upward movement at all slides it up.
                        if (y - lastY > touchSlop && groupUnreadTip != null) {
                            groupUnreadTip.slideDown(true);
                        } else if (y - lastY < 0.0F && groupUnreadTip != null) {
                            groupUnreadTip.slideUp(true);
                        }
                    }
                } else {
                    // On UP or CANCEL the drag state is cleared. A visible unread tip is scheduled
                    // to hide after 10 000 ms.
                    lastY = 0.0F;
                    firstMove = true;
                    if (groupUnreadTip != null && groupUnreadTip.isShowing()
                            && unreadTipHideRunnable != null) {
                        uiHandler.postDelayed(unreadTipHideRunnable, 10000L);
                    }
                }
                // Every touch that reaches this point, moves included, closes the keyboard and
                // panel. An empty input also restores the input bar.
                KeyboardUtils.hideKeyboard(ChatActivity.this);
                inputPanel.hide();
                if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                    restoreInputBar();
                }
                // Returning false lets the list handle the same event as usual.
                handled = false;
            }
            return handled;
        }
    };

    /**
     * Tags on menu views must be MenuItem instances. Any type other than "menu" closes an open
     * submenu before acting.
     */
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem menuItem = (MenuItem) v.getTag();

            if (!"menu".equals(menuItem.getType())) {
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
            }

            if ("menu".equals(menuItem.getType())) {
                MenuPopup item = menuPopups.get(menuItem.getId());
                if (item != null) {
                    // Tapping the menu whose submenu is already showing closes it. Tapping a
                    // different menu closes the old submenu and shows the new one.
                    if (popupMenu != null && popupMenu == item && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    } else {
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                        popupMenu = item;
                        // This centres the popup under the button and clamps it to the button's
                        // left edge. For example, a 300 px button with a 200 px popup gives 150 -
                        // 100 = 50. A 200 px button with a 300 px popup gives -50, which is
                        // clamped to 0.
                        int x = v.getWidth() / 2 - popupMenu.getMeasuredWidth() / 2;
                        if (x < 0)
                            x = 0;
                        // popup的默认位置
                        popupMenu.showAsDropDown(v, x, 5);
                        // The outside-touch flag is changed after showing, so update() is needed
                        // to apply it to the visible popup.
                        popupMenu.setOutsideTouchable(false);
                        popupMenu.update();
                    }
                }
            } else if ("app".equals(menuItem.getType())) {// 应用
                openAppLink(menuItem);
            } else if ("view".equals(menuItem.getType())) { // 纯展示
                openMenuUrl(menuItem, null, 0, group);
                String uid = userId;
                // Without a userId the person detail id is used. When neither exists, an empty id
                // is passed.
                if (TextUtils.isEmpty(userId)) {
                    uid = personDetail != null ? personDetail.id : "";
                }
                ChatLauncher.markSessionRead(uid, menuItem.getId());
            } else if ("click".equals(menuItem.getType())) {
                // Nothing is sent while the app popup menu is showing.
                if (appPopupMenu != null && appPopupMenu.isShowing()) {
                    return;
                }
                showToolPopup();
                SendMessageItem message = new SendMessageItem();
                message.groupId = groupId;
                message.toUserId = userId;
                message.msgType = 9;
                message.content = menuItem.getName();
                // The param carries the menu key and the current client time, formatted by
                // DateFormatUtils.
                message.param = String.format("{'eventKey':'menu','eventData':{'menuItem':'%s','clientTime':'%s'}}", menuItem.getKey(), DateFormatUtils.getFormatter().format(
                        new Date()));
                appendMessage(message);
            }
        }
    };

    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Removing before sending leaves at most one message 3 in the queue however fast
            // images are tapped.
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
            // The view tag must be a String holding a file path.
            String path = (String) v.getTag();
            final Uri photoUri = Uri.fromFile(new File(path));
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUriFile(photoUri, false);
                }
            }, 200L);
        }
    };

    /**
     * Soft references can be cleared under memory pressure, so a stored entry may give null from
     * get().
     */
    private Map<String, SoftReference<Object>> cacheMap = new HashMap<>();

    private String mFeatureName = "";

    private String mDetailAddress = "";

    private double mLat = 0.0d;

    private double mLon = 0.0d;

    private BottomIconListDialog.IconSelectedListener pickerListener = new BottomIconListDialog.IconSelectedListener() {
        @Override
        public void onIconSelected(int pos, int resId) {
            switch (resId) {
                case com.hqy.yzj.R.string.chat_type_location_txt:
                    // Each explanation dialog is shown only once. Its preference is cleared as
                    // soon as the dialog is shown, whichever button is then pressed, and later
                    // taps go straight to the action.
                    if (AppPrefs.AppSettings.isShowChatLocationDlg()) {
                        chatBroadcastHelper.showLocationDialog(
                                ChatActivity.this,
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        openLocationSelect();
                                    }
                                }
                        );
                        AppPrefs.AppSettings.hideChatLocationDlg();
                    } else {
                        openLocationSelect();
                    }
                    break;
                case com.hqy.yzj.R.string.chat_type_signout_txt:
                    if (AppPrefs.AppSettings.isShowChatSignoutDlg()) {
                        chatBroadcastHelper.showSignOutDialog(
                                ChatActivity.this,
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        pickLocation(null);
                                    }
                                }
                        );
                        AppPrefs.AppSettings.hideChatSignoutDlg();
                    } else {
                        pickLocation(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AtomicBoolean isLocating = new AtomicBoolean(false);

    private AudioManager mAudioManager = null;

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close broadcast only finishes this screen when its groupId matches the open
            // group. With no group loaded, the broadcast is ignored.
            if (intent.getAction().equals("com.dornemex.xt.chatactivity_close")) {
                String closeGroupId = intent.getExtras().getString("groupId");

                if (group != null && group.groupId.equals(closeGroupId)) {
                    finish();
                }
            } else if (intent.getAction().equals("light_app_share_chat")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                if (networkFailedView != null) {
                    // Losing the network shows the offline bar and also closes any announcement.
                    if (NetworkStateReceiver.isNetworkAvailable()) {
                        networkFailedView.setVisibility(View.GONE);
                    } else {
                        networkFailedView.setVisibility(View.VISIBLE);
                        dismissAnnouncement();
                    }
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                Logger.info("ChatActivity", "[ACTION_NETWORK_CONNECTED]网络连接成功");
                if (networkFailedView != null && networkFailedView.getVisibility() != View.GONE) {
                    networkFailedView.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("light_app_share")) {
                // Both share broadcasts finish the screen unconditionally. The isFinishing check
                // avoids a second finish call.
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    private boolean atMention = false;

    private int cursorPosition = 0;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.debug("ChatActivity", s.toString());
            cursorPosition = start;
            // A single inserted character that is "@" counts as a typed mention trigger. Pasted
            // text that contains "@" does not.
            if (count == 1 && s.toString().substring(start).startsWith("@")) {
                TrackUtils.reportWithLabel("msg_at", "input");
                onResumeRefresh();
            }
            // The mention flag lasts for exactly one text change.
            if (atMention) {
                atMention = false;
            }
            // 发送按钮和更多按钮状态切换
            if (s.length() > 0) {
                btnSend.setVisibility(View.VISIBLE);
                badgeButton.setVisibility(View.GONE);
                setRefreshing(false);
            } else {
                btnSend.setVisibility(View.GONE);
                badgeButton.setVisibility(View.VISIBLE);
                setRefreshing(true);
                atUserIds.clear();
            }
        }
    };

    private boolean draftRestored = false;
    private boolean isScrolling = false;

    // 点击标题：打开单聊对象的个人详情
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String personUid = null;
            // For group type 1 a person id exists only when there is exactly one participant.
            // Other types fall back to the person detail. An empty id or the current user opens
            // nothing.
            if (group != null && group.groupType == 1) {
                if (group.paticipantIds != null && group.paticipantIds.size() == 1) {
                    personUid = group.paticipantIds.get(0);
                }
            } else if (personDetail != null) {
                personUid = personDetail.id;
            }
            if (!TextUtils.isEmpty(personUid) && !CurrentUser.get().isCurrentMe(personUid)) {
                ActivityUtils.openPersonDetail(ChatActivity.this, personUid);
            }
        }
    };
}
