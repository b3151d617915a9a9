/*
 * Runs one conversation screen for a group chat, a one-to-one chat or a public account: the
 * message list, the text, voice and panel inputs, multi-select actions, announcements and banners.
 * onCreate registers a broadcast receiver, reads ids from the intent extras or its data URI in
 * parseArguments and builds the bottom views in initView. loadChatData2 then resolves the person
 * and group on an io thread and calls initChatViews on the main thread. initChatViews creates the
 * adapter, presenter and MessageListLoader before loadChatData reads cached messages and asks the
 * loader for newer pages. Outgoing content of every kind becomes a SendMessageItem passed to
 * appendMessage, and sendMessageItem lists it and hands it to the shared MessageSender. Send
 * results return as bus events to ChatEventReceiver, while uiHandler runs delayed UI work by
 * integer code and request codes tie each started screen to a case in onActivityResult.
 */
package com.galvonex.im.chat.ui;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.common.AppPaths;
import com.dornemex.eas.eclite.media.PhotoHolder.BaseModel;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.message.DeleteMessageRequest;
import com.dornemex.eas.eclite.message.DeleteMessageResponse;
import com.dornemex.eas.eclite.message.DeleteNoTraceMessageRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.SendMessageResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.dialog.ToastDisplay;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.ChatDirectoryDetailActivity;
import com.dornemex.eas.eclite.ui.ChatFilesActivity;
import com.dornemex.eas.eclite.ui.DialogShareSuccessActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.image.util.ImageUtils;
import com.dornemex.eas.eclite.ui.util.CacheMigrator;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.widget.AppPopupWindow;
import com.dornemex.eas.eclite.ui.widget.MenuPopupWindow;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.store.prefs.ClientConfig;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.galvonex.audio.RecordResultListener;
import com.galvonex.audio.VoiceTranslator;
import com.galvonex.camera.CameraLauncher;
import com.galvonex.checkin.domain.KDLocation;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.galvonex.checkin.selectlocation.ChatSelectLocationActivity;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.domain.LocalFile;
import com.galvonex.domain.PersonInfo;
import com.galvonex.im.chat.adapter.ChatItemDecoration;
import com.galvonex.im.chat.adapter.MessageAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.galvonex.im.chat.entity.FileMessageWrapper;
import com.galvonex.im.chat.entity.MessageDirectionHelper;
import com.galvonex.im.chat.entity.ShareMsg;
import com.galvonex.im.chat.entity.SystemMsg;
import com.galvonex.im.chat.entity.WithdrawInfo;
import com.galvonex.im.chat.info.AppGroupInfo;
import com.galvonex.im.chat.info.ChatEmptyStub;
import com.galvonex.im.chat.info.ChatExtraStub;
import com.galvonex.im.chat.info.ChatParams;
import com.galvonex.im.chat.info.ChatSessionStub;
import com.galvonex.im.chat.info.ExtendUpdateHolder;
import com.galvonex.im.chat.info.MessageHolder;
import com.galvonex.im.chat.loader.ChatTypeDialogs;
import com.galvonex.im.chat.message.ChatMessageFactory;
import com.galvonex.im.chat.view.ChatBannerView;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.im.group.store.GroupRefreshEvent;
import com.galvonex.im.message.FavoriteHelper;
import com.galvonex.im.message.MessageListLoader;
import com.galvonex.im.message.MessageManager;
import com.galvonex.im.message.MessageSendCallback;
import com.galvonex.im.message.MessageSender;
import com.galvonex.im.message.MessageSenderFactory;
import com.galvonex.meeting.audio.control.AgoraManager;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.meeting.video.live.RoomController;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.melvenix.android.network.RequestManager;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.projection.ProjectionNotifications;
import com.galvonex.pubacc.EasFlag;
import com.galvonex.pubacc.request.PublicAccountUnreadRequest;
import com.galvonex.request.AddWorkRequest;
import com.galvonex.request.GetPubTokenNewRequest;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.activity.KdFileMainActivity;
import com.galvonex.ui.activity.SelectLocationActivityV2;
import com.galvonex.ui.activity.announcement.AnnouncementExtra;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.activity.app.HybridAppActivity;
import com.galvonex.ui.presenter.ContactCallPresenter;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.update.UpdateDialogHandler;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.DeviceInfo2;
import com.galvonex.utils.Logger;
import com.galvonex.utils.PermissionHelper;
import com.galvonex.utils.RxUtils;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dailog.BottomIconListDialog;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.domain.ReplyParam;
import com.melvenix.android.emoji.UserWrapper;
import com.melvenix.android.event.FetchMsgFailedEvent;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.model.ConnectionState;
import com.melvenix.android.model.ContactList;
import com.melvenix.android.model.ContentHolder;
import com.melvenix.android.model.DomainHolder;
import com.melvenix.android.model.EntityHolder;
import com.melvenix.android.model.JoinToForwardEvent;
import com.melvenix.android.model.MsgUnreadChangedEvent;
import com.melvenix.android.model.UnhandledSchemeEvent;
import com.melvenix.android.model.UriHolder;
import com.melvenix.android.event.WorkStatusChangedEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.presenter.ChatPresenter;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.view2.AnnouncementBanner;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.ui.view.BannerClickListener;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.ExpressionPanel;
import com.melvenix.android.ui.view2.GroupUnreadTip;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.LoadingHeader;
import com.melvenix.android.ui.view2.MentionPopup;
import com.melvenix.android.ui.view2.MessageActionListener;
import com.melvenix.android.ui.view2.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ChatLauncher;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.DeviceUtils;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.FileModels;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.melvenix.android.util.WatermarkHelper;
import com.squareup.otto.Subscribe;
import com.welrirex.imagechoose.util.FilePathResolver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {

    /**
     * Rebuilt by setupPanelMenu and by showTracelessPanel. Each rebuild creates a new
     * EmotionFunctionPanel bound to messageInput and the chat layout, so its delete, send and item
     * listeners are set again right after each construction; onDestroy recycles whichever panel is
     * current at that point.
     */
    private EmotionFunctionPanel inputPanel;
    private View networkFailedView;
    private EditText messageInput;
    private WaterMarkRelativeLayout rootLayout;
    private ArrayList<Object> extraDataList;
    private BottomIconListDialog extraMenuDialog;
    private List<Message2> messageCache;
    private ChatBannerView bannerView;
    /**
     * Starts false. setupPanelMenu calls hideSoftInput on the new panel only while it is false and
     * then sets it true, so later rebuilds of the panel, such as after the app list arrives, leave
     * the keyboard as it is.
     */
    private boolean isEditMode;
    private String draftContent;
    private String tempGroupId;
    private String scrollToMsgId;
    private String lastReadMsgId;
    private boolean fromCustomerService = false;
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
    private FrameLayout deleteLayout;
    private FrameLayout forwardLayout;
    private FrameLayout collectionLayout;
    private View bottomDivider;
    private Button btnSend;
    private View goToTagView;
    private TextView recordCountView;
    private GroupUnreadTip groupUnreadTip;
    private Runnable unreadTipHideRunnable;
    private StringBuilder strBuilder;
    private VoiceTranslator voiceRecorder;
    private RecordResultListener voiceCallback;
    private MessageAdapter chatAdapter;
    private MenuPopupWindow popupMenu;
    private AppPopupWindow appPopupMenu;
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
    private boolean groupStatusChanged = false;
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
    /**
     * True while the message list is in multi-select mode. toggleMultiSelect flips it and passes
     * it to the adapter; handleBackKey and showTagLayout read it so that back or a tag first
     * leaves that mode.
     */
    private boolean isSessionReady = false;
    private String pendingMentionId = null;
    private SendMessageItem forwardMessage = null;
    private boolean fromExternal = false;
    /**
     * Set just before SelectReplyContactActivity opens with request 100 and cleared as soon as
     * that request returns, whatever its result code.
     */
    private boolean atSelectorOpen = false;
    /**
     * When true, mergeMessages forwards the chosen messages one by one through
     * IntentHelper.forwardMessages instead of as one merged record and then clears it;
     * toggleMultiSelect also clears it when multi-select ends without a forward.
     */
    private boolean forwardPending = false;
    private int unreadCount = 0;
    private PollTimer pollTimer = null;
    private int scrollPosition = -1;
    private MentionPopup tipDialog = null;
    private List<String> atUserIds = new ArrayList<>(); //被@的人ID,发送消息时使用
    /**
     * Starts true and is cleared by the first initMessageList call, which makes that method's
     * unread tip, jump and pending-share work run once. isCanSendMessage returns it, and
     * replyToMessage opens the keyboard only while it is still true.
     */
    private boolean autoRefresh = true;
    public List<Message2> forwardMessages = null;
    /**
     * Cancelled in onDestroy only when it differs from -1, the value meaning no task was started.
     */
    private int taskId = -1;
    private int groupRequestId = -1;
    /**
     * Id of the background request started by loadExtGroupMembers; onDestroy cancels it together
     * with groupRequestId.
     */
    private int detailRequestId = -1;
    /**
     * Unread count when the chat opened, read from the launch extras. loadChatData lowers values
     * above 1000 to 999 before reading that many cached messages, and initMessageList and
     * showUnreadTip use it to find and announce the first unread message once there are 10 or
     * more.
     */
    private int groupUnreadCount = 0;
    private boolean fromShare = false;
    private boolean isSendPause = false;
    /**
     * Bus subscriber for send results, group changes and similar events. It is registered at the
     * end of initChatViews and unregistered in onDestroy, so it keeps receiving while the activity
     * is paused, unlike the activity itself, which onResume registers and onPause unregisters.
     */
    private ChatEventReceiver chatEventReceiver = new ChatEventReceiver();
    /**
     * Group apps passed to chatPresenter.hasNewGroupApp when setRefreshing decides whether the
     * more button shows a dot.
     */
    private List<GroupAppInfo> appList = new ArrayList<>();
    private boolean allowSoftInput = true;
    /**
     * Receives every page result of messageLoader. Both callbacks drop the delayed message 5, so a
     * load that ends within its 300 ms delay never shows the fetching state, and they post message
     * 6 after 300 ms to hide that state when it already appeared. Both do nothing once the
     * activity is finishing.
     */
    private MessageListLoader.LoadCallback messageLoadCallback = new MessageListLoader.LoadCallback() {
        @Override
        public void onMessagesLoaded(List<Message2> messages, String cursorId, boolean hasMore, String extra, boolean reachedEnd) {
            if (!isFinishing()) {
                uiHandler.removeMessages(5);
                if (titleBar.isFetching()) {
                    uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
                // A page that reached the end is always passed on as having more; for example
                // reachedEnd true with hasMore false gives more true. Otherwise hasMore passes
                // through unchanged.
                boolean more = reachedEnd ? true : hasMore;
                chatAdapter.onMessagesLoaded(messages, cursorId, more, reachedEnd);
            }
        }

        @Override
        public void onLoadError(String errorMsg) {
            if (!isFinishing()) {
                uiHandler.removeMessages(5);
                if (titleBar.isFetching()) {
                    uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
                // Drops a queued REFRESH_LOADING before the adapter is told the load failed, so
                // the header is not switched back to loading after the failure.
                resetLoadingState();
                // A toast appears only when the loader supplied a message; an empty one fails
                // silently apart from the adapter's own state.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShortToast(ChatActivity.this, errorMsg);
                }
                chatAdapter.onLoadFailed();
            }
        }
    };
    /**
     * Used by sendMessageItem to stamp a new local message with the adapter's next send time;
     * Locale.US keeps digits and separators ASCII whatever the device language.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Mirrors the last state applied by setInputState, -1 before any. The mode button goes from
     * state 2, the menu bar, to text state 0 and from any other state to 2, and applyBannedState
     * reads it to decide whether to close the keyboard afterwards.
     */
    private int currentState = -1;

    /**
     * One click handler for the bottom input buttons and for the delete, merge, forward and
     * collect buttons of the multi-select bar; it branches on the clicked view's id, and ids with
     * no case do nothing.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case com.hqy.yzj.R.id.chat_bottom_btn_mode: { //模式切换（语音 -- 文字）
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    }
                    ActivityUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
                    if (inputPanel.isPanelShown()) {
                        inputPanel.hide();
                    }
                    // Example: with the menu bar showing (state 2) a tap goes to text state 0;
                    // from text state 0, voice state 1 or the unfocused text state 3 it goes to
                    // the menu bar.
                    if (2 == currentState) {
                        setInputMode(0);
                    } else {
                        setInputMode(2);
                    }
                    break;
                }
                case com.hqy.yzj.R.id.chat_bottom_btn_keyboard: {
                    // The tag is the Boolean that setInputState stores: false in text states 0 and
                    // 3, true in voice state 1. False switches to voice state 1; true, or no tag
                    // yet, switches back to text state 0.
                    Object tag = v.getTag();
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
                    // Works as a toggle: with the emoji page open it returns the panel to its
                    // function page, hides it and goes back to text state 0; otherwise it closes
                    // the keyboard and opens the panel on page 1.
                    if (inputPanel.isEmotionPanelShown()) {
                        inputPanel.showFunctionPanel();
                        inputPanel.hide();
                        setInputMode(0);
                    } else {
                        ActivityUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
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
                    ActivityUtils.hideKeyboard(ChatActivity.this);// 隐藏键盘
                    TrackUtils.reportSimple("session_more");
                    // Three cases: an open emoji page switches the panel to its function page, any
                    // other open page closes the panel, and a closed panel first checks for a
                    // recent screenshot to offer and then opens.
                    if (inputPanel.isEmotionPanelShown()) {
                        inputPanel.showFunctionPanel();
                    } else if (inputPanel.isPanelShown()) {
                        inputPanel.hide();
                    } else {
                        checkRecentScreenshot();
                        inputPanel.show();
                        // The group app list is refreshed only when the user id differs from one
                        // fixed id and the chat has no group or is of group type 1 or 2.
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
                                    // The selection is removed from the adapter first, then the
                                    // presenter is asked to delete it for this group and public
                                    // id.
                                    chatAdapter.removeMessages(chatAdapter.getSelectedMessages());
                                    chatPresenter.deleteChatMessages(chatAdapter.getSelectedMessages(), groupId, ChatActivity.this, publicId);
                                }
                            }, false, false);
                    break;
                }
                case com.hqy.yzj.R.id.collection_msg: { //收藏
                    TrackUtils.reportSimple("msg_more_collect");
                    // The selection is copied into collectList before any dialog opens, so the
                    // confirm button later collects the list seen at the moment of the tap.
                    if (null != chatAdapter && null != chatAdapter.getSelectedForCollect()) {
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

                                            // The confirm callback can run after the activity
                                            // began finishing, so collecting is skipped then; the
                                            // merge branch below guards the same way.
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
                // Merge and forward share this path; mergeMessages decides from the list size and
                // forwardPending whether to forward one message, forward each, or forward one
                // merged record.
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

    /**
     * Number of 100 ms ticks counted by onRecordTick during the current recording; stopRecording
     * resets it to 0. For example 35 ticks are 3.5 s.
     */
    private long recordTicks = 0L;
    private boolean canRecord = true;
    /**
     * Daemon timer made afresh by each startVoiceRecord and cancelled, purged and cleared by
     * stopRecording; it or recordTimerTask being non-null is what lets stopRecording act.
     */
    private Timer timer = null;
    private TimerTask recordTask = null;
    private AtomicBoolean recording = new AtomicBoolean(false);
    private boolean recordCanceled = false;
    private int recordState = -1;
    private String voiceFilePath = null;
    /**
     * Set by the hold-to-talk touch listener while the finger is more than 100 dp above the voice
     * button's top edge; updateRecordingDialog then shows the cancel view, and releasing there
     * stops without sending.
     */
    private AtomicBoolean isCancelVoice = new AtomicBoolean(false);
    private Map<String, MenuPopupWindow> menuPopups = new HashMap<>();
    private String lastInputText = "";
    private int pageIndex = 1;
    /**
     * Created first in initView. UiMessageHandler holds the activity weakly and dispatches the
     * integer codes posted across this class, such as 2 and 3 for the quick-send preview, 5 and 6
     * for the fetching state and JUMP_LATEST_MSG for jumps.
     */
    private Handler uiHandler = null;
    private boolean keyboardShown = false;

    // 触摸消息列表：收起键盘和面板，并按滑动方向切换未读提示
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        float lastY;
        // 15 dp converted to pixels, the downward drag needed before the unread tip slides down;
        // at a screen density of 2 that is 30 px.
        private final int touchSlop = com.melvenix.android.util.DensityUtils.dip2px(MelvenixApplication.getContext(), 15.0F);
        boolean firstMove = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
                        // The first MOVE after DOWN resets lastY to its own y, and later moves are
                        // measured from that point. Example: first move at y 100, then y 140 with
                        // a 30 px slop gives 40 > 30 and slides the tip down; any later y below
                        // 100 slides it up.
                        if (firstMove) {
                            lastY = y;
                        }
                        firstMove = false;
                        if (y - lastY > touchSlop && groupUnreadTip != null) {
                            groupUnreadTip.slideDown(true);
                        } else if (y - lastY < 0.0F && groupUnreadTip != null) {
                            groupUnreadTip.slideUp(true);
                        }
                    }
                } else {
                    // On UP or CANCEL the drag state resets, and when the unread tip is showing
                    // its hide runnable is posted to run 10 s later.
                    lastY = 0.0F;
                    firstMove = true;
                    if (groupUnreadTip != null && groupUnreadTip.isShowing()
                            && unreadTipHideRunnable != null) {
                        uiHandler.postDelayed(unreadTipHideRunnable, 10000L);
                    }
                }
                // These run for every event, DOWN included, whenever no popup was dismissed;
                // returning false lets the list still scroll. When a popup was open the event is
                // consumed and only the popup closes.
                ActivityUtils.hideKeyboard(ChatActivity.this);
                inputPanel.hide();
                if (TextUtils.isEmpty(messageInput.getText().toString())) {
                    resetBottomState();
                }
                handled = false;
            }
            return handled;
        }
    };

    /**
     * Handles the bottom menu buttons made by addMenuItems and the entries of their popups. Each
     * view's tag is its MenuItem, and the type picks the action: menu toggles a popup, app opens a
     * link, view opens a light app, click sends an event message.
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
                // popupMenuMap holds a popup only for menu items that have sub-items, so a menu
                // item without one does nothing here.
                MenuPopupWindow item = popupMenuMap.get(menuItem.getId());
                if (item != null) {
                    // Tapping the button whose popup is open closes it; any other open popup is
                    // closed before this one is shown.
                    if (popupMenu != null && popupMenu == item && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    } else {
                        if (popupMenu != null) {
                            popupMenu.dismiss();
                        }
                        popupMenu = item;
                        // Centres the popup under the button and clamps at 0. Example: a 200 px
                        // button and a 300 px popup give 100 - 150 = -50, so x becomes 0.
                        int x = v.getWidth() / 2 - popupMenu.getMeasuredWidth() / 2;
                        if (x < 0)
                            x = 0;
                        // popup的默认位置
                        popupMenu.showAsDropDown(v, x, 5);
                        popupMenu.setOutsideTouchable(false);
                        popupMenu.update();
                    }
                }
            } else if ("app".equals(menuItem.getType())) {// 应用
                openAppLink(menuItem);
            } else if ("view".equals(menuItem.getType())) { // 纯展示
                // After opening, the session is marked read for this item under userId, or
                // personDetail's id when userId is empty, or an empty id when neither exists.
                openLightApp(menuItem, null, 0, group);
                String uid = userId;
                if (TextUtils.isEmpty(userId)) {
                    uid = personDetail != null ? personDetail.id : "";
                }
                ChatLauncher.markSessionRead(uid, menuItem.getId());
            } else if ("click".equals(menuItem.getType())) {
                // Ignored while the app popup is already up; otherwise the popup opens and a type
                // 9 message carrying the item's name as content is sent.
                if (appPopupMenu != null && appPopupMenu.isShowing()) {
                    return;
                }
                showToolPopup();
                SendMessageItem message = new SendMessageItem();
                message.groupId = groupId;
                message.toUserId = userId;
                message.msgType = 9;
                message.content = menuItem.getName();
                // The param carries the item's key and the current client time formatted by
                // DateFormatUtils, as single-quoted JSON-like text built by String.format.
                message.param = String.format("{'eventKey':'menu','eventData':{'menuItem':'%s','clientTime':'%s'}}", menuItem.getKey(), DateFormatUtils.getFormatter().format(
                        new Date()));
                appendMessage(message);
            }
        }
    };

    /**
     * Tap on the quick-send preview; the view's tag is the image path stored when handler message
     * 2 showed the preview.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Any queued hide is dropped before a new one so the preview animates out once;
            // sending follows 200 ms later with isVideo false, so the image is compressed.
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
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

    private Map<String, SoftReference<Object>> cacheMap = new HashMap<>();

    /**
     * mFeatureName, mDetailAddress, mLat and mLon keep the place picked under request 30 until
     * request 31 returns and chatPresenter.checkIn uses them, so they must survive between two
     * activity results.
     */
    private String mFeatureName = "";

    private String mDetailAddress = "";

    private double mLat = 0.0d;

    private double mLon = 0.0d;

    /**
     * Listener of the location dialog built in showExtraMenu; resId is the string resource of the
     * chosen entry.
     */
    private BottomIconListDialog.IconSelectedListener pickerListener = new BottomIconListDialog.IconSelectedListener() {
        @Override
        public void onIconSelected(int pos, int resId) {
            switch (resId) {
                case com.hqy.yzj.R.string.chat_type_location_txt:
                    if (AppSettings.isShowChatLocationDlg()) {
                        // The explanation dialog is shown at most once: the setting is cleared
                        // right after showing, so a later tap goes straight to the picker even
                        // when this dialog was dismissed.
                        chatBroadcastHelper.showLocationDialog(
                                ChatActivity.this,
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        openLocationSelect();
                                    }
                                }
                        );
                        AppSettings.hideChatLocationDlg();
                    } else {
                        openLocationSelect();
                    }
                    break;
                case com.hqy.yzj.R.string.chat_type_signout_txt:
                    if (AppSettings.isShowChatSignoutDlg()) {
                        chatBroadcastHelper.showSignOutDialog(
                                ChatActivity.this,
                                new CommonDialog.DialogClickListener() {
                                    @Override
                                    public void onButtonClick(View v) {
                                        pickLocation(null);
                                    }
                                }
                        );
                        AppSettings.hideChatSignoutDlg();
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

    /**
     * Registered in onCreate for the five actions added there. The close and network broadcasts
     * act only on matching state; the two share actions finish the screen unless it is already
     * finishing.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a broadcast naming this screen's group id closes it; with no group loaded it is
            // ignored.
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
                // Network-state broadcasts show or hide the offline banner, and going offline also
                // closes the announcement popup.
                if (networkFailedView != null) {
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
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    private boolean atMention = false;

    private int cursorPosition = 0;

    /**
     * Watches the input: an inserted @ opens the mention picker, and the text length swaps the
     * send button with the more button.
     */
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
            // A single inserted character that starts with @ records its index in replyCursorPos,
            // which request 100 later uses to splice names in. Example: typing @ after hello gives
            // start 5, so replyCursorPos is 5.
            if (count == 1 && s.toString().substring(start).startsWith("@")) {
                replyCursorPos = start;
                TrackUtils.reportWithLabel("msg_at", "input");
                onResumeRefresh();
            }
            if (atMention) {
                atMention = false;
            }
            // 发送按钮和更多按钮状态切换
            if (s.length() > 0) {
                // Emptying the input also clears atUserIds, so mentions picked for earlier text
                // are dropped; setRefreshing re-checks the more button's dot only when that button
                // becomes visible again.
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
            // A type 1 group uses its participant id only when the list holds exactly one; other
            // chats use personDetail. The current user's own id opens nothing.
            String personUid = null;
            if (group != null && group.groupType == 1) {
                if (group.paticipantIds != null && group.paticipantIds.size() == 1) {
                    personUid = group.paticipantIds.get(0);
                }
            } else if (personDetail != null) {
                personUid = personDetail.id;
            }
            if (!TextUtils.isEmpty(personUid) && !CurrentUser.get().isCurrentMe(personUid)) {
                IntentHelper.openUserInfoNoNotify(ChatActivity.this, personUid);
            }
        }
    };




    /**
     * 群组Id
     */
    /**
     * 个人聊天id
     */
    /**
     * 默认的消息Id
     */
    private String originMsgId;
    /**
     * 群组未读消息总数
     */
    /**
     * 是否自动刷新
     */
    /**
     * 无痕模式下的表情及功能面板
     */

    private int chatType = -1;
    /**
     * Short-lived bottom notice: showBottomTag and showTagLayout make it visible, start its
     * animation and hide it again when the animation ends.
     */
    private RelativeLayout tagBottom;
    /**
     * 跳转到指定消息位置
     */
    private String pendingMsgId;


    /**
     * With a group id it applies the group's state, reads cached messages on an io thread and, on
     * the main thread, fills the adapter and asks the loader for newer pages; without one it only
     * sets up the person title and refreshes. Called once from initChatViews after chatAdapter and
     * messageLoader exist.
     */
    private void loadChatData() {
        if (!StringUtils2.isEmpty(groupId)) {
            applyGroupState(group);
            if (group != null && group.groupType == 2) {
                titleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
                setupAnnouncement();
            }
            io.reactivex.Observable<List<Message2>> listObservable = Observable.create(new ObservableOnSubscribe<List<Message2>>() {
                @Override
                public void subscribe(ObservableEmitter<List<Message2>> emitter) throws Exception {
                    // The cap writes back into the field, so initMessageList later also sees 999.
                    // Example: 1500 unread becomes 999, while exactly 1000 stays 1000.
                    if (groupUnreadCount > 1000) {
                        //未读数超过1000时按999条读取
                        groupUnreadCount = 999;
                    }
                    //在后台线程读取该会话的消息
                    List<Message2> messages = chatAdapter.getMessagesForGroup(groupId, groupUnreadCount);
                    // A null result is replaced by an empty list so the main-thread step always
                    // runs.
                    if (messages != null) {
                        emitter.onNext(messages);
                    } else {
                        emitter.onNext(new ArrayList<Message2>());
                    }
                }
            });
            listObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<Message2>>() {
                        @Override
                        public void accept(List<Message2> list) throws Exception {
                            handleMessages(list);
                        }

                        public void handleMessages(List<Message2> messages) {
                            // The group is marked read before the list is shown, and older message
                            // slices for it are trimmed after.
                            MessageManager.getInstance().markGroupRead(groupId, true);
                            chatAdapter.setMessages(messages);
                            MsgSliceDao.getInstance().trimSlices(groupId);
                            if (group != null && group.isExtGroup()) {
                                IntentHelper.syncMemberNames(group);
                            }
                            loadExtGroupMembers();
                            groupChanged = true;
                            refreshOnResume();
                            String lastMsgId = "";
                            if (chatAdapter.getLastMessage() != null) {
                                lastMsgId = chatAdapter.getLastMessage().msgId;
                            }

                            // With cached messages it fetches those newer than the last one; with
                            // none, lastMsgId stays empty and refreshLatest loads the newest page.
                            if (messages != null && messages.size() != 0) {
                                messageLoader.loadLatestWithFlag(lastMsgId, true);
                            } else {
                                //本地如果没有消息，则加载最新的一页
                                messageLoader.refreshLatest(lastMsgId);
                            }

                            // Message 5 shows the fetching state after 300 ms unless a load
                            // callback removes it first.
                            uiHandler.sendEmptyMessageDelayed(5, 300L);
                        }
                    });
        } else {
            // Person chats that are not public accounts get the person title and the phone button.
            if (personDetail != null && !personDetail.isPublicAccount()) {
                titleBar.setChatTopTitle(personDetail, avatarClickListener);
                setupTopRightButton();

            }
            refreshOnResume();
        }
    }


    /**
     * Sends one picked image through PhotoFilterActivity with its rotation; request 5's result
     * sends the first returned image's thumb path.
     */
    private void openPhotoFilter(Activity activity, String path) {
        ArrayList<ImageUrl> sl = new ArrayList<ImageUrl>();
        int degree = com.melvenix.android.image.BitmapUtils.getRotateDegree(path);
        ImageUrl media = new ImageUrl(path);
        media.setThumbUrl(path);
        media.setRotateDegree(degree);
        sl.add(media);
        Intent intent = new Intent();
        intent.setClass(this, PhotoFilterActivity.class);
        intent.putExtra("sl", sl);
        activity.startActivityForResult(intent, 5);

    }

    /**
     * True when the input bar should be hidden: no group, a group flagged unable to chat, a
     * one-to-one chat with an inactive person outside external groups, or a type 3 or 7 chat whose
     * person has reply 0.
     */
    private boolean isBottomHidden(ChatGroup chatGroup) {
        if (chatGroup != null) {
            if (chatGroup.isUnableChatBottom()) {
                return true;
            }
            if (chatGroup.groupType == 1) {

                // Side effect: for type 1 groups personDetail is replaced by the group's single
                // person, even when the method then returns false; refreshBottom calls this method
                // for that effect alone.
                personDetail = chatGroup.getSinglePerson();
                if (personDetail != null && !isExtGroup() && !personDetail.isAcitived()) {
                    //单对单聊天，非外部群且对方未激活
                    return true;
                }
            } else if (chatGroup.groupType == 3 || chatGroup.groupType == 7) {
                //判断是否允许回复
                if (personDetail != null) {
                    // personDetail is checked first; only without it is the first participant's
                    // reply flag used, and an empty participant list keeps the bar.
                    if (personDetail.reply == 0) {
                        return true;
                    }
                } else if (null != chatGroup.paticipant
                        && !chatGroup.paticipant.isEmpty()
                        && chatGroup.paticipant.get(0).reply == 0) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * True when there is no group, when the group is not flagged unable-bottom, or when its chat
     * is not normal; applyGroupState shows the title bar's right button when this is true and
     * hides it otherwise.
     */
    private boolean isChatUnavailable(ChatGroup chatGroup) {
        return (chatGroup == null || !chatGroup.isUnableChatBottom() || !chatGroup.isChatNormal());
    }

    /**
     * Applies a loaded group to the screen: chat type, bottom bar, right button, phone button for
     * one-to-one chats, external label and banned inputs. Called from loadChatData and from
     * updateGroup's posted runnable; a null group leaves everything as it is.
     */
    private void applyGroupState(ChatGroup chatGroup) {
        if (chatGroup != null) {
            chatType = chatGroup.groupType;
            boolean bottomHidden = isBottomHidden(chatGroup);
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(bottomHidden ? View.GONE : View.VISIBLE);
            if (bottomHidden && chatAdapter != null) {
                chatAdapter.clearEmptyView();
            }
            //聊天是否可用，作用于标题栏右边按钮是否可用；
            titleBar.setRightBtnStatus(isChatUnavailable(chatGroup) ? View.VISIBLE : View.INVISIBLE);
            if (chatGroup.groupType == 1) {
                setupTopRightButton();
            }
            // -1 is passed when the chat is not external; only external chats get the label
            // drawable.
            int drawableRes = -1;
            if (isExtGroup()) {
                drawableRes = R.drawable.contact_tip_wai_label;
            }
            titleBar.setTitleLeftDrawable(drawableRes);
            applyBannedState();
        }
    }


    /**
     * Only chats with a group id have members to mention; the picker's result comes back as
     * request 100.
     */
    private void selectReplyContact() {
        if (!TextUtils.isEmpty(groupId)) {
            atSelectorOpen = true;
            ActivityUtils.hideKeyboard(this);
            SelectReplyContactActivity.launchForResult(this, groupId, 100);
        }
    }

    /**
     * True when any one id this screen holds is non-empty and equal to the given one. Empty fields
     * are skipped, so an empty gid never matches an empty groupId.
     */
    private boolean isSameChat(String uid, String gid, String pid) {
        if (!TextUtils.isEmpty(groupId) && TextUtils.equals(gid, groupId)) {
            return true;
        }
        if (!TextUtils.isEmpty(userId) && TextUtils.equals(uid, userId)) {
            return true;
        }
        if (!TextUtils.isEmpty(publicId) && TextUtils.equals(pid, publicId)) {
            return true;
        }
        return false;
    }

    /**
     * File-sending chain: sendFilePath, sendUriFile and sendLocalFile pass the path on to
     * sendImagePath, where isVideo becomes the isGif flag. True therefore sends the file
     * uncompressed, as pending Uri and LocalFile items do, while camera results pass false and are
     * compressed.
     */
    private void sendFilePath(String path, boolean isVideo) {
        if (path != null)
            sendUriFile(Uri.fromFile(new File(path)), isVideo);
    }

    private void sendLocalFile(String path, boolean isVideo) {
        sendImagePath(path, isVideo, false);
    }

    private void sendUriFile(Uri uri, boolean isVideo) {
        if (uri != null) {
            sendLocalFile(uri.getPath(), isVideo);
        }
    }

    /**
     * Opens a menu item's android link. Links without ? are routed only when they carry a scheme
     * and are not local, then return. Local links with func camera or gallery start those pickers,
     * and other links become an intent with their query values as extras. If starting that intent
     * throws, a component name built from the link is tried, and if that throws too a dialog
     * offers the item's web url.
     */
    private void openAppLink(MenuItem menu) {
        MenuItem menuItem = menu;
        String url = menuItem.getAndroid();
        String openMenu = menuItem.getName();
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (url != null && !url.contains("?")) {
                if (SchemeRouter.hasUriScheme(url) && !StringUtils2.isLocalUrl(url)) {
                    SchemeRouter.routeUrl(ChatActivity.this, url, null);
                }
                return;
            }
            // parseParams turns the query into a map whose entries become intent extras further
            // down.
            Map<String, String> map = CacheMigrator.parseParams(url);
            if (url != null && url.startsWith("cloudhub://local")) {
                String func = map.get("func");
                if (func != null) {
                    if (func.equals("camera")) {
                        takePhoto();
                        return;
                    } else if (func.equals("gallery")) {
                        // Request 1; its result goes through openPhotoFilter or is sent directly.
                        startActivityForResult(DensityUtils.createPickImageIntent(this), 1);
                        return;
                    }
                }

                return;
            }
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return;
        } catch (Exception e) {
            // 按链接打开失败时，改为按组件名启动
        }
        try {
            if (!StringUtils2.isEmpty(menuItem.getAndroid())) {
                // The package is the text before :// and the class name is the whole link with ://
                // removed.
                String packs = url.split("://")[0];
                String clss = url.replace("://", "");
                intent.setComponent(new ComponentName(packs, clss));
                startActivity(intent);
            }
        } catch (Exception e) {
            com.dornemex.eas.eclite.support.dialog.DialogUtils.showDialog(this, CursorUtils.getStringById(R.string.warm_tips_im),
                    String.format(getString(R.string.ext_488), openMenu),
                    CursorUtils.getStringById(R.string.cancel), null,
                    CursorUtils.getStringById(R.string.sure), new CommonDialog.DialogClickListener() {
                        @Override
                        public void onButtonClick(View v) {
                            CursorUtils.openUrl(ChatActivity.this, menuItem.getUrl());
                        }
                    });
        }
    }


    /**
     * Closes the announcement popup, fills the tag's text and click handler and plays the show
     * animation; the end listener hides the tag, so it stays visible only as long as the animation
     * runs.
     */
    private void showBottomTag(String msg, View.OnClickListener onClickListener) {
        dismissAnnouncement();
        tagBottom.setVisibility(View.VISIBLE);
        TextView textView = (TextView) tagBottom.findViewById(R.id.tv_left);
        textView.setText(msg);
        tagBottom.setOnClickListener(onClickListener);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.chat_bottom_tag_show);
        tagBottom.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagBottom.clearAnimation();
                tagBottom.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * 发送视频消息
     */
    private void sendVideoMessage(String filePath, String thumbPath, long size, int msgLen, Bundle bundle) {
        // Builds a type 8 video message whose filePath list is thumb first, then video; localPath
        // is the thumb so the list can show it before upload.
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.groupId = groupId;
        sendMessageItem.publicId = publicId;
        sendMessageItem.toUserId = userId;
        List<String> list = new ArrayList<>();
        list.add(thumbPath);
        list.add(filePath);
        sendMessageItem.filePath = list;
        sendMessageItem.localPath = thumbPath;
        sendMessageItem.msgType = 8;
        sendMessageItem.isVideo = true;
        sendMessageItem.msgLen = msgLen;
        sendMessageItem.size = String.valueOf(size);
        sendMessageItem.content = getString(R.string.small_video_content);
        // The caller's bundle, such as the compress flag and gallery item from sendGalleryMedia,
        // travels with the item.
        sendMessageItem.getBundle().putAll(bundle);
        try {
            JSONObject jo = new JSONObject();
            jo.put("isEncrypted", false);
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(i, list.get(i));
            }
            jo.put("filePath", array);
            // ext is the text after the last dot, so a video path ending in clip.mp4 gives mp4.
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".")) {
                String[] ext = filePath.split("\\.");
                jo.put("ext", ext[ext.length - 1]);
            }
            jo.put("size", size);
            jo.put("ftype", 3);
            jo.put("isVideo", true);
            sendMessageItem.param = jo.toString();
        } catch (JSONException e) {
        }
        appendMessage(sendMessageItem);
    }

    /**
     * Sends a gallery video, using the system thumbnail when one exists. Without it the video is
     * decoded into a JPEG by compressAndReturnImage, and when that also fails a one-pixel black
     * PNG copied once from raw resources into the thumb folder stands in as the thumb.
     */
    private void sendGalleryMedia(final ru.truba.touchgallery.model.VideoItem videoItem) {
        String thumbFile = ru.truba.touchgallery.util.ThumbnailQuery.getVideoThumbnailPath(this, videoItem.getId());
        if (TextUtils.isEmpty(thumbFile)) {
            compressAndReturnImage(videoItem.getData(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String path) {
                    if (TextUtils.isEmpty(path)) {
                        File thumbDir = getVideoThumbDir();
                        File tmp = new File(thumbDir, "one_px_pure_black.png");
                        if (!tmp.exists()) {
                            InputStream inputStream = getResources().openRawResource(R.raw.one_px_pure_black);
                            try {
                                FileUtils.copyInputStreamToFile(inputStream, tmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        path = tmp.getAbsolutePath();
                    }
                    Date date = new Date(videoItem.getDuration());
                    int time = date.getMinutes() * 60 + date.getSeconds();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_video_need_compress", true);
                    bundle.putSerializable("extra_media_item", videoItem);
                    sendVideoMessage(videoItem.getData(), path, videoItem.getSize(), time, bundle);
                }
            });
        } else {
            Date date = new Date(videoItem.getDuration());
            int time = date.getMinutes() * 60 + date.getSeconds();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoItem);

            sendVideoMessage(videoItem.getData(), thumbFile, videoItem.getSize(), time, bundle);
        }
    }


    /**
     * 更改录音时界面显示
     */
    private void updateRecordingDialog(String title, int time) {
        // Refreshes the recording overlay on each timer tick: the cancel view while isCancelVoice
        // is set, otherwise the countdown and the volume image. time is the second within the
        // current minute.
        int level = voiceRecorder.getRecordVolume();
        findViewById(R.id.record_dialog).setVisibility(View.VISIBLE);
        if (isCancelVoice.get()) {
            findViewById(R.id.recording_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.INVISIBLE);
            if (null == recordCountView)
                recordCountView = (TextView) findViewById(R.id.tv_record_count);
            // The countdown text shows only when the presenter maps this second to a value other
            // than -1.
            if (chatPresenter != null && chatPresenter.getCountFromCode(time) != -1) {
                recordCountView.setVisibility(View.VISIBLE);
                recordCountView.setText(getResources().getString(R.string.record_down_count,
                        chatPresenter.getCountFromCode(time)));
            } else {
                recordCountView.setVisibility(View.INVISIBLE);
            }

            ImageView pic = (ImageView) findViewById(R.id.recording_amp);
            pic.getLayoutParams();

            // Volume levels 1 to 6 each pick one of six images; any other level keeps the previous
            // image.
            switch (level) {
                case 1:
                    pic.setImageResource(R.drawable.message_tip_volume_1);
                    break;
                case 2:
                    pic.setImageResource(R.drawable.message_tip_volume_2);
                    break;
                case 3:
                    pic.setImageResource(R.drawable.message_tip_volume_3);
                    break;
                case 4:
                    pic.setImageResource(R.drawable.message_tip_volume_4);
                    break;
                case 5:
                    pic.setImageResource(R.drawable.message_tip_volume_5);
                    break;
                case 6:
                    pic.setImageResource(R.drawable.message_tip_volume_6);
                    break;
            }
        }
    }

    /**
     * Runs once, on the first ChatSessionStub event, guarded by autoRefresh.
     */
    private void initMessageList() {
        if (autoRefresh) {
            autoRefresh = false;
            // With at least 10 unread and enough loaded messages, the first unread one is counted
            // back from the end. Example: 12 unread among 50 messages picks index 38.
            if (groupUnreadCount >= 10 && chatAdapter != null && chatAdapter.mMessages != null && chatAdapter.mMessages.size() >= groupUnreadCount) {
                pendingMsgId = chatAdapter.mMessages.get(chatAdapter.mMessages.size() - groupUnreadCount).msgId;
            }
            showUnreadTip(groupUnreadCount);
            jumpToMessage(locateMsgId);
            // Pending share items are sent only after the list is set up, so they land after the
            // loaded history.
            sendPendingItems();
        }
    }

    /**
     * Rebuilds the input panel with the three traceless entries and no app entries, with a length
     * limit turned on; the schemeAppClick traceless case calls it before toggleTracelessMode.
     */
    private void showTracelessPanel() {
        LinkedHashMap<Integer, Pair<Integer, String>> panelMap = new LinkedHashMap<>();
        panelMap.put(R.string.multexpression_item_image_traceless,
                new Pair<>(R.drawable.inbox_btn_picture_normal, getString(R.string.multexpression_item_image_traceless)));
        panelMap.put(R.string.multexpression_item_camera_traceless,
                new Pair<>(R.drawable.inbox_btn_traceless_normal, getString(R.string.multexpression_item_camera_traceless)));
        panelMap.put(R.string.multexpression_item_traceless_exit,
                new Pair<>(R.drawable.inbox_btn_traceless_out_normal, getString(R.string.multexpression_item_traceless_exit)));
        // Creating the panel replaces inputPanel, so every listener below belongs to this new
        // panel.
        inputPanel = new EmotionFunctionPanel(this, messageInput, findViewById(R.id.chat_lay), panelMap, null, true);
        inputPanel.setLimitLength(true);

        inputPanel.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's delete key is replayed as a DEL key event on the focused input.
                ActivityUtils.sendKeyCode(KeyEvent.KEYCODE_DEL);
            }
        });

        inputPanel.setPanelSendListener(new EmotionFunctionPanel.PanelSendListener() {
            @Override
            public void onClick(String name, String path, String key) {
                sendEmojiMessage(name, path, key);
            }

            @Override
            public void onClick(Uri uri, String content) {
            }
        });
        inputPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item views carry a holder view in their tag, and that holder's tag is the
                // entry's string resource id, which selects the action.
                final View holder = (View) view.getTag();
                final int index = (Integer) holder.getTag();
                switch (index) {
                    case R.string.multexpression_item_image_traceless:
                        inputPanel.hide();
                        TrackUtils.reportWithLabel("session_panel_item", "\u65e0\u75d5\u56fe\u7247");
                        openFileChooser2();
                        break;
                    case R.string.multexpression_item_camera_traceless:
                        if (!DensityUtils.isExternalStorageMounted()) {
                            ToastUtils.showToast(ChatActivity.this, CursorUtils.getStringById(R.string.toast_57), 1);
                        } else {
                            inputPanel.hide();
                            takePhoto();
                            TrackUtils.reportWithLabel("session_panel_item", "\u65e0\u75d5\u62cd\u7167");
                        }
                        break;
                    case R.string.multexpression_item_traceless_exit:
                        // Exiting restores the normal panel first, then clears the traceless flags
                        // and input limits.
                        setupPanelMenu();
                        clearTracelessMode();
                        TrackUtils.reportWithLabel("session_panel_item", "\u9000\u51fa\u65e0\u75d5\u6d88\u606f");
                        break;
                    default:
                        break;
                }
            }
        });
    }




	private FrameLayout contentFrame;
	private RelativeLayout emoticonBarLayout;

	private LinearLayout msgBottom;
	private LinearLayout bottomPanel2;
	/**
	 * 删除、合并、转发、收藏按钮
	 */
	private FrameLayout mergeLayout;
	/**
	 * 删除、合并、收藏对应的imageview
	 */
	/**
	 * 转发对应的文本
	 */
	private TextView forwardMsgText;
	private Runnable hideToolbarRunnable;
	/**
	 * While true, saveDraft and restoreDraft do nothing.
	 */
	private boolean isCollapsed;
	private TextView tvVoiceSend;
	private boolean isSendingLocked = false; //是否处于加急模式
	/**
	 * Set by replyToMessage to the replied message's sender id and cleared together with
	 * pendingMessage2 by resetInputState.
	 */
	private String pendingFilePath = null;
	/**
	 * Reply item built by replyToMessage; sendMsg fills and sends it instead of a new item, and
	 * hasReplyTarget reports whether one exists.
	 */
	private SendMessageItem pendingMessage2 = null;
	/**
	 * Set by restoreDraft when the saved draft ends with @.
	 */
	private boolean isMentionPending = false;
	/**
	 * isSelectMode, isTraceless and traceless are set together by toggleTracelessMode and
	 * clearTracelessMode.
	 */
	private boolean isSelectMode = false; //是否处于无痕模式

	/**
	 * onResume sets it false; refreshOnResume re-applies the group through updateGroup only while
	 * it is true.
	 */
	private boolean isRecording;
	/**
	 * Collects text chunks delivered by the recorder's onTextReceived; a successful recording
	 * sends the collected text with the voice message.
	 */
	private StringBuilder contentBuilder;
    /**
     * Voice message being recorded: onRecordTick writes its length in seconds, stopRecording sets
     * it to null when the recording is too short, and the recorder's finish callback sends only
     * while it is not null.
     */
    private SendMessageItem pendingMessage = null;
	/**
	 * Result listener created with the recorder in startVoiceRecord and passed to each startRecord
	 * call.
	 */
	private RecordResultListener emojiManager;

	private LinearLayout sendBarLayout;
	private LinearLayout llMode;

	/**
	 * Group apps delivered by showList; setupPanelMenu turns them into panel entries.
	 */
	private List<GroupAppInfo> forwardItems = new ArrayList<>();
	/**
	 * True from a successful startRecord until stopRecording; onRecordTick counts only while it is
	 * set, and onPause cancels a recording when it is.
	 */
	private AtomicBoolean isTimerRunning = new AtomicBoolean(false);
	private ContactCallPresenter mediaPicker;
	/**
	 * Items handed over at launch; sendPendingItems sends and clears them, so each is sent once.
	 */
	private ArrayList<Object> pendingItems;
	private LinearLayout bottomContainer;
	/**
	 * Popup per menu item id, filled by addMenuItems and read by menuItemClickListener.
	 */
	private Map<String, MenuPopupWindow> popupMenuMap = new HashMap<>();
	private String lastMessageId;

	/**
	 * Builds the normal input panel. Group apps become entries keyed by their names, so two apps
	 * with the same name keep only the later one, and a group manager also gets an add entry under
	 * the empty key. The four built-in entries are added only when there are no app entries.
	 */
	private void setupPanelMenu() {
		LinkedHashMap<String, Pair<String, GroupAppInfo>> extraFunc = new LinkedHashMap<>();
		if (forwardItems != null && forwardItems.size() > 0) {
			for (int i = 0; i < forwardItems.size(); i++) {
				extraFunc.put(forwardItems.get(i).getAppName(), new Pair<>(forwardItems.get(i).getIconUrl(), forwardItems.get(i)));
			}
			if (group != null && group.isGroupManagerIsMe()) {
				GroupAppInfo appInfo = new GroupAppInfo();
				appInfo.setIconUrl("inbox_btn_add_normal");
				appInfo.setAppUrl("cloudhub://lightapp?appid=10541");
				appInfo.setAppName(getString(R.string.sessison_func_add_light_app));
				extraFunc.put("", new Pair<String, GroupAppInfo>("inbox_btn_add_normal",appInfo));
			}
		}

		LinkedHashMap<Integer, Pair<Integer, String>> sysFunc = new LinkedHashMap<>();
		if (extraFunc == null || extraFunc.size() <= 0) {
			sysFunc.put(R.string.multexpression_item_image, new Pair<Integer, String>(R.drawable.inbox_btn_picture_normal, getString(R.string.multexpression_item_image)));
			sysFunc.put(R.string.multexpression_item_camera, new Pair<Integer, String>(R.drawable.inbox_btn_camera_normal, getString(R.string.multexpression_item_camera)));
			sysFunc.put(R.string.multexpression_item_video, new Pair<Integer, String>(R.drawable.selector_inbox_btn_video, getString(R.string.multexpression_item_video)));
			sysFunc.put(R.string.multexpression_item_yunpan, new Pair<Integer, String>(R.drawable.inbox_btn_document_yunpan, getString(R.string.multexpression_item_yunpan)));
		}

		inputPanel = new EmotionFunctionPanel(this, messageInput, findViewById(R.id.chat_lay), sysFunc, extraFunc, false);
		// The first build also hides the soft input; see isEditMode.
		if (!isEditMode) {
			inputPanel.hideSoftInput();
			isEditMode = true;
		}
		inputPanel.setLimitLength(false);
		inputPanel.setExtraClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.sendKeyCode(KeyEvent.KEYCODE_DEL);
			}
		});

		inputPanel.setPanelSendListener(new EmotionFunctionPanel.PanelSendListener() {
			@Override
			public void onClick(Uri uri, String uuid) {
			}

			@Override
			public void onClick(String expressName, String expressUrl,
								String packageID) {
				sendEmojiMessage(expressName, expressUrl, packageID);
			}
		});

		inputPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// 条目视图的tag是一个视图，其tag为功能对应的字符串资源id
				switch ((Integer) ((View) view.getTag()).getTag()) {
					case R.string.multexpression_item_image:
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u56fe\u7247");

						openFileChooser2();
						break;
					case R.string.multexpression_item_camera:
						if (!DensityUtils.isExternalStorageMounted()) {
							ToastUtils
									.showToast(
											ChatActivity.this,
											CursorUtils
													.getStringById(R.string.toast_57),
											1);
							break;
						}
						inputPanel.hide();
						takePhoto();
						TrackUtils.reportWithLabel("session_panel_item", "\u62cd\u7167");

						break;
					case R.string.multexpression_item_video: {
						// Video needs camera and microphone; without them the permission request
						// uses PERMISSION_CAMERA_VIDEO_REQ_CODE, and onRequestPermissionsResult
						// starts the capture once both are granted.
						if (!PermissionUtils.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO)) {
							PermissionUtils.requestPermissions(ChatActivity.this, PERMISSION_CAMERA_VIDEO_REQ_CODE,
									Manifest.permission.CAMERA,
									Manifest.permission.RECORD_AUDIO);
							break;
						}
						TrackUtils.reportWithLabel("session_panel_item", "\u89c6\u9891");

						CameraLauncher.takeVideoNoPath(ChatActivity.this, TAKE_VIDEO_REQUEST);
						break;
					}
					// The file and cloud disk entries both go through openFileChooser, which picks
					// the target by team setting.
					case R.string.multexpression_item_file: {
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u6587\u4ef6");

						openFileChooser();
						break;
					}
					case R.string.multexpression_item_yunpan: {
						inputPanel.hide();
						TrackUtils.reportWithLabel("session_panel_item", "\u6587\u4ef6");

						openFileChooser();
						break;
					}
					default:
						break;
				}
			}
		});

		// Updates the more button's dot for the rebuilt panel.
		setRefreshing(true);
	}

	/**
	 * Looks up the bottom bar and multi-select views, attaches the text watcher and click handlers
	 * and builds the first input panel; setupPanelMenu runs after messageInput is found because
	 * the panel is bound to it.
	 */
	private void initBottomViews() {
		modeButton = (ImageButton) findViewById(R.id.chat_bottom_btn_mode);
		keyboardButton = (ImageButton) findViewById(R.id.chat_bottom_btn_keyboard);
		badgeButton = (ImageButton) findViewById(R.id.chat_bottom_btn_more);
		faceButton = (ImageButton) findViewById(R.id.chat_bottom_btn_face);
		messageInput = (EditText) findViewById(R.id.chat_bottom_edit_input);
		messageInput.addTextChangedListener(mTextWatcher);

		sendBarLayout = (LinearLayout) findViewById(R.id.chat_bottom_ll_send);
		llMode = (LinearLayout) findViewById(R.id.chat_bottom_ll_mode);
		bottomDivider = findViewById(R.id.chat_bottom_divider);
		bottomContainer = (LinearLayout) findViewById(R.id.chat_bottom_ll_mainMenu);
		btnSend = (Button) findViewById(R.id.chat_bottom_btn_send);
		tvVoiceSend = (TextView) findViewById(R.id.chat_bottom_btn_voice_send);

		msgBottom = (LinearLayout) findViewById(R.id.msg_bottom);
		bottomPanel2 = (LinearLayout) findViewById(R.id.msg_more_bottom);
		deleteLayout = (FrameLayout) findViewById(R.id.delete_msg);
		mergeLayout = (FrameLayout) findViewById(R.id.merge_msg);
		forwardLayout = (FrameLayout) findViewById(R.id.forward_msg);
		collectionLayout = (FrameLayout) findViewById(R.id.collection_msg);
		deleteIcon = (ImageView) findViewById(R.id.delete_msg_image_view);
		mergeIcon = (ImageView) findViewById(R.id.merge_msg_image_view);
		collectionIcon = (ImageView) findViewById(R.id.collection_msg_image_view);
		forwardMsgText = (TextView) findViewById(R.id.forward_msg_text_view);

		contentFrame = (FrameLayout) findViewById(R.id.session_function_item_layout);
		tagBottom = (RelativeLayout) findViewById(R.id.tag_bottom);
		replyLayout = (FrameLayout) findViewById(R.id.reply_layout);
		emoticonBarLayout = (RelativeLayout) findViewById(R.id.collection_banner);

		goToTagView = findViewById(R.id.go_to_tag);
		goToTagView.setOnClickListener(toolbarClickListener);
		deleteLayout.setOnClickListener(toolbarClickListener);
		mergeLayout.setOnClickListener(toolbarClickListener);
		forwardLayout.setOnClickListener(toolbarClickListener);
		collectionLayout.setOnClickListener(toolbarClickListener);

		setupPanelMenu();

		inputPanel.setPanelStateListener(new ExpressionPanel.PanelListener() {
			@Override
			public void onKeyboardStateChanged(boolean isShow) {
			}

			@Override
			public void onChange(boolean showExp) {
			}
		});
	}

	/**
	 * 打开选择发送文件的界面
	 */
	private void openFileChooser() {
		TrackUtils.reportSimple("msg_myfile");
		Intent intent;
		// 选择文件，如果云盘权限打开，直接进入云盘
		if (TeamSettings.isYunPanEnabled()) {
			// Cloud disk path: the picker opens for this group with request 4, the same request
			// the local file list uses, so both results are sent by the presenter.
			KdFileMainActivity.startFromGroup(ChatActivity.this,true,false,groupId,4);
		} else {
			intent = new Intent(this, MyFileActivity.class);
			intent.putExtra("selectFileMode", true);
			// True when userId is null, or when it is neither the fixed id nor an external id
			// ending with ServerConfig.extSuffix, since && binds before ||. The extra is then true
			// only when the chat also has no group or a non-external one.
			boolean isNotMe = (userId == null || !userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586") && !userId.endsWith(ServerConfig.extSuffix));
			boolean notExt = false;
			if (isNotMe) notExt = group == null || !group.isExtGroup();
			intent.putExtra("extra_show_secfile", notExt);
			startActivityForResult(intent, 4);
		}

	}

	/**
	 * 清除回复状态
	 */
	private void resetInputState() {
		// Clears the reply target; the hint is kept while traceless so the traceless hint stays.
		pendingFilePath = null;
		pendingMessage2 = null;
		if (!isSelectMode) messageInput.setHint((CharSequence) "");
	}

	/**
	 * 判断当前是否是回复模式
	 *
	 * @return
	 */
	private boolean hasReplyTarget() {
		return pendingMessage2 != null;
	}

	/**
	 * 切换加急模式
	 */
	private void toggleImportantMode() {
		TrackUtils.reportSimple("msg_important");
		// Starting or ending important mode drops any reply target first.
		resetInputState();
		isSendingLocked = !isSendingLocked;
		if (isSendingLocked) {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_important);
			messageInput.setHint(R.string.message_important_tip);
		} else {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
		}
	}

	/**
	 * 清除加急模式
	 */
	private void clearImportantMode() {
		if (isSendingLocked) {
			isSendingLocked = false;
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
		}
	}

	/**
	 * 切换无痕模式
	 */
	private void toggleTracelessMode() {
		TrackUtils.reportSimple("msg_notrace");
		isSendingLocked = false;
		isSelectMode = !isSelectMode;
		// The three traceless flags are kept equal; sendImages reads traceless and sendMsg reads
		// isTraceless.
		isTraceless = traceless = isSelectMode;
		if (isSelectMode) {
			// Traceless uses text state 3, disables the keyboard toggle, dims it to alpha 115 of
			// 255 and limits input to 140 characters.
			setInputMode(3);
			keyboardButton.setEnabled(false);
			keyboardButton.setAlpha(115);
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_traceless);
			messageInput.setHint(R.string.message_traceless_hint);
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		} else {
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
			keyboardButton.setAlpha(255);
			keyboardButton.setEnabled(true);
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10000)});
		}
	}

	/**
	 * 取消无痕模式
	 */
	private void clearTracelessMode() {
		// Acts only while traceless is on; the limit it sets is 100000 characters, while
		// toggleTracelessMode's off branch sets 10000.
		if (isSelectMode) {
			isSelectMode = false;
			isTraceless = traceless = false;
			keyboardButton.setEnabled(true);
			keyboardButton.setAlpha(255);
			messageInput.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
			messageInput.setHint((CharSequence) "");
			messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100000)});
		}
	}

	/**
	 * 设置标题栏按钮
	 */
	private void setupTopRightButton() {
		// Needs personDetail. An inactive person with a name loses the second right button;
		// otherwise a non-empty default phone adds a call button that creates ContactCallPresenter
		// on first tap.
		if (personDetail == null) return;
		if (!personDetail.isAcitived() && !TextUtils.isEmpty(personDetail.name)) {
			titleBar.hideRightBtnTwo();
		} else if (!TextUtils.isEmpty(personDetail.defaultPhone)) {
			titleBar.setRightBtnIconTwo(R.drawable.selector_message_btn_phone);
			titleBar.setTopRightTwoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (personDetail != null) {
						if (mediaPicker == null) {
							mediaPicker = new ContactCallPresenter();
							mediaPicker.setView(ChatActivity.this);
						}
						mediaPicker.callContact(personDetail);
					}
				}
			});
		}
	}

	/**
	 * 添加菜单项
	 */
	private void addMenuItems() {
		// Adds one equally weighted button per public account menu item to bottomContainer; menu
		// items with sub-items also get an indicator icon and a MenuPopupWindow stored under their
		// id.
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams paramsWithWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.get(i);
			View itemView = inflater.inflate(R.layout.xt_menu_item_h, null);
			// The first button hides its divider, so dividers appear only between buttons.
			if (i == 0) {
				itemView.findViewById(R.id.menu_diver).setVisibility(View.GONE);
			}
			View menuBtnLayout = itemView.findViewById(R.id.menuBtnLayout);
			TextView menuBtn = (TextView) itemView.findViewById(R.id.menuBtn);
			menuBtn.setText(item.getName());
			menuBtnLayout.setTag(item);
			menuBtnLayout.setOnClickListener(menuItemClickListener);
			paramsWithWeight.gravity = Gravity.CENTER;
			itemView.setLayoutParams(paramsWithWeight);
			bottomContainer.addView(itemView);
			// Items that are not menus, or menus without sub-items, stop here as plain buttons.
			if (!"menu".equals(item.getType()) || item.getSub().size() == 0) continue;
			Drawable drawable = this.getResources().getDrawable(R.drawable.message_tip_situation);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			menuBtn.setCompoundDrawables(drawable, null, null, null);
			MenuPopupWindow popupWindow = new MenuPopupWindow(this, menuItemClickListener, item.getSub());
			popupMenuMap.put(item.getId(), popupWindow);
		}
	}

	/**
	 * 处理cloudhub://chat分享链接
	 */
	private boolean handleCloudhubChatUri() {
		// Returns true after opening the share success screen when the launch URI is a chat link
		// with a token; the title bar's back button then leaves this screen open.
		if (mUri != null && mUri.toString().startsWith("cloudhub://chat")) {
			if (!TextUtils.isEmpty(SchemeRouter.getUriQueryParam(mUri, "token"))) {
				Intent intent = new Intent();
				intent.setData(mUri);
				intent.setClass(this, DialogShareSuccessActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				return true;
			}
		}
		return false;
	}

	/**
	 * 重新加载数据
	 */
	private void refreshOnResume() {
		// Runs on each resume once initChatViews has finished, and from loadChatData. It resets
		// the public session for this group, records it as the current group until onStop clears
		// it, and refreshes the adapter, unread tip and presenter.
		EcLiteDispatcher.clearPublicSession(groupId);
		UserPrefs.setCurrentGroupId(groupId);
		chatAdapter.refreshItems();
		if (groupUnreadTip != null && groupUnreadTip.isShowing() &&
				groupUnreadTip.isShowing() && hideToolbarRunnable != null) {
			uiHandler.postDelayed(hideToolbarRunnable, 10 * 1000);
		}
		if (groupUnreadTip != null) groupUnreadTip.requestUnreadCount(false);
		if (isRecording) updateGroup(group, false);
		chatPresenter.onResume();
	}

	/**
	 * 发送待发送的内容
	 */
	private void sendPendingItems() {
		// Sends each pending item by type: a Uri is resolved to a path and sent uncompressed, a
		// String as a type 2 text, a KdFile through the presenter and a LocalFile by path; other
		// types are skipped. The list is cleared afterwards so nothing is sent twice.
		if (pendingItems != null && !pendingItems.isEmpty()) {
			for (int i = 0; i < pendingItems.size(); i++) {
				Object pendingItem = pendingItems.get(i);
				if (pendingItem instanceof Uri) {
					sendFilePath(FilePathResolver.getPathFromString(this, pendingItem.toString()), true);
				} else if (pendingItem instanceof String) {
					setInputMode(0);
					SendMessageItem item = new SendMessageItem();
					item.groupId = groupId;
					item.toUserId = userId;
					item.msgType = 2;
					item.content = (String) pendingItem;
					appendMessage(item);
				} else if (pendingItem instanceof KdFile) {
					List<KdFile> files = new ArrayList<>();
					files.add((KdFile) pendingItem);
					chatPresenter.sendFiles(files);
				} else if (pendingItem instanceof LocalFile) {
					sendFilePath(((LocalFile) pendingItem).getPath(), true);
				}
			}
			pendingItems.clear();
		}
	}

	/**
	 * 刷新adapter
	 */
	private void refreshAdapter() {
		// Posts to the UI thread so callers on any thread can ask for a refresh.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatAdapter != null) {
					chatAdapter.refreshView();
				}
			}
		});
	}

	/**
	 * 开始录音
	 */
	@SuppressLint("InlinedApi")
	private void startVoiceRecord() {
		// Stops voice playback first and redraws the list if anything was playing; recording is
		// refused while a voice or live meeting is joined.
		if (VoicePlayer.stopPlayback()) notifyDataSetChanged();
		if (AgoraManager.getInstance().isChannelJoined() || RoomController.getInstance().isJoined()) {
			ToastUtils.showShortToast(this, getString(R.string.can_not_start_record));
			return;
		}
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if (mAudioManager != null) {
			mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}

		// The recorder and its listener are made only when none exists; the finish callback sets
		// voiceRecorder back to null so the next recording gets a new one.
		if (voiceRecorder == null) {
			try {
				voiceRecorder = new VoiceTranslator(ChatActivity.this);
				emojiManager = new RecordResultListener() {

					@Override
					public void onRecordFinished(String fileName, boolean success, long consumed) {
						// Runs after stopRecord. Nothing is sent when stopRecording cleared
						// pendingMessage for a short recording. An empty file name only drops the
						// recorder; otherwise a voice message is built from the file, the
						// collected text when transcription succeeded or empty text when not, and
						// the length and id kept on pendingMessage.
						if (pendingMessage != null) {
							if (TextUtils.isEmpty(fileName)) {
								voiceRecorder = null;
							} else {
								if (consumed > 0) {
									TrackUtils.reportWithLabel("voitransfer_transspeed", String.valueOf(consumed));
								}
								TrackUtils.reportWithLabel("voitransfer_successrate", String.valueOf(success));
								pendingMessage = ChatMessageFactory.buildVoiceMessage(
										AppPaths.msgDir + File.separator + fileName,
										success ? contentBuilder.toString() : "",
										pendingMessage.msgLen,
										pendingMessage.msgId
								);
								if (pendingMessage != null) {
									appendMessage(pendingMessage);
								}
								voiceRecorder = null;
							}
						}
					}

					@Override
					public void onTextReceived(String text) {
						contentBuilder.append(text);
					}

				};

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showShortToast(this, getString(R.string.toast_61));
			}
		}

		// A fresh text buffer and pending message per recording, so ticks and transcription write
		// to this recording only.
		contentBuilder = new StringBuilder();
		pendingMessage = new SendMessageItem();
		recordTimerTask = new TimerTask() {
			@Override
			public void run() {
				tvVoiceSend.post(new Runnable() {
					@Override
					public void run() {
						onRecordTick();
					}
				});
			}
		};
		// Daemon timer: the first tick comes after 100 ms, then one every 100 ms, so 3 s of
		// recording gives about 30 ticks. Each tick is posted to the UI thread through tvVoiceSend.
		timer = new Timer(true);
		timer.schedule(recordTimerTask, 100, 100);

		// A 100 ms vibration marks the start; stopRecording gives another at the end.
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);

		try {
			// Format 4 is used when voice transfer is on, otherwise 3. Only a successful
			// startRecord marks the timer as running and shows the stop text.
			int voiceFormat = TeamSettings.isVoiceTransferOn() ? 4 : 3;
			voiceRecorder.startRecord(voiceFormat, emojiManager, AppPaths.msgDir);
			isTimerRunning.set(true);
			tvVoiceSend.setText(R.string.stop_record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台更新当前群组的缓存
	 */
	private void clearGroupCache() {
		// Calls Cache.updateGroupVdCount for the group on a background request; onDestroy calls it
		// only once data was loaded, since it reads group.groupId.
		RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
			@Override
			public void success(Object o) {
			}

			@Override
			public void fail(Object o, AbsException ae) {
			}

			@Override
			public void run(Object o) throws AbsException {
				Cache.updateGroupVdCount(group.groupId);
			}
		});
	}

	private void showExtNotice() {
		ToastDisplay.showToast(this, getString(R.string.ext_495));
	}

	/**
	 * 保存输入框草稿
	 */
	private void saveDraft() {
		// Stores the input text as this chat's draft keyed by group and public id; called from
		// onPause and, with empty text, when a group ban clears the input.
		if (!isCollapsed) {
			IntentHelper.updateGroupRemark(this, groupId, publicId, messageInput.getText().toString());
		}
	}

	/**
	 * 获取草稿
	 */
	private void restoreDraft() {
		// Puts the stored draft back in the input with the cursor at its end; a draft ending with
		// @ sets isMentionPending, and a non-blank lastMessageId replaces the draft text.
		if (!isCollapsed) {
			String msg = IntentHelper.getDisplayName(this, groupId, publicId);
			if (!TextUtils.isEmpty(msg)) {
				if ("@".equals(msg.substring(msg.length() - 1, msg.length()))) {
					isMentionPending = true;
				}
				messageInput.setText(msg);
				setInputMode(0);
				messageInput.setSelection(messageInput.getText().length());
				ActivityUtils.hideKeyboard(this);
			}
			if (!StringUtils2.isBlank(lastMessageId)) {
				messageInput.setText(lastMessageId);
				setInputMode(0);
				messageInput.setSelection(messageInput.getText().length());
				ActivityUtils.hideKeyboard(this);
			}
		}
	}





    private boolean fromNewMembers;
    /**
     * Event data passed to chatPresenter.sendMenuEvent at the end of initChatViews when the chat
     * was opened from customer service.
     */
    private String customerServiceEventData;

    private DynamicMessage chatBanners;
    private DynamicMessage announcement;
    /**
     * Set true in initChatViews; finish and onDestroy do their result and cleanup work only when
     * it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Starts from group.isHasAnnouncement; refreshUserInfo shows the announcement dialog once
     * while it is set, then clears it.
     */
    private boolean announcementPending;

    private String fromSource = null;
    /**
     * Camera file name of the form nanoTime.jpg, also saved in Cache so request 2 can rebuild the
     * path from there.
     */
    private String cameraFilePath = "";
    private boolean autoSend;
    /**
     * The group's stored input type; initChatViews opens voice state 1 when it is 2 and text state
     * 3 otherwise, and updateGroupInputType writes it back.
     */
    private int inputMode = 1;
    private boolean groupLoaded = false;

    private WaterMarkRelativeLayout waterMarkLayout;
    /**
     * Draft from the launch extras or URI; with auto set, initChatViews puts it in the input and
     * sends it.
     */
    private String draft;
    private AnnouncementBanner announcementBanner;

    /**
     * Opens the mention picker when the group has more than one participant; without a group
     * nothing happens.
     */
    private void onResumeRefresh() {
        if (atMention) {
            atMention = false;
        } else if (group != null) {
            if (group.paticipantIds != null && group.paticipantIds.size() > 1) {
                selectReplyContact();
            }
        }
    }

    /**
     * Reports how the session was opened: group, single or public account chat; other chat types
     * report nothing.
     */
    private void trackSessionOpen() {
        if (group != null) {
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

    /**
     * Copies inputMode onto the in-memory group and saves it in the group cache on a background
     * request, using cache type 3 for public accounts and 0 otherwise. Called from onPause.
     */
    private void updateGroupInputType() {
        if (group != null) {
            group.inputType = inputMode;
        }
        RequestManager.request(null, new RequestManager.RequestCallback<Object>() {

            @Override
            public void success(Object result) {


            }

            @Override
            public void run(Object result) throws AbsException {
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
        // Offers the newest image in the media store as a quick-send preview when its file was
        // modified within the last 60 s, is not the path Cache.getQuickSendImg holds, and is not
        // already in the preview. Returns true only when the preview was scheduled; the cursor is
        // closed before each return.
        Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] strArr = new String[]{"_data", "date_added"};
        Cursor query = null;
        try {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            instance.add(12, -1);
            // Rows come newest first by date_added, so only the first row is read.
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
            if (query.getCount() > 0) {
                query.moveToFirst();
                String string = query
                        .getString(query.getColumnIndexOrThrow(strArr[0]));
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
                    // Example: an image modified 40 s ago is offered, one modified 75 s ago is
                    // not.
                    if (file.exists()
                            && System.currentTimeMillis() - file.lastModified() < 60000) {
                        // Pending show and hide messages are dropped so only this preview shows,
                        // and it hides itself 15 s later through message 3.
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

    /**
     * Request 2; the name uses nanoTime so each capture gets a new temp file.
     */
    private void takePhoto() {
        cameraFilePath = System.nanoTime() + ".jpg";
        Cache.setLastCameraImgFileName(cameraFilePath);
        DensityUtils.startCameraCapture(this, 2, BitmapUtils.getTempFile(cameraFilePath));
    }


    /**
     * Voice meetings need the server's group talk setting to be 1 and a chat of type 1 or 2.
     */
    private boolean isVoiceEnabled() {
        return ClientConfig.getInstance().getGroupTalk().equals("1")
                && (chatType == 2
                || chatType == 1);
    }


    private void openFileChooser2() {
        // Request 10; its result sends images in one batch and each video separately.
        openMultiImageChooser(this, 10);
    }

    /**
     * Wires the bottom buttons to toolbarClickListener and sets up hold-to-talk on the voice
     * button.
     */
    private void bindInputListeners() {
        modeButton.setOnClickListener(toolbarClickListener);
        keyboardButton.setOnClickListener(toolbarClickListener);
        badgeButton.setOnClickListener(toolbarClickListener);
        faceButton.setOnClickListener(toolbarClickListener);
        btnSend.setOnClickListener(toolbarClickListener);
        // The recording overlay consumes every touch, so nothing under it reacts while it shows.
        findViewById(R.id.record_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tvVoiceSend.setOnTouchListener(new View.OnTouchListener() {
            // 上滑超过该距离松手则取消录音
            private final int touchSlop = DensityUtils.dipToPx(getApplicationContext(), 100f);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN asks for the record permission and starts only when granted; UP or CANCEL
                // stops and sends unless the finger is more than 100 dp above the button's top;
                // MOVE updates the cancel flag. Example: at a density of 3 the limit is 300 px, so
                // lifting at y -350 cancels.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                    if (event.getY() < -touchSlop) {
                        stopRecording(false);
                    } else {
                        stopRecording(true);
                    }
                    TrackUtils.reportSimple("session_voice_talk");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getY() < -touchSlop) {
                        isCancelVoice.set(true);
                    } else {
                        isCancelVoice.set(false);
                    }
                }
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


    /**
     * Cache subfolder for generated video thumbs, created on first use.
     */
    private File getVideoThumbDir() {
        File files = new File(getCacheDir(), "selfGenVideoThumbs");
        if (!files.exists()) {
            files.mkdir();
        }
        return files;
    }

    /**
     * Request 19; its result shares the picked location through the presenter.
     */
    private void openLocationSelect() {
        Intent intent = new Intent();
        intent.putExtra("fromwhere", "fromchat");
        intent.setClass(ChatActivity.this,
                ChatSelectLocationActivity.class);
        startActivityWithAnim(intent,
                19, R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Built once from initView with the sign-out and location entries; shown from the location app
     * once permission is granted.
     */
    private void showExtraMenu() {
        extraMenuDialog = new BottomIconListDialog(this);
        extraMenuDialog.setIconSelectedListener(pickerListener);
        List<android.util.Pair<Integer, Integer>> icons = new ArrayList<>();
        icons.add(new android.util.Pair<>(R.string.chat_type_signout_txt, 0));
        icons.add(new android.util.Pair<>(R.string.chat_type_location_txt, 0));
        extraMenuDialog.setIcons(icons);
    }

    /**
     * First data step after onCreate. On an io thread it resolves personDetail, the menu, the
     * single-chat group id and the group from cache or server; on the main thread it then runs
     * initChatViews.
     */
    private void loadChatData2() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // The person is looked up by userId through PersonDataHelper.getByPersonId and
                // then locally; a local hit also replaces userId with that person's id.
                if (personDetail == null && userId != null) {
                    personDetail = PersonDataHelper.getInstance().getByPersonId(userId);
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
                // Null ids become empty strings, so later code can call methods on them.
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
                            // A chat without a group id is a single chat: its group id comes from
                            // the cache key for userId.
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
                        // Public accounts take their group from PublicGroupCacheItem instead.
                        if (group == null) {
                            group = PublicGroupCacheItem.loadGroup(groupId);
                        }

                    }
                    if (chatPresenter != null) {
                        chatPresenter.setGroup(group);
                    }
                } catch (Exception e) {
                    // When the group cannot be loaded the screen finishes and emits nothing, so
                    // initChatViews does not run.
                    Logger.error("ChatActivity", "取Group抱错", e);
                    if (groupId != null && group == null) {
                        // 异常导致得不到相关组，直接关闭
                        finish();
                        return;
                    }
                }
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
     * Runs on the io thread of loadChatData2 and sends the request synchronously, then saves the
     * group and its participants in the group cache; an exception here reaches loadChatData2's
     * catch.
     */
    private void fetchGroupFromServer() {
        if (!TextUtils.isEmpty(groupId)) {
            GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
            groupInfoRequest.setGroupId(groupId);
            GroupInfoResponse groupDetailResponse = new GroupInfoResponse();
            NetworkSender.send(groupInfoRequest, groupDetailResponse);
            group = groupDetailResponse.getGroup();
            group.paticipantIds = groupDetailResponse.getGroup().paticipantIds;
            GroupCacheDao dao = new GroupCacheDao(this, 0, null);
            dao.insertOrUpdateGroup(group);
            List<ChatGroup> groups = new ArrayList<>();
            groups.add(group);
            dao.saveGroupsWithParticipants(groups, true);
        }
    }

    /**
     * Second step, on the main thread once the group is resolved: it builds the list, adapter,
     * presenter and loader, loads messages, picks the input state, sets the watermark and
     * registers chatEventReceiver. dataLoaded and isStarted are set after the draft is restored.
     */
    private void initChatViews() {
        groupLoaded = true;
        draftContent = DateFormatUtils.format(draftContent);
        if (null != this.group) {
            this.unreadCount = this.group.unreadCount;
            this.chatType = this.group.groupType;
        }

        refreshTitle();
        titleBar.setTitleLeftDrawable(isExtGroup() ? R.drawable.contact_tip_wai_label : -1);
        chatAdapter = new MessageAdapter(this, groupId, publicId, userId, personDetail, group, fromExternal, fromSource);
        RecyclerView messageList = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager messageLayout = new LinearLayoutManager(this);
        // the newest message shows at the bottom
        messageLayout.setStackFromEnd(true);
        messageList.setLayoutManager(messageLayout);
        messageList.addItemDecoration(new ChatItemDecoration());
        messageList.setAdapter(chatAdapter);
        // a scroll or pull that stops at the top of the list loads the page before the first message
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // When scrolling stops at the very top of a non-empty list and no load is running,
                // the page before the first message is requested; the header's loading state keeps
                // it from being asked again meanwhile.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !view.canScrollVertically(-1)
                        && chatAdapter.getCount() > 0
                        && chatAdapter.getHeaderState() != LoadingHeader.HeaderState.Loading) {
                    onMessageSent(chatAdapter.getMessageAt(0).msgId);
                }
            }
        });
        chatAdapter.setDataChangeListener(new MessageAdapter.DataChangeListener() {

            @Override
            public void onDataChanged(List<Message2> msgs) {
                // Merge and delete are re-enabled whenever the list gets messages.
                if (msgs != null && !msgs.isEmpty()) {
                    mergeLayout.setEnabled(true);
                    deleteLayout.setEnabled(true);
                }
            }
        });
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInputClicked();
            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // The sender is taken before loadChatData, since pending items and drafts can be sent
        // right after.
        initImBridge();
        chatPresenter = new ChatPresenter();
        chatPresenter.onCreate();
        chatPresenter.setView(this);
        chatPresenter.setContext(this);
        chatPresenter.setGroup(group);
        chatPresenter.setGroupAndUser(groupId, userId);

        messageLoader = new MessageListLoader(groupId, userId, publicId, messageLoadCallback);
        // Single chats let the loader clean up unread counts.
        if (group != null && group.groupType == 1) {
            messageLoader.setUnreadCleanup(true);
        }
        loadChatData();
        // The menu bar is skipped when the person is a manager and showMenu is not set; otherwise
        // it is used only when a menu exists. Chats without it start in voice state 1 when the
        // group stored 2, else in text state 3.
        if (getIntent().getBooleanExtra("showMenu", false) || personDetail == null || personDetail.manager != 1) {
            if (menu == null || menu.size() == 0) {
                llMode.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                if (group != null) {
                    inputMode = group.inputType;
                }
                if (inputMode == 2) {
                    setInputMode(1);
                } else {
                    setInputMode(3);
                }
            } else {
                addMenuItems();
                llMode.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                setInputMode(2);
            }
        } else {
            llMode.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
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
        // The offline banner starts from the current network state; myBroadcastReceiver keeps it
        // up to date.
        networkFailedView = findViewById(R.id.quick_network_failed);
        networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE
                : View.VISIBLE);
        loadPublicAccountManagerInfo();
        restoreDraft();
        trackSessionOpen();
        dataLoaded = true;
        isStarted = true;
        if (announcementBanner != null) {
            announcementBanner.refreshForGroup(groupId);
        }
        if (personDetail != null && fromNewMembers && inputPanel != null) {
            FileModels.FileEntry entry = FileModels.searchByName("xiaoluo_hi");
            if (entry != null) {
                sendEmojiMessage(entry.getName(), entry.getFileId(), entry.getInfo());
            }
        }

        waterMarkLayout = (WaterMarkRelativeLayout) findViewById(R.id.chat_lay);
        // Safe-mode groups and person chats without a group show the watermark over a transparent
        // background; other chats use chat_bg without it.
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
        // For the fixed user, or on the first open ever, the panel starts open and the first-open
        // flag is reset; 500 ms later the files in the launch intent are sent.
        if ((userId != null && userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) || AppSettings.getBooleanDefaultTrue("first_open_plus")) {
            setInputMode(3);
            checkRecentScreenshot();
            inputPanel.show();
            AppSettings.resetFlag("first_open_plus");
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    chatPresenter.sendFilesFromIntent(intent);
                }
            }, 500);
        }
        if (getIntent().getBooleanExtra("extra_show_input", false)) {
            setInputMode(0);
        }

        loadChatTarget();
        // Opening from customer service sends its menu event once the chat is ready.
        if (isFromCustomerService && !StringUtils2.isBlank(customerServiceEventData)) {
            chatPresenter.sendMenuEvent(groupId, userId, customerServiceEventData, this);
        }
        ChatParams params = new ChatParams(true);
        params.setGroup(group);
        params.setPublicId(publicId);
        params.setUserId(userId);
        chatPresenter.getAppList(params);

        // Registered only here, after chatPresenter and messageLoader exist, since its handlers
        // use both.
        BusProvider.register(chatEventReceiver);
        loadAnnouncementBanners();
        // An automatic launch puts the draft in the input and sends it at once.
        if (isAuto && !TextUtils.isEmpty(draft)) {
            messageInput.setText(draft);
            sendMsg();
        }
    }

    /**
     * For a public account the current user manages, not opened as a manager chat: sets the
     * manager hint and asks the server for unread items, showing a badge and posting an EasFlag.
     * Errors hide the badge and post false.
     */
    private void loadPublicAccountManagerInfo() {
        boolean isManagerChat = getIntent().getBooleanExtra("isManagerChat", false);
        if (group != null && group.isPublicAccount()
                && personDetail != null && personDetail.manager == 1 && !isManagerChat) {
            messageInput.setHint(getString(R.string.public_account_manger_input_tips));
            PublicAccountUnreadRequest request = new PublicAccountUnreadRequest();
            request.publicId = personDetail.id;
            com.galvonex.networksdk.transport.RequestManager
                    .getInstance()
                    .executeObservable(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<NetworkResponse2<Boolean>>() {
                                   @Override
                                   public void accept(NetworkResponse2<Boolean> response) throws Exception {
                                       if (response.isSuccess() && response.getResult()) {
                                           titleBar.setTopRightBadge();
                                           EventBus.getDefault().post(new EasFlag(response.getResult()));
                                       } else {
                                           titleBar.hideRightBadge();
                                           EventBus.getDefault().post(new EasFlag(false));
                                       }
                                   }
                               },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    titleBar.hideRightBadge();
                                    EventBus.getDefault().post(new EasFlag(false));
                                }
                            });
        }
    }

    private void loadAnnouncementBanners() {
        if (group == null) {
            return;
        }
        // announcementPending is set before anything loads; ExtendUpdateHolder goes to
        // chatEventReceiver's doExtendUpdateEvent.
        announcementPending = group.isHasAnnouncement();
        BusProvider.postToMainThread(new ExtendUpdateHolder(group.extendUpdateTime));
        Observable.create(new ObservableOnSubscribe<DynamicMessage>() {
            @Override
            public void subscribe(ObservableEmitter<DynamicMessage> emitter) throws Exception {
                // Only enabled type 2 groups read banners and the announcement from
                // ChatTopCacheItem; others emit nothing.
                if (null == group || !group.isEnable()) {
                    return;
                }
                if (group.groupType != 2) {
                    return;
                }
                chatBanners = ChatTopCacheItem.getChatBanners(group.groupId);
                announcement = ChatTopCacheItem.getAnnouncement(group.groupId);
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




    // 绘制水印
    private ChatBannerView cardPopup;
    /**
     * Message id the unread tip jumps to when tapped; cleared after the jump.
     */
    private String draftText;

    /**
     * Mirrors isSelectMode; sendImages reads it to pick type 14 and the traceless content.
     */
    private boolean traceless = false;

    /**
     * Popup for the first unread mention, made lazily by showMsgPopup and dismissed in onDestroy.
     */
    private MentionPopup loadingDialog = null;

    /**
     * Sets up the title bar's announcement button for enabled groups: a group search button when
     * the team enables it, else a button that opens the announcement popup. Called from
     * loadChatData for type 2 groups.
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

    /**
     * Replaces the popup only when a group exists; otherwise the previous value is kept.
     */
    private void createAnnouncementPopup() {
        if (group != null) {
            announcementDialog = new AnnouncementPopupWindow(ChatActivity.this);
        }
    }

    /**
     * Closes the popup and puts back the title icon that matches the search setting.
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
     * Picks the other person of the chat by priority: personId, then userId, which is copied into
     * personId, then the first participant of a single chat that is not the current user.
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
     * Takes the shared sender and sends anything it still has queued.
     */
    private void initImBridge() {
        messageSender = MessageSenderFactory.getInstance();
        messageSender.flushQueue();
    }

    /**
     * External groups only: reads members' work status on a background request into the adapter,
     * then redraws; the request id lets onDestroy cancel it.
     */
    private void loadExtGroupMembers() {
        if (group == null || !group.isExtGroup()) {
            return;
        }
        detailRequestId = RequestManager.request(null, new RequestManager.RequestCallback<String>() {

            @Override
            public void run(String data) throws AbsException {
                loadMembers(data);
            }

            public void loadMembers(String data) throws AbsException {
                HashMap<String, PersonInfo> retMap = PersonDataHelper.getInstance().getWorkStatusMap(group);
                chatAdapter.setMembers(retMap);
            }

            @Override
            public void success(String data) {
                refreshUi(data);
            }

            public void refreshUi(String data) {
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
     * A banned group disables input for non-managers: text state 0, panels closed, input cleared
     * and an empty draft saved, controls disabled and the mask shown. Otherwise everything is
     * enabled again. Called by applyGroupState, which has already checked group for null.
     */
    private void applyBannedState() {
        if (group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            setInputMode(0);
            if (currentState == 0) {
                // Posted after setInputState's own 200 ms runnable with the same delay, so it runs
                // after that one and the keyboard ends up closed.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Logger.info("CheckFocus", "" + messageInput.requestFocus());
                        ActivityUtils.hideKeyboard(ChatActivity.this);
                    }
                }, 200);
            }
            if (inputPanel.isEmotionPanelShown()) {
                inputPanel.showFunctionPanel();
            }
            if (inputPanel.isPanelShown()) {
                inputPanel.hide();
            }
            messageInput.setText("");
            saveDraft();

            messageInput.setFocusable(false);
            findViewById(R.id.bottom_mask).setVisibility(View.VISIBLE);
            messageInput.setEnabled(false);
            keyboardButton.setEnabled(false);
            faceButton.setEnabled(false);
            badgeButton.setEnabled(false);
        } else {
            findViewById(R.id.bottom_mask).setVisibility(View.GONE);
            messageInput.setFocusableInTouchMode(true);
            messageInput.setFocusable(true);
            messageInput.setEnabled(true);
            keyboardButton.setEnabled(true);
            faceButton.setEnabled(true);
            badgeButton.setEnabled(true);
        }
    }

    /* 更新群组信息 */
    private void updateGroup(final ChatGroup group, final boolean refreshTitle) {
        // Merges a fresh group: a status change is noted, participants are kept from the old group
        // when the new one has none, and the presenter is updated at once; the UI update is posted
        // to uiHandler.
        if (group == null) {
            return;
        }
        if (this.group != null) {
            this.groupStatusChanged = group.status == this.group.status ? false : true;
        }
        // Example: a new group with an empty list and an old one with 5 ids keeps the 5. A
        // non-empty new list is used as is, and external groups then also sync member names when
        // group_list_v3 is on.
        List<String> prevParticipantIds = new LinkedList<String>();
        if (group.paticipantIds == null || group.paticipantIds.size() == 0) {
            if (this.group != null) {
                prevParticipantIds = this.group.paticipantIds;
            }
        } else {
            if (AppSettings.getBoolean("group_list_v3", true)) {
                if (group.isExtGroup()) {
                    IntentHelper.syncMemberNames(group);
                }
            }
            prevParticipantIds = group.paticipantIds;
        }
        this.group = group;
        this.group.paticipantIds = prevParticipantIds;
        if (chatPresenter != null) {
            chatPresenter.setGroup(this.group);
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.setGroup(ChatActivity.this.group);
                }
                title = ChatActivity.this.group.groupName;
                // Group chats without participants load them in the background, which sets the
                // title itself; otherwise the title shows the count when refreshTitle is set.
                if (ChatActivity.this.group != null && ChatActivity.this.group.groupType == 2) {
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

                // The watermark is re-applied only when the status changed.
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
     * Shows or refreshes the announcement popup under the title bar; a deleted announcement is
     * shown as none.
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

    /**
     * Request 31 carries the place to the remark screen; its result runs the check-in.
     */
    private void startMobileSign(String featureName, String location) {
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_feature_name", featureName);
        intent.putExtra("mobile_sign_address", location);
        intent.setClass(this, MobileSignAddRemarkActivity.class);
        startActivityForResult(intent, 31);
    }

    /**
     * Shows the announcement dialog once per pending flag; managers get the manager view.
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
     * Shows a wait dialog while Glide decodes the file into a bitmap, writes it as a JPEG at
     * quality 80 into the thumb folder under a millisecond name and passes its path to the
     * callback; write or load failures pass null.
     */
    private void compressAndReturnImage(String path, final ValueCallback<String> callback) {
        final Dialog waitDialog = DialogUtils.createWaitDialog(this, null);
        waitDialog.show();
        Glide.with(this)
                .load(Uri.fromFile(new File(path)))
                .asBitmap()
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

    private void sendImagePath(String path, boolean isGif, boolean isOrigin) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(path);
        sendImages(list, isGif, isOrigin);
    }


    /**
     * Shows the first unread mention unless that same message is already shown; an empty or null
     * list closes the popup.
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
                // Handling a mention marks its notify status 1 and re-queries mentions after a 500
                // ms countdown.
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
        // Collects the selection: none gives a toast, one message uses collectMessage when it can
        // be collected, several are collected together with the group's header and name. Leaves
        // multi-select afterwards when its bar is showing.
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
                    // When multi-select was on, this toggle makes showNormalBottom hide
                    // bottomPanel2, so the check at the end does not toggle again.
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
        // Forwards the selection: none gives a toast, one message forwards with a warning when it
        // can be shared and relayed, and several forward as one merged record; forwardPending
        // instead forwards them one by one.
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
                        if (message.ifCanRelay()) {
                            // The flag passed is true only for a non-null group that is not
                            // external.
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

            IntentHelper.forwardMergeMessages(this, messages,
                    0, group);
        }
        if (bottomPanel2.getVisibility() == View.VISIBLE) {
            toggleMultiSelect(null, true);
        }
    }

    /**
     * Request 30; its result stores the place and opens the remark screen.
     */
    private void pickLocation(KDLocation location) {
        startActivityForResult(
                SelectLocationActivityV2.createIntent(this, null, false),
                30);
    }

    private void initView() {
        // The handler is made before the views that later post to it are set up.
        uiHandler = new UiMessageHandler(this);
        unreadTipView = (TextView) findViewById(R.id.chat_unread);
        unreadTipView.setVisibility(View.GONE);
        unreadTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unreadTipView.setVisibility(View.GONE);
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
     * Without a group but with a user id, the user id decides; otherwise an external group flag or
     * an external group id does. Example: no group and an empty userId falls through to the
     * groupId check.
     */
    private boolean isExtGroup() {
        return group == null && !TextUtils.isEmpty(userId) ? ChatGroup.isExtGroupByGroupId(userId)
                : group != null && group.isExtGroup() || ChatGroup.isExtGroupByGroupId(groupId);
    }

    /* 逐张处理图片并发送 */
    private synchronized void sendImages(final List<String> paths, final boolean isGif, final boolean isOrigin) {
        // Builds one message per path on an io thread and sends each on the main thread. Each
        // inner source emits at once, so items keep the path order. isGif or a detected GIF sends
        // the original file; other images are compressed first.
        Observable.fromIterable(paths).flatMap(new Function<String, ObservableSource<SendMessageItem>>() {
            @Override
            public ObservableSource<SendMessageItem> apply(String localPath) throws Exception {
                boolean sendOrigin = false;
                ObservableSource<SendMessageItem> result;
                if (paths != null && paths.size() != 0) {
                    SendMessageItem item = new SendMessageItem();
                    item.groupId = groupId;
                    item.toUserId = userId;
                    // Traceless images use type 14 and the traceless placeholder; others use type
                    // 4.
                    item.msgType = traceless ? 14 : 4;
                    item.content = traceless ? MessageDirectionHelper.TRACELESS_NORMAL_CONTENT
                            : MessageDirectionHelper.IMAGE_NORMAL_CONTENT;
                    item.traceless = traceless;
                    item.localPath = localPath;
                    String name = new File(localPath).getName();
                    if (!TextUtils.isEmpty(name) && name.contains(".")) {
                        // ext comes from the last dot of the full path, so a path ending in
                        // a.b.jpg gives jpg.
                        String[] parts = item.localPath.split("\\.");
                        item.ext = parts[parts.length - 1];
                    }
                    boolean isGifFile = IntentHelper.isGifUri(ChatActivity.this, localPath);
                    item.isGif = isGifFile ? 1 : 0;
                    if (isGifFile || isGif) {
                        sendOrigin = true;
                    }
                    // 非原图时先压缩
                    if (!sendOrigin) {
                        String compressedPath = BitmapUtils.compressImage(localPath);
                        if (compressedPath != null) {
                            item.localPath = compressedPath;
                        }
                    }
                    Message2 message = item.changeToRec(null);
                    File file = new File(item.localPath);
                    // Traceless images are saved through IntentHelper and that saved path is sent.
                    if (traceless) {
                        item.localPath = IntentHelper.saveTracelessImage(ChatActivity.this, message, file);
                    }
                    item.getBundle().putBoolean("isOriginImage", sendOrigin);
                    try {
                        JSONObject param = new JSONObject();
                        param.put("isEncrypted", false);
                        param.put("name", name);
                        param.put("ext", item.ext);
                        param.put("size", file.length());
                        param.put("ftype", 1);
                        if (isGifFile) {
                            param.put("ftype", 2);
                            param.put("emojiType", "original");
                        }
                        if (item.traceless) {
                            param.put("traceless", item.traceless);
                        }
                        param.put("msgType", 4);
                        // oriPath and sendOriginImg let resendMessage rebuild the image from the
                        // original file.
                        param.put("oriPath", localPath);
                        param.put("sendOriginImg", sendOrigin);
                        item.param = param.toString();
                    } catch (JSONException e) {
                    }
                    result = item != null ? Observable.just(item) : Observable.empty();
                } else {
                    result = Observable.empty();
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SendMessageItem>() {
            @Override
            public void accept(SendMessageItem item) throws Exception {
                // isOrigin is passed as isPreSend, so resends through sendImagePath skip the extra
                // list refresh.
                if (item != null) {
                    sendMessageItem(item, isOrigin);
                }
            }
        });
    }




    private boolean isImportantMode = false;
    private boolean isFromCustomerService = false;
    /**
     * Message id to jump to once the list is set up, from the launch extras or URI.
     */
    private String locateMsgId;
    private String msgSendTime;

    private TimerTask recordTimerTask = null;
    /**
     * Added to the next message's mention ids unless already there, then cleared.
     */
    private String extraMentionId = null;
    /**
     * Same list as pendingItems, read from the launch extras.
     */
    private ArrayList<Object> shareObjects;
    private boolean isTraceless = false;

    /**
     * Cleared after each send.
     */
    private List<String> atList = new ArrayList<>();

    private boolean isFromNewMembers;



    private boolean isCreate = false;
    private int groupType = -1;
    private String publicUserAvatar = null;

    /**
     * Set by setInputState: 0 in the text states, 2 in voice state 1.
     */
    private int inputType = 1;
    private boolean isAuto;

    /**
     * State last applied by setInputState, -1 before any; a call with the same state does nothing.
     */
    private int toolbarMode = -1;
    // Elapsed recording time in tenths of a second.
    private boolean canShowSoftInput = true;

    /**
     * Ends a recording. Without commit the recorder stops without keeping it; with commit a length
     * under 1 s is dropped with a toast, else the file is kept. Acts only while recordTimerTask or
     * timer is set and clears both, so a second call does nothing.
     */
    private void stopRecording(boolean isCommit) {
        this.tvVoiceSend.setPressed(false);
        this.tvVoiceSend.setText(R.string.auto_transfer_text);
        if (this.recordTimerTask != null || this.timer != null) {
            this.isTimerRunning.set(false);
            ((Vibrator) getSystemService("vibrator")).vibrate(100);
            hideRecordDialog();
            // The calling thread is blocked for 300 ms between hiding the overlay and stopping the
            // recorder.
            SystemClock.sleep(300);
            if (!isCommit) {
                this.voiceRecorder.stopRecord(false);
                this.voiceRecorder = null;
            } else if (this.pendingMessage.msgLen < 1) {
                this.pendingMessage = null;
                this.voiceRecorder.stopRecord(false);
                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.msg_audio_recorder_short);
            } else {
                // A recording stopped right at the limit counts as a full minute.
                if (this.pendingMessage.msgLen == 59 || this.pendingMessage.msgLen == 58) {
                    this.pendingMessage.msgLen = 60;
                }
                this.voiceRecorder.stopRecord(true);
            }
            // Audio focus taken in startVoiceRecord is given back.
            if (this.mAudioManager != null) {
                this.mAudioManager.abandonAudioFocus(null);
                this.mAudioManager = null;
            }
            this.recordTimerTask.cancel();
            this.timer.cancel();
            this.timer.purge();
            this.recordTimerTask = null;
            this.timer = null;
            this.recordTicks = 0L;
        }
    }

    /**
     * Opens the multi-image picker in mode 1 when storage is available; shows a toast otherwise.
     */
    public static void openMultiImageChooser(Activity activity, int requestCode) {
        if (!DeviceUtils.isStorageAvailable()) {
            ToastUtils.showToast(activity, CursorUtils.getResString(R.string.toast_57), 1);
            return;
        }
        Intent i = new Intent();
        i.setClass(activity, MultiImageChooseActivity.class);
        i.putExtra("extra_show_type", 1);
        activity.startActivityForResult(i, requestCode);
    }

    private void setInputMode(int mode) {
        setInputState(mode, null);
    }

    /**
     * Reads ids and options. onCreate passes the launch intent's extras; without them the intent's
     * data URI supplies userId, msgId, groupId, send time and draft, and with neither the screen
     * finishes at once.
     */
    private void parseArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.isCreate = savedInstanceState.getBoolean("isCreate", false);
            this.groupId = savedInstanceState.getString("groupId");
            this.msgId = savedInstanceState.getString("msgId");
            // msgId is also kept as locateMsgId, the message initMessageList jumps to.
            this.locateMsgId = savedInstanceState.getString("msgId");
            this.msgSendTime = savedInstanceState.getString("msgSendTime");
            EcLiteDispatcher.setCurrentGroupId(this.groupId);
            this.publicId = savedInstanceState.getString("publicId");
            this.userId = savedInstanceState.getString("userId");
            this.groupType = savedInstanceState.getInt("extra_group_type", -1);
            this.publicUserAvatar = savedInstanceState.getString("publicUserAvatar");
            this.personDetail = (Person) savedInstanceState.getSerializable("personDetail");
            this.tag = savedInstanceState.getString("tag");
            this.title = savedInstanceState.getString("title");
            // pendingItems and shareObjects point to the same list.
            this.pendingItems = this.shareObjects = (ArrayList) savedInstanceState.getSerializable("shareObject");
            this.groupUnreadCount = savedInstanceState.getInt("groupUnreadCount");
            this.draft = savedInstanceState.getString("draft");
            this.isAuto = savedInstanceState.getBoolean("auto", false);
            this.customerServiceEventData = savedInstanceState.getString("intent_eventdata_from_customer_service");
            this.isFromCustomerService = savedInstanceState.getBoolean("intent_is_from_customer_service", false);
            this.isFromNewMembers = savedInstanceState.getBoolean("isFromNewMembers", false);
        } else if ((this.mUri = getIntent().getData()) != null) {
            SchemeRouter.handleLaunchIntent(this);
            this.userId = SchemeRouter.getUriQueryParam(getIntent().getData(), "userId");
            this.msgId = SchemeRouter.getUriQueryParam(getIntent().getData(), "msgId");
            this.locateMsgId = SchemeRouter.getUriQueryParam(getIntent().getData(), "msgId");
            this.groupId = SchemeRouter.getUriQueryParam(getIntent().getData(), "groupId");
            this.msgSendTime = SchemeRouter.getUriQueryParam(getIntent().getData(), "scheme_todomsg_sendtime");
            this.draft = SchemeRouter.getUriQueryParam(getIntent().getData(), "draft");
            this.isAuto = getIntent().getBooleanExtra("auto", false);
        } else {
            // super.finish skips this class's finish override, so no result is set.
            super.finish();
        }
    }

    /**
     * Reloads the group from Cache in the background by its id, then applies its title, adapter
     * group and watermark. Called when group settings return.
     */
    private void loadGroupInfo(final String absId) {
        RequestManager.request(absId, new RequestManager.RequestCallback() {
            public void onRequestError(String s, AbsException exception) {
            }

            public void loadGroupFromCache(String absId) throws AbsException {
                ChatActivity.this.group = Cache.loadGroup(ChatActivity.this.group.groupId);
            }

            public void updateGroupUi(String absId) {
                if (ChatActivity.this.chatPresenter != null) {
                    ChatActivity.this.chatPresenter.setGroup(ChatActivity.this.group);
                }
                if (ChatActivity.this.group != null) {
                    ChatActivity.this.title = ChatActivity.this.group.groupName;
                    int participantCount = ChatActivity.this.group.paticipantIds != null ? ChatActivity.this.group.paticipantIds.size() : 0;
                    ChatActivity.this.titleBar.setChatTopTitle(ChatActivity.this.group, participantCount, ChatActivity.this.personDetail, ChatActivity.this.avatarClickListener);
                    ChatActivity.this.chatAdapter.setGroup(ChatActivity.this.group);
                    if (ChatActivity.this.group == null || !ChatActivity.this.group.isSafeMode()) {
                        ChatActivity.this.waterMarkLayout.setBackgroundColor(ChatActivity.this.getResources().getColor(R.color.chat_bg));
                        ChatActivity.this.waterMarkLayout.setIsShowWaterMark(false);
                        return;
                    }
                    ChatActivity.this.waterMarkLayout.setBackgroundColor(ChatActivity.this.getResources().getColor(R.color.transparent));
                    ChatActivity.this.waterMarkLayout.setIsShowWaterMark(true);
                }
            }

            @Override
            public void run(Object o) throws AbsException {
                loadGroupFromCache((String) o);
            }

            @Override
            public void success(Object o) {
                updateGroupUi((String) o);
            }

            @Override
            public void fail(Object o, AbsException exception) {
                onRequestError((String) o, exception);
            }
        });
    }

    /**
     * Reloads the person on an io thread and refreshes the title on the main thread; personDetail
     * is replaced by the result, null included.
     */
    private void loadPersonDetail(final String personId) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                ChatActivity.this.personDetail = PersonDataHelper.getInstance().getByPersonId(personId);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ChatActivity.this.titleBar.setChatTopTitle(ChatActivity.this.group, 0, ChatActivity.this.personDetail, ChatActivity.this.avatarClickListener);
            }
        });
    }

    /**
     * Sends the input text. Blank text only shows a toast and stays in the input. Otherwise a
     * pending reply item is reused, the text goes as type 2 or, traceless, as type 14 inside
     * param, and the important and reply states are cleared.
     */
    private void sendMsg() {
        String content = this.messageInput.getText().toString();
        if (StringUtils2.isBlank(content)) {
            ToastUtils.showShortToast(ChatActivity.this, getString(R.string.ext_497));
        } else {
            if (content.length() > 0) {
                SendMessageItem item = null;
                if (this.pendingMessage2 != null) {
                    item = this.pendingMessage2;
                } else {
                    item = new SendMessageItem();
                }
                item.groupId = this.groupId;
                item.toUserId = this.userId;
                // Traceless messages show a placeholder as content; the real text travels in param
                // with its own type 2.
                if (this.isTraceless) {
                    item.content = MessageDirectionHelper.TRACELESS_NORMAL_CONTENT;
                    item.msgType = 14;
                    try {
                        JSONObject param = new JSONObject();
                        param.put("content", content);
                        param.put("msgType", 2);
                        item.param = param.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    item.content = content;
                    item.msgType = 2;
                }
                item.important = this.isSendingLocked;
                item.traceless = this.isTraceless;
                appendMessage(item);
                clearImportantMode();
                resetInputState();
            }
            this.messageInput.setText("");
        }
    }

    /**
     * Runs on the UI thread every 100 ms while the timer is running.
     */
    private void onRecordTick() {
        if (this.isTimerRunning.get()) {
            this.recordTicks++;
            int totalSeconds = (int) (this.recordTicks / 10);
            int tenths = (int) (this.recordTicks % 10);
            int minute = totalSeconds / 60;
            int second = totalSeconds % 60;
            try {
                // Example: 754 ticks are 75 s and 4 tenths, formatted 01:15:4, and 15 is passed as
                // the second within the minute.
                updateRecordingDialog(String.format(Locale.US, "%1$02d:%2$02d:%3$d", Integer.valueOf(minute), Integer.valueOf(second), Integer.valueOf(tenths)), second);
                // msgLen is whole seconds, so 754 ticks give 75.
                this.pendingMessage.msgLen = (int) (this.recordTicks / 10.0);
                // The recording stops once the second within the minute passes 58, first at tick
                // 590, which is 59.0 s; stopRecording then counts 59 as 60.
                if (second > 58) {
                    stopRecording(true);
                }
            } catch (Exception ex) {
                // A failure while updating also stops the recording and keeps it.
                stopRecording(true);
                ex.printStackTrace();
                Logger.e("MyTimer onCreate", "Format string error.");
            }
        }
    }

    /**
     * Opens public account info unless the person's hasOpened is negative; without a person it
     * uses the group's first participant. Request 3.
     */
    private void openPublicInfo(Person person) {
        if (person == null || person.hasOpened >= 0) {
            Intent i = new Intent();
            i.setClass(this, PublicInfoActivity.class);
            if (person != null) {
                i.putExtra("userId", person.id);
                i.putExtra("header", person);
            } else if (!(this.group == null || this.group.paticipantIds == null || this.group.paticipantIds.isEmpty())) {
                i.putExtra("userId", this.group.paticipantIds.get(0));
            }
            i.putExtra("isFromChat", true);
            if (this.group != null) {
                i.putExtra("groupId", this.group.groupId);
            }
            startActivityForResult(i, 3);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    public boolean canShareMessage(Message2 model) {
        if (this.personDetail == null) {
            return true;
        }
        // Public accounts use their own share flag; for others only type 7 share messages pass
        // their web url to the string check, and other types pass null and stay shareable.
        return this.personDetail.isPublicAccount() ? this.personDetail.isCanShare("") : canShareMessage(model.msgType == 7 ? new ShareMsg(model).webpageUrl : null);
    }

    public void openMessageActions(Message2 model) {
        this.chatPresenter.moveFile(model, this, this.groupId);
    }

    /**
     * Shows a dialog whose confirm button opens EmotionEditActivity.
     */
    @Override
    public void showLoading() {
        DialogUtils.showDialog(this, getString(R.string.ext_492), "", CursorUtils.getResString(R.string.cancel), null, getString(R.string.ext_493), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                IntentHelper.startActivity2(ChatActivity.this, EmotionEditActivity.class);
            }
        });
    }

    /**
     * Returns 2 for an external group or person and 1 otherwise, also 1 when neither exists;
     * schemeAppClick passes it to the group app request.
     */
    @Override
    public String getCurrentTitle() {
        String title;
        if (this.group != null) {
            if (this.group.isExtGroup()) {
                title = "2";
            } else {
                title = "1";
            }
            return title;
        } else if (this.personDetail == null) {
            return "1";
        } else {
            if (this.personDetail.isExtPerson()) {
                title = "2";
            } else {
                title = "1";
            }
            return title;
        }
    }

    public void openHybridApp(String name, String lightAppId, String webviewUrl) {
        Intent i = new Intent();
        i.setClass(this, HybridAppActivity.class);
        i.putExtra("titleName", name);
        i.putExtra("light_app_id", lightAppId);
        i.putExtra("webviewUrl", webviewUrl);
        startActivity(i);
    }

    /**
     * Sends a picture emoji as a type 8 file message built on a new thread and appended on the UI
     * thread; a null name or id sends nothing.
     */
    public void sendEmojiMessage(final String emojiName, final String emojiId, final String emojiCode) {
        if (emojiId != null && emojiName != null) {
            new Thread() {
                @Override
                public void run() {
                    SendMessageItem item = new SendMessageItem();
                    String line = "[" + emojiName + "]";
                    // Size is random between 20 and 24 KB: nextInt(5) gives 0 to 4, so 2 gives 22
                    // × 1024 = 22528.
                    String byteSize = "" + ((new Random().nextInt(5) + 20) * 1024);
                    String fileId = emojiId;
                    String time = "" + (System.currentTimeMillis() / 1000);
                    try {
                        item.msgType = 8;
                        JSONObject json = new JSONObject();
                        json.put("name", line);
                        json.put("ext", "png");
                        json.put("size", byteSize);
                        json.put("file_id", fileId);
                        json.put("mtime", time);
                        json.put("emojiType", "original");
                        json.put("ftype", 2);
                        json.put("uploadDate", time);
                        item.groupId = ChatActivity.this.groupId;
                        item.toUserId = ChatActivity.this.userId;
                        // msgLen is the length of the bracketed name: smile gives [smile], 7.
                        item.msgLen = Integer.parseInt("" + line.length());
                        item.content = "[" + emojiCode + "]";
                        item.param = json.toString();
                        item.changeToRec(null);
                        // The list is a view: the message is added on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatActivity.this.appendMessage(item);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Shows a message dialog whose button turns the sign-in photo tip off; a first back press is
     * tracked separately.
     */
    @Override
    public void showMessage(String message) {
        Dialog dialog = DialogUtils.showDialog(this, this.title, message, getString(R.string.i_know_tips), new CommonDialog.DialogClickListener() {
            @Override
            public void onButtonClick(View view) {
                TrackUtils.reportSimple("signin_nol_photo");
                AppSettings.setShowSignInPhotoTip(false);
            }
        }, true, true);
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first, non-repeated back press is tracked. Returning false lets the
                    // dialog's default back handling run as well.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        TrackUtils.reportSimple("signin_nol_cancel");
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Does nothing when state equals the current toolbarMode. State 0 is text with the keyboard, 1
     * is hold-to-talk, 2 is the bottom panel, and 3 is text without focusing or opening the
     * keyboard.
     */
    public void setInputState(int state, final Message2 msg) {
        if (this.toolbarMode != state) {
            this.toolbarMode = state;
            this.currentState = state;
            switch (state) {
                // Text state 0 focuses the input 200 ms later and opens the keyboard unless focus
                // failed or canShowSoftInput is false, then scrolls to msg when one is given.
                case 0:
                    this.inputType = 0;
                    this.bottomContainer.setVisibility(View.GONE);
                    this.sendBarLayout.setVisibility(View.VISIBLE);
                    this.messageInput.setVisibility(View.VISIBLE);
                    this.tvVoiceSend.setVisibility(View.GONE);
                    this.faceButton.setVisibility(View.VISIBLE);
                    this.modeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.keyboardButton.setVisibility(View.VISIBLE);
                    this.keyboardButton.setImageResource(R.drawable.selector_dm_btn_voice);
                    this.keyboardButton.setTag(Boolean.valueOf(false));
                    this.uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean checkResult = ChatActivity.this.messageInput.requestFocus();
                            Logger.i("CheckFocus", "" + checkResult);
                            if (!checkResult || !ChatActivity.this.canShowSoftInput) {
                                ActivityUtils.hideKeyboard(ChatActivity.this);
                                return;
                            }
                            ((InputMethodManager) ChatActivity.this.getSystemService("input_method")).showSoftInput(ChatActivity.this.messageInput, 0);
                            if (msg != null) {
                                ChatActivity.this.chatAdapter.scrollToMessage(msg);
                            }
                        }
                    }, 200);
                    return;
                // Voice state 1 closes keyboard and panel, shows the hold-to-talk button and tags
                // the toggle true.
                case 1:
                    this.inputType = 2;
                    ActivityUtils.hideKeyboard(this);
                    this.inputPanel.hide();
                    this.bottomContainer.setVisibility(View.GONE);
                    this.sendBarLayout.setVisibility(View.VISIBLE);
                    this.messageInput.setVisibility(View.GONE);
                    this.tvVoiceSend.setVisibility(View.VISIBLE);
                    this.faceButton.setVisibility(View.GONE);
                    this.modeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.keyboardButton.setVisibility(View.VISIBLE);
                    this.keyboardButton.setImageResource(R.drawable.selector_message_btn_keyboard);
                    this.keyboardButton.setTag(Boolean.valueOf(true));
                    return;
                // Menu state 2 hides the send bar and shows the public account menu.
                case 2:
                    ActivityUtils.hideKeyboard(this);
                    this.sendBarLayout.setVisibility(View.GONE);
                    this.bottomContainer.setVisibility(View.VISIBLE);
                    this.modeButton.setImageResource(R.drawable.selector_message_btn_menu_up);
                    this.keyboardButton.setVisibility(View.GONE);
                    return;
                // State 3 lays out the text bar like 0 but neither focuses nor opens the keyboard.
                case 3:
                    this.inputType = 0;
                    this.bottomContainer.setVisibility(View.GONE);
                    this.sendBarLayout.setVisibility(View.VISIBLE);
                    this.messageInput.setVisibility(View.VISIBLE);
                    this.tvVoiceSend.setVisibility(View.GONE);
                    this.faceButton.setVisibility(View.VISIBLE);
                    this.modeButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                    this.keyboardButton.setVisibility(View.VISIBLE);
                    this.keyboardButton.setImageResource(R.drawable.selector_dm_btn_voice);
                    this.keyboardButton.setTag(Boolean.valueOf(false));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Withdraws a message by sending a type 9 control message that names it. Messages past the
     * allowed interval get a dialog instead, and the first normal withdraw shows a one-time tip.
     * isFixedMsg marks a withdraw that replaces a voice message and changes the content.
     */
    public void withdrawMessage(Message2 message, boolean isFixedMsg) {
        if (message != null) {
            if (!message.ifMsgCanWithdraw(ServerConfig.getRefreshInterval())) {
                DialogUtils.showDialog(this, null, getResources().getString(R.string.msg_withdraw_timeout, String.valueOf(ServerConfig.getRefreshInterval())), CursorUtils.getResString(R.string.sure), null);
                return;
            }
            if (!isFixedMsg && AppSettings.getBooleanDefaultTrue("chat_withdraw_tips")) {
                AppSettings.putBoolean("chat_withdraw_tips", false);
                DialogUtils.showDialog(this, null, getResources().getString(R.string.msg_withdraw_tips, String.valueOf(ServerConfig.getRefreshInterval())), CursorUtils.getResString(R.string.sure), null);
            }
            SendMessageItem item = new SendMessageItem();
            item.groupId = this.groupId;
            item.toUserId = this.userId;
            item.msgType = 9;
            if (isFixedMsg) {
                item.content = getString(R.string.fix_voice_content);
            } else {
                item.content = getString(R.string.ext_496);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", "withdrawMsg");
                jsonObject.put("withdrawMsgId", message.msgId);
                if (isFixedMsg) {
                    jsonObject.put("withdrawMsgBy", "voice_fix");
                }
                item.param = jsonObject.toString();
            } catch (JSONException e) {
            }
            appendMessage(item);
            TrackUtils.reportSimple("msg_withdraw");
        }
    }

    /**
     * Single path for every outgoing item: it overwrites the ids, adds or replaces the local copy
     * in the adapter unless it is a type 9 control message, then gives it to the sender, with
     * progress callbacks for uploads.
     */
    public void sendMessageItem(SendMessageItem item, boolean isPreSend) {
        item.publicId = this.publicId;
        item.groupId = this.groupId;
        // toUserId is set from personId, whatever the caller put there.
        item.toUserId = this.personId;
        Message2 model = item.changeToRec(null);
        model.groupId = this.groupId;
        model.syncFlag = 0;
        if (this.chatAdapter != null) {
            Message2 oldModel = this.chatAdapter.findMessage(model);
            // Type 9 control messages are sent but never listed.
            if (model.msgType != 9) {
                if (oldModel == null) {
                    // A new message with no send time gets the adapter's next send time, copied
                    // onto the item too.
                    if (StringUtils2.isBlank(model.sendTime)) {
                        Date date = this.chatAdapter.getNextSendTime();
                        model.sendTime = this.simpleDateFormat.format(date);
                        item.sendTime = model.sendTime;
                    }
                    this.chatAdapter.addMessage(model);
                } else {
                    // A message already listed, such as a resend, keeps its first send time and is
                    // replaced in place.
                    model.sendTime = oldModel.sendTime;
                    item.sendTime = oldModel.sendTime;
                    this.chatAdapter.replaceMessage(oldModel, model);
                }
                // isPreSend true skips the extra refresh, as for resends and images.
                if (!isPreSend) {
                    refreshAdapter();
                }
            }
            if (this.messageSender != null) {
                // The mention ids are atUserIds plus extraMentionId, added once and not duplicated.
                // extraMentionId is cleared only when a sender exists, while atList is always
                // cleared below.
                item.mMentionIds = new ArrayList<>();
                item.mMentionIds.addAll(this.atUserIds);
                if (!TextUtils.isEmpty(this.extraMentionId) && !item.mMentionIds.contains(this.extraMentionId)) {
                    item.mMentionIds.add(this.extraMentionId);
                }
                this.extraMentionId = null;
                item = SendMessageItem.buildSendMessageItemParam(item);
                // Uploads report through the callback: success sets state 100, failure 0 with the
                // failed flag, and progress updates the row. Other items are sent without a
                // callback, and their result arrives as a MessageHolder event.
                if (item.isNeedUpload()) {
                    this.messageSender.send(item, new MessageSendCallback() {
                        @Override
                        public void onSendResult(boolean isSuccess, String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateSendState(100, false, msgId);
                            }
                        }

                        @Override
                        public void onSendFailed(String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateSendState(0, true, msgId);
                            }
                        }

                        @Override
                        public void onNotice(int result, String msg) {
                        }

                        @Override
                        public void onStatusChanged(int progress, String msgId) {
                            if (ChatActivity.this.chatAdapter != null) {
                                ChatActivity.this.chatAdapter.updateProgress(progress, msgId);
                            }
                        }
                    });
                } else {
                    this.messageSender.send(item, null);
                }
            }
            this.atList.clear();
            TrackUtils.reportMessageSend(this.userId, item);
        }
    }







    private boolean hasNewAnnouncement;

    /**
     * Delays the mention query in loadUnreadMentions.
     */
    private PollTimer countdownTimer = null;
    private List<Message2> unreadMentionMsgs;

    /**
     * Id of the running mention query, cancelled before each new one and in onDestroy.
     */
    private int mentionRequestId = -1;
    private boolean mentionEnabled = true;

    private FrameLayout replyLayout;
    private Runnable hideHintRunnable;





    /**
     * Toggles multi-select with the delete, merge and collect bar; message is the one to start
     * selected.
     */
    @Override
    public void showAppInfo(Message2 message) {
        switchBottomLayout(message, false);
    }

    /**
     * Shows the success tag; tapping it opens the app named by appid in the result url, with its
     * urlparam.
     */
    public void showScheduleSuccess(final AddWorkRequest.AddWorkResult result) {
        {
            showBottomTag(getString(R.string.add_schedule_success),new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Uri targetUri = Uri.parse(result.url);
                    String target = targetUri.getQueryParameter("appid");
                    String urlParam = targetUri.getQueryParameter("urlparam");
                    ChatActivity.this.openHybridApp(null, target, urlParam);
                }
            });
        }

    }

    /**
     * Opens a menu item as a light app. With an appid it launches directly, using request 15 for
     * app 10541 so returning refreshes the app list. Without one it fetches a token for the public
     * account and opens the item's url with the token fields added; on error it opens the plain
     * url or shows the error.
     */
    public void openLightApp(final MenuItem menuItem, final Message2 message,
                             final int requestCode, final ChatGroup chatGroup) {
        if (!StringUtils2.isBlank(menuItem.getAppid())) {
            LightAppLauncher2.openLightAppWithMessage(this, menuItem, message,
                    requestCode, chatGroup, null,
                    menuItem.getAppid().equals("10541") ? 15 : -1);
        } else {
            if (!LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().showDialog(ChatActivity.this,
                        CursorUtils.getStringById(R.string.gzit_loading_dialog_content));
            }
            GetPubTokenNewRequest getPubToken = new GetPubTokenNewRequest(new NetworkResponse2.RequestCallback() {

                @Override
                protected void onSuccess(Object response) {
                    openWithResult((GetPubTokenNewRequest.Result) response);
                }

                protected void openWithResult(GetPubTokenNewRequest.Result result) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    if (ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                        return;
                    }
                    String getUrl = "";
                    String url = menuItem.getUrl();
                    // Token fields are joined with the right separator: a url ending with ? gets
                    // them directly, a url with a query gets &, a url without one gets ?.
                    if (url.contains("?")) {
                        if (url.endsWith("?")) {
                            getUrl = url + "opentoken=" + result.getOpentoken() + "&nonce=" + result.getNonce() + "&timestamp=" + result.getTimestamp() + "&openid=" + CurrentUser.get().oId + "&eid=" + CurrentUser.get().open_eid + "&pubaccid=" + result.getPubaccid();
                        } else {
                            getUrl = url + "&opentoken=" + result.getOpentoken() + "&nonce=" + result.getNonce() + "&timestamp=" + result.getTimestamp() + "&openid=" + CurrentUser.get().oId + "&eid=" + CurrentUser.get().open_eid + "&pubaccid=" + result.getPubaccid();
                        }
                    } else {
                        getUrl = url + "?opentoken=" + result.getOpentoken() + "&nonce=" + result.getNonce() + "&timestamp=" + result.getTimestamp() + "&openid=" + CurrentUser.get().oId + "&eid=" + CurrentUser.get().open_eid + "&pubaccid=" + result.getPubaccid();
                    }

                    LightAppLauncher.openWebViewWithMessageMenu(ChatActivity.this, getUrl,
                            menuItem.getName(), message, requestCode,
                            chatGroup, canShareMessage(getUrl));

                }

                @Override
                protected void onError(NetworkException exception) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    if (ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                        return;
                    }
                    if (!StringUtils2.isEmpty(menuItem.getUrl())) {
                        LightAppLauncher.openWebViewWithMessageMenu(ChatActivity.this, menuItem.getUrl(),
                                menuItem.getName(), message, requestCode,
                                chatGroup, canShareMessage(menuItem.getUrl()));
                    } else {
                        ToastDisplay.showOkDialog(ChatActivity.this,
                                exception.getErrorMessage());
                    }
                }

            });
            getPubToken.setDeviceid(DeviceInfo2.getInstance().getDeviceId());
            // Missing menu ids use pubmessagelink; the public account id comes from the group's
            // first participant, else userId.
            getPubToken.setMenuid(StringUtils2.isBlank(menuItem.getId()) ? "pubmessagelink" : menuItem.getId());
            getPubToken.setOpentoken(AppPrefs.getInstance().getOpenToken());
            getPubToken.setOpenid(CurrentUser.get().oId);
            if (null != chatGroup
                    && null != chatGroup.paticipant && chatGroup.paticipant.size() > 0)
                getPubToken.setPubaccid(chatGroup.paticipant.get(0).id);
            else
                getPubToken.setPubaccid(ChatActivity.this.userId);
            com.galvonex.networksdk.transport.RequestManager.getInstance().executeAsync(getPubToken);
        }

    }

    @Override
    public void showGroupInfo(MenuItem menuItem, String param) {
        LightAppLauncher2.openLightAppByUrl(this, menuItem, param);
    }

    /**
     * Shows the banners for normal chats only, 300 ms later on the title bar's queue. A tap on an
     * expanded banner expands its content; otherwise its web url and light app id are routed.
     * Banners collapse while the announcement popup is open.
     */
    @Override
    public void showUserInfo(final DynamicMessage dynamicMessage) {
        boolean normal = group != null && group.isChatNormal();
        if (!normal) {
            return;
        }
        this.chatBanners = dynamicMessage;
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatBanners != null) {
                    if (cardPopup == null) {
                        cardPopup = new ChatBannerView(ChatActivity.this);
                    }
                    cardPopup.showBanner(dynamicMessage, new BannerClickListener() {
                        @Override
                        public void onBannerClick(DynamicMessage dynamicMessage, boolean isExpanded, View icon) {
                            if (isExpanded) {
                                cardPopup.expandContent();
                            } else {
                                String route = dynamicMessage.getWebpageUrl();
                                String appId = dynamicMessage.getLightAppId();
                                String msgId = "";
                                String appName = dynamicMessage.getTitle();
                                SchemeRouter.routeMessage(ChatActivity.this, route, appId, msgId, appName, null);
                            }
                        }
                    });
                    // 检查公告弹窗是否显示状态
                    if (announcementDialog != null && announcementDialog.isShowing()) {
                        cardPopup.collapseContent();
                    }
                }
            }
        }, 300);
    }

    /**
     * For enabled group chats, shows the announcement as a popup when asked, else as a dialog when
     * pending, else as a popup when new, then clears both flags; the announcement is stored in
     * every case.
     */
    @Override
    public void refreshUserInfo(DynamicMessage dynamicMessage,boolean isNeedPopPopup) {
        boolean checkSendMessage = group != null && group.isEnable() && group.groupType == 2;
        if (checkSendMessage) {
            if(isNeedPopPopup) {
                showAnnouncementPopup(dynamicMessage);
            } else if (announcementPending) {
                showAnnouncementDialog(dynamicMessage);
            } else if (hasNewAnnouncement) {
                showAnnouncementPopup(dynamicMessage);
            }
            announcementPending = false;
            hasNewAnnouncement = false;
        }
        this.announcement = dynamicMessage;
    }


    /**
     * Opens a profile. Empty ids, XT-10000 and persons with negative hasOpened are ignored. Ids
     * starting XT- or EXT_ open public info, others the person screen with the chat type; readOnly
     * is true when no header is given. Request 3.
     */
    public void openUserInfo(final String userId, BaseModel header) {
        if (StringUtils2.isEmpty(userId) || userId.equals("XT-10000")) {
            return;
        }
        if (header != null && (header instanceof Person) && ((Person) header).hasOpened < 0) {
            return;
        }
        boolean readOnly = header == null;
        ActivityUtils.hideKeyboard(ChatActivity.this);
        Intent intent = new Intent();
        if (userId.startsWith("XT-") || userId.startsWith("EXT_")) {
            intent.setClass(this, PublicInfoActivity.class);
        } else {
            intent.setClass(this, XTUserInfoFragmentNewActivity.class);
            intent.putExtra("extra_group_type", chatType);
            intent.putExtra("ParentActivityName", "ChatActivity");
            TrackUtils.reportSimple("contact_personinfo");
            TrackUtils.reportSimple("contact_total");
        }
        intent.putExtra("userId", userId);
        intent.putExtra("header", header);
        intent.putExtra("isFromChat" , true);
        intent.putExtra("readOnly", readOnly);
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    /**
     * Opens group settings to save a message to an important group; only with a message id.
     * Request 11.
     */
    public void openGroupSetting(String groupId, String userId, boolean isSetName, String messageId) {
        if (!StringUtils2.isBlank(messageId)) {
            ActivityUtils.hideKeyboard(ChatActivity.this);
            Intent intent = new Intent();
            intent.setClass(this, GroupSettingActivity.class);
            intent.putExtra("intent_is_from_saveto_importantgroup_by_message", true);
            intent.putExtra("intent_msgid", messageId);
            intent.putExtra("groupId", groupId);
            intent.putExtra("userId", userId);
            intent.putExtra("IsSetName", isSetName);
            startActivityForResult(intent, 11);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * 处理列表触摸事件
     *
     * @param v   列表布局控件
     * @param ev  列表事件
     * @param y   列表滚动的位置
     * @param isFrist  是否重置y
     * @param deltY 判断滚动距离
     * @return 是否消费了该事件
     */
    public boolean handleListTouch(View v, MotionEvent ev, float y, boolean isFrist, int deltY) {
        boolean handle = true;

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            float eventY = ev.getY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                if ((this.groupUnreadTip != null && this.groupUnreadTip.isShowing())
                        && this.hideHintRunnable != null) {
                    this.uiHandler.postDelayed(this.hideHintRunnable, 10000);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // y is a parameter, so resetting it affects only this call.
                if (isFrist) {
                    y = eventY;
                }
                if (eventY - y > deltY
                        && this.groupUnreadTip != null) {
                    this.groupUnreadTip.show(true);
                } else if (eventY - y < 0
                        && this.groupUnreadTip != null) {
                    this.groupUnreadTip.hide(true);
                }
            }
            ActivityUtils.hideKeyboard(this);
            inputPanel.hide();
            if (TextUtils.isEmpty(messageInput.getText().toString())) {
                this.resetInputState();
            }
            handle = false;
        }
        return handle;
    }

    public boolean isCanSendMessage() {
        return this.autoRefresh;
    }

    /**
     * 获取目标的id
     *
     * @return 群组的第一个参与者或当前人员的id
     */
    public String getTargetId() {
        // Needs a non-null participant list; an empty one is refilled from the cache before the
        // first id is taken.
        String targetId = null;
        if (this.group != null) {
            if (this.group.paticipantIds.isEmpty()) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            if (!this.group.paticipantIds.isEmpty()) {
                targetId = this.group.paticipantIds.get(0);
            }
        } else {
            targetId = this.personDetail != null ? this.personDetail.id : this.userId;
        }
        return targetId;
    }

    /**
     * 初始化人员
     *
     * @return 人员的oid
     */
    public String resolvePersonOid() {
        // With a group it only sets personId to the first participant and returns null; without
        // one it returns personDetail's oid, or null.
        if (this.group != null) {
            if (this.group.paticipantIds.isEmpty()) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            if (!this.group.paticipantIds.isEmpty()) {
                this.personId = this.group.paticipantIds.get(0);
            }
        } else if (this.personDetail != null) {
            return this.personDetail.oid;
        }
        return null;
    }

    public void showCollectionSuccess() {
        {
            showBottomTag(getString(R.string.collection_succ), new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    LightAppLauncher.openAppOrUrlWithName(ChatActivity.this, MessageDirectionHelper.MY_ZONE_APP_ID, getString(R.string.my_zone), "");
                }
            });
        }
    }

    /**
     * 正常状态的底部布局显示
     */
    public void showNormalBottom() {
        // A chat whose bar should be hidden hides it again when multi-select ends.
        if (isBottomHidden(group)) {
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
        }
        msgBottom.setVisibility(View.VISIBLE);
        bottomPanel2.setVisibility(View.GONE);
        tagBottom.setVisibility(View.GONE);
    }

    /**
     * 工具状态的底部布局显示
     */
    public void showToolsBottom() {
        // The bar is shown even for chats that hide it, since the multi-select actions live there.
        if (isBottomHidden(group)) {
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.VISIBLE);
        }
        msgBottom.setVisibility(View.GONE);
        tagBottom.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.VISIBLE);
        mergeLayout.setVisibility(View.VISIBLE);
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        bottomPanel2.startAnimation(enter);
    }

    /**
     * 标记是否是工具按钮的底部布局
     */
    public boolean isToolsBottomShown() {
        return bottomPanel2.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaves multi-select first, then plays the tag's show animation, which hides the tag again at
     * its end.
     */
    public void showTagLayout() {
        if (this.isSessionReady) {
            showAppInfo(null);
        }
        tagBottom.setVisibility(View.VISIBLE);
        dismissAnnouncement();
        // 执行显示动画
        Animation enter = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.chat_bottom_tag_show);
        tagBottom.startAnimation(enter);
        enter.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagBottom.clearAnimation();
                tagBottom.setVisibility(View.GONE);
            }
        });
    }

    public void resetBottomState() {
        setInputMode(0);
    }

    /**
     * A new popup is made only when none is showing. It sits above the bottom by two bottom
     * heights plus a margin; for example 50 dp heights and an 8 dp margin give 108 dp.
     */
    public void showToolPopup() {
        if (appPopupMenu == null || !appPopupMenu.isShowing()) {
            appPopupMenu = new AppPopupWindow(ChatActivity.this);
            int offsetY = (int) (getResources().getDimension(R.dimen.message_bottom_height) * 2.0F
                    + getResources().getDimension(R.dimen.common_margin_dz2));
            appPopupMenu.showAtLocation((View) ChatActivity.this.findViewById(R.id.chat_lay), Gravity.BOTTOM, 0, offsetY);
            appPopupMenu.update();
        }

    }

    public void updateAnnouncementIcon() {
        if (this.isFinishing()) {
            return;
        }
        if (TeamSettings.isGroupSearch()) {
            this.titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
        } else {
            this.titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_title);
        }
    }

    /**
     * 刷新界面
     */
    public void refreshTitle() {
        // The title falls back to the group name, then the person's name.
        if (this.title == null) {
            this.title = this.group != null ? this.group.groupName : "";
        }
        if (StringUtils2.isEmpty(this.title) && this.personDetail != null) {
            this.title = this.personDetail.name;
        }
        this.titleBar.setTopTitle(this.title);
        this.titleBar.setChatTopTitle(this.group, 0, this.personDetail, this.avatarClickListener);
        if (TextUtils.equals("XT-10000", userId)) {
            titleBar.setRightBtnIcon(R.drawable.selector_message_btn_phone);
            if (TextUtils.equals("XT-10000", this.publicId)) {
                this.titleBar.setRightBtnText("");
            }
        }
        // XT-10000 dials the service hotline; public accounts and persons with non-negative
        // hasOpened whose bit 2 is set open public info; all others open group settings with
        // request 0. Example: hasOpened 5, binary 101, has bit 2; 3, binary 011, does not.
        this.titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.equals("XT-10000", userId)) {
                    Uri uri = Uri.parse("tel:" + ServerConfig.servicePhoneHotline);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    ChatActivity.this.startActivity(intent);
                } else {
                    boolean checkFlag = group != null && group.isPublicAccount();
                    if (checkFlag) {
                        openPublicInfo(personDetail);
                    } else {
                        checkFlag = personDetail != null && personDetail.hasOpened >= 0 && (personDetail.hasOpened >> 2 & 1) == 1;
                        if (checkFlag) {
                            openPublicInfo(personDetail);
                        } else {
                            openGroupSettings(StringUtils2.isEmpty(groupId) ? "" : groupId, userId, false);
                        }
                    }
                }
            }
        });
        // Participants then load in the background and update the title count.
        loadParticipants();
    }

    /**
     * 后台加载群成员后刷新标题
     */
    public void loadParticipants() {
        // Reads participant ids on a background task; an empty or null result changes nothing. A
        // result replaces the group's list, updates the count for group chats and re-picks the
        // chat target.
        if (group != null) {
            TaskManager.request(null, new TaskManager.TaskCallback() {
                private List<String> paticipantIds = null;

                public void queryParticipants(Object data) throws AbsException {
                    this.paticipantIds = GroupCacheDao.getParticipantIds(group.groupId);
                }

                @Override
                public void run(Object data) throws AbsException {
                    queryParticipants(data);
                }

                @Override
                public void fail(Object data, AbsException e) {
                    onFail(data, e);
                }

                public void onFail(Object data, AbsException e) {
                }

                public void applyParticipants(Object data) {
                    if(this.paticipantIds == null || this.paticipantIds.isEmpty()) {
                        return;
                    }
                    group.paticipantIds = this.paticipantIds;
                    if (group.groupType == 2) {
                        int personCount = group.paticipantIds != null ? group.paticipantIds.size() : 0;
                        titleBar.setChatTopTitle(group, personCount, personDetail, avatarClickListener);
                    }
                    loadChatTarget();
                }

                @Override
                public void success(Object data) {
                    applyParticipants(data);
                }
            });
        }
    }

    /**
     * 刷新聊天状态
     *
     * @param currentMessage 当前消息
     * @param isForward      是否为转发
     */
    public void toggleMultiSelect(Message2 currentMessage, boolean isForward) {
        if (this.chatAdapter == null) {
            return;
        }
        // Each call flips the mode; isForward true keeps forwardPending when leaving.
        this.isSessionReady = !this.isSessionReady;
        this.chatAdapter.setMultiSelect(this.isSessionReady, currentMessage);
        if (this.isSessionReady) {
            this.showToolsBottom();
        } else {
            if (!isForward) {
                this.forwardPending = false;
            }
            this.showNormalBottom();
        }
    }

    /**
     * 同步一条新消息
     */
    @Override
    public void showEntry(final SendMessageItem item) {
        // the presenter sends picked files from a background thread; the list is the UI thread's
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appendMessage(item);
            }
        });
    }

    /**
     * The argument is the countdown length given to PollTimer, 500 from showMsgPopup. When it
     * ends, the previous query is cancelled, unread mentions with flag 1 are read in the
     * background and the popup shows the result.
     */
    public void loadUnreadMentions(long unreadCount) {
        if (this.mentionEnabled) {
            if (this.countdownTimer == null) {
                this.countdownTimer = new PollTimer();
            }
            this.countdownTimer.startCountdown(unreadCount, new PollTimer.PollListener() {
                @Override
                public void onCountdownTick(long secondsUntilFinished) {
                }

                @Override
                public void onCountdownFinish() {
                    TaskManager.getInstance().getExecutor().cancelTask(ChatActivity.this.mentionRequestId, true);
                    ChatActivity.this.unreadMentionMsgs = new ArrayList<Message2>();
                    ChatActivity.this.mentionRequestId = TaskManager.request(null, new TaskManager.TaskCallback<Object>() {
                        @Override
                        public void success(Object data) {
                            if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                                ChatActivity.this.showMsgPopup(ChatActivity.this.unreadMentionMsgs);
                            }
                        }

                        @Override
                        public void fail(Object data, AbsException exception) {
                            MentionPopup.dismissMention(ChatActivity.this.loadingDialog);
                        }

                        @Override
                        public void run(Object data) throws AbsException {
                            ChatActivity.this.unreadMentionMsgs.clear();
                            ChatActivity.this.unreadMentionMsgs = MsgCacheItem.queryAllUnReadMentionMsgItem(ChatActivity.this.groupId, 1);
                        }
                    });
                }
            });
        }
    }

    public void switchBottomLayout(Message2 message2, boolean isFlag) {
        // True shows a forward-only bar, as JoinToForwardEvent uses; false shows the delete, merge
        // and collect bar. Either way multi-select is toggled.
        if (isFlag) {
            deleteLayout.setVisibility(View.GONE);
            mergeLayout.setVisibility(View.GONE);
            collectionLayout.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
            mergeLayout.setVisibility(View.VISIBLE);
            collectionLayout.setVisibility(View.VISIBLE);
            forwardLayout.setVisibility(View.GONE);
        }
        toggleMultiSelect(message2, false);
    }

    /**
     * 展示公众号的新闻
     *
     * @param url   网址
     * @param title 网址的文字描述
     */
    public void openNewsWebView(String url, String title) {
        Intent intent = new Intent(this, NewsWebViewActivity.class);
        intent.putExtra("webviewUrl", url);
        intent.putExtra("titleName", title);
        // Public account chats without personDetail resolve it from the first participant so its
        // safe mode can hide the page menu.
        if (this.group != null && this.group.isPublicAccount() && this.personDetail == null) {
            if (this.group.paticipantIds == null) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            if (this.group.paticipantIds != null && !this.group.paticipantIds.isEmpty()) {
                this.personDetail = PersonDataHelper.getInstance().getByPersonId(this.group.paticipantIds.get(0));
            }
        }
        if (personDetail != null && personDetail.isPubSafeMode()) {
            intent.putExtra("should_show_menu", false);
        }
        startActivity(intent);
    }

    /**
     * The dot's BadgeView is created once and kept in the more button's tag. It shows when isFlag
     * is set and either the first-manager setting is still on for a group the user manages or the
     * presenter finds a new app in appList.
     */
    @Override
    public void setRefreshing(boolean isFlag) {
        BadgeView badgeView = null;
        Object tag = this.badgeButton.getTag();
        if (tag == null) {
            badgeView = new BadgeView(this, this.badgeButton);
            badgeView.setBadgePosition(2);
            this.badgeButton.setTag(badgeView);
        } else {
            badgeView = (BadgeView) tag;
        }
        if (isFlag && AppSettings.getBooleanDefaultTrue("first_manager_group_app") && group != null && group.isGroupManagerIsMe()) {
            badgeView.showDotWithMargin(true, 2);
        } else if (isFlag && this.chatPresenter != null && this.chatPresenter.hasNewGroupApp(this.appList)) {
            badgeView.showDotWithMargin(true, 2);
        } else {
            badgeView.hide();
        }
    }






	
    private boolean unreadTipShown = false;



    /**
     * Cleared and dropped in onDestroy.
     */
    public List<Message2> messageList = null;




    private LoadingDialog progressDialog;
    /**
     * Index of the @ typed in the input, used to splice in names from request 100.
     */
    private int replyCursorPos = 0;

	@com.squareup.otto.Subscribe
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
                if (!handleCloudhubChatUri()) {
                    finish();
                }
            }
        });
    }

    /**
     * Once data loaded, returns the group id, name, zero unread and the last message to the
     * caller, then marks the chat read, using cache type 3 for public accounts.
     */
    @Override
    public void finish() {
        // The public session is cleared first, loaded or not.
        EcLiteDispatcher.clearPublicSession("");
        if (dataLoaded) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("groupId", groupId);
            resultIntent.putExtra("groupName", title);
            resultIntent.putExtra("unreadCount", 0);
            Message2 m2 = chatAdapter.getLastMessage();
            if (m2 != null) {
                resultIntent.putExtra("lastMessageId", m2.msgId);
                resultIntent.putExtra("lastMessageSendTime", m2.sendTime);
            }
            setResult(Activity.RESULT_OK, resultIntent);
            ActivityUtils.hideKeyboard(this);
            super.finish();
            int openType = 0;
            if (!TextUtils.isEmpty(publicId)) {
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

	/**
	 * NOTICE drops the stored announcement and WORKFLOW the banners.
	 */
	@Override
	public void showWarning(String s) {
        if (TextUtils.equals(s, "NOTICE")) {
            announcement = null;
        } else if (TextUtils.equals(s, "WORKFLOW")) {
            chatBanners = null;
        }
	}

	@Override
	public void showError(String error) {
		ToastUtils.showToast(this, error, 1);
	}

	public boolean isChatNormal() {
		return group != null && group.isChatNormal();
	}

	public void setMergeButtonsEnabled(boolean enble) {
		mergeLayout.setEnabled(enble);
		forwardLayout.setEnabled(enble);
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
		deleteLayout.setEnabled(enable);
		deleteIcon
				.setBackgroundResource(enable ? com.hqy.yzj.R.drawable.delete_btn_selector
						: com.hqy.yzj.R.drawable.more_btn_delete_press);
	}

	public void refreshChatWith(SendMessageItem item) {
		showToolPopup();
		appendMessage(item);
	}

	/**
	 * Shown once, and only with a first unread id and at least 10 unread; the adapter then marks
	 * where unread starts. Example: 9 unread hides the tip.
	 */
	public void showUnreadTip(int num) {
		if (TextUtils.isEmpty(pendingMsgId) || num < 10) {
			unreadTipView.setVisibility(View.GONE);
		} else if (!unreadTipShown) {
			unreadTipShown = true;
			unreadTipView.setVisibility(View.VISIBLE);
			unreadTipView.setText(getString(R.string.chat_tips_new_unread, num));
			chatAdapter.setUnreadStartMsgId(pendingMsgId);
		}
	}

    /**
     * Normal send: not a pre-send, so the list is refreshed.
     */
    public void appendMessage(SendMessageItem item) {
        sendMessageItem(item, false);
    }

	public void updateMessage(Message2 msg) {
		chatPresenter.saveAsEmotion(msg);
	}

	public void openGroupSettings(String groupId, String userId,
			boolean hasOpened) {
        ActivityUtils.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setClass(ChatActivity.this, GroupSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        intent.putExtra("IsSetName", hasOpened);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void notifyDataSetChanged() {
		if (isFinishing()) {
			return;
		}
		chatAdapter.notifyDataSetChanged();
	}

    /**
     * Routes each started screen's result by request code; several cases return early when no
     * intent came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Group settings: quitting finishes with the new group id; a different group id closes
            // this screen to switch; otherwise delete-all, mark-read and file flags apply and the
            // group reloads.
            case 0:
                if (Activity.RESULT_OK == resultCode && chatAdapter != null) {
                    chatAdapter.setMultiSelect(false);
                    String newGroupId = "";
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
                        if (!StringUtils2.isEmpty(newGroupId) && !newGroupId.equals(groupId)) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("NewGroupId", newGroupId);
                            setResult(Activity.RESULT_OK, resultIntent);
                            ActivityUtils.hideKeyboard(this);
                            // super.finish skips this class's finish override, so no last-message
                            // result is set; the code below still runs.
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
                            chatPresenter.sendFilesFromIntent(intent);
                        }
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
                        String picPath = FilePathResolver.getPath(this, intent.getData());
                        if (com.melvenix.android.util.StringUtils2.isNotEmpty(picPath)) {
                            openPhotoFilter(this, picPath);
                        } else {
                            sendUriFile(intent.getData(), false);
                        }
                    }
                }
                break;
            // Camera: the media scanner is told about the file, a pending quick preview is dropped
            // and the photo is sent compressed.
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    cameraFilePath = Cache.getLastCameraImgFileName();
                    String pic_path = BitmapUtils.getTempFile(cameraFilePath).toString();
                    boolean isOriginalPic = false;
                    Intent intentBroadcast = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(BitmapUtils.getTempFile(cameraFilePath));
                    intentBroadcast.setData(uri);
                    sendBroadcast(intentBroadcast);
                    if (uiHandler != null) {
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

                    // Public profiles, ids starting XT- or EXT_, only save a changed subscribe
                    // value; other profiles that return a user id close this screen with it.
                    if (personDetail != null
                            && !TextUtils.isEmpty(personDetail.id)
                            && (personDetail.id.startsWith("XT-") || personDetail.id.startsWith("EXT_"))) { // 粗校验
                        if (personDetail.subscribe != intent.getIntExtra("subscribe", 0)) {
                            personDetail.subscribe = intent.getIntExtra("subscribe", 0);
                            PersonDataHelper.getInstance().updatePerson(personDetail, false);
                        }
                    } else {
                        String newUserId = "";
                        if (intent.hasExtra("userId")) {
                            newUserId = intent.getStringExtra("userId");
                        }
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
                    chatPresenter.sendFilesFromIntent(intent);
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
                if (Activity.RESULT_OK == resultCode) {
                    chatPresenter.sendFilesFromIntent(intent);
                }
                if (announcementBanner != null){
                    announcementBanner.setShown(false);
                }
                break;
            // Multi-image picker: videos are sent one by one and images in one batch; the original
            // flag is passed as isGif, so originals skip compression.
            case 10: {
                if (Activity.RESULT_OK == resultCode) {
                    boolean isOriginalPic = intent.getExtras().getBoolean("result_original");
                    List<ru.truba.touchgallery.model.MediaItem> lisitems = (List) intent.getExtras().get("result");
                    List<String> imagePaths = new ArrayList<String>();
                    for (ru.truba.touchgallery.model.MediaItem i: lisitems){
                        if (i.getMediaType() == 3) {
                            sendGalleryMedia((ru.truba.touchgallery.model.VideoItem) i);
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
            case TAKE_VIDEO_REQUEST:
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    String path = intent
                            .getStringExtra("intent_the_path_of_video");
                    if (!TextUtils.isEmpty(path)) {
                        // The recorded video's thumb is expected beside it, with .mp4 replaced by
                        // .jpg.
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
                ChatParams info = new ChatParams(true);
                info.setGroup(group);
                info.setPublicId(publicId);
                info.setUserId(userId);
                if (chatPresenter != null) {
                    chatPresenter.getAppList(info);
                }
                break;
            }
            // Meetings take the chosen persons from SelectedPersonStore and clear it after.
            case 16:
                if (Activity.RESULT_OK == resultCode) {
                    List<Person> participants = (List<Person>) SelectedPersonStore.getInstance().getObject();

                    VoiceMeetingLauncher.startWithMemberList(
                            this, false, groupId, group.groupName, participants, 0);
                    SelectedPersonStore.getInstance().clear();
                }
                break;
            case 17:
                if (Activity.RESULT_OK == resultCode) {
                    List<Person> participants = (List<Person>) SelectedPersonStore.getInstance().getObject();

                    LiveStarter.startLiveWithMembers(
                            this, group.groupName, participants);
                    SelectedPersonStore.getInstance().clear();
                }
                break;

            case 18:
                if (Activity.RESULT_OK == resultCode) {
                    if (intent == null || intent.getExtras() == null) {
                        return;
                    }
                    Message2 msg = (Message2) intent.getExtras().getSerializable("msg");
                    String text = intent.getExtras().getString("content");

                    // Fixed voice text: the original is withdrawn, then the recognized message is
                    // sent.
                    withdrawMessage(msg, true);
                    appendMessage(ChatMessageFactory.buildRecognizedVoiceMessage(msg, text));
                }
                break;

            // Location sharing runs whatever the result code, as long as an intent came back.
            case 19:
                if (intent == null) {
                    return;
                }

                KDLocation info = (KDLocation) intent.getSerializableExtra("location");
                String name = "";
                String detailAddr = "";
                double lat = 0;
                double lng = 0;
                if (info != null) {
                    detailAddr = info.getAddress();
                    name = info.getFeatureName();
                    lat = info.getLatitude();
                    lng = info.getLongitude();
                }
                String pic = (String) intent.getSerializableExtra("picid");
                chatPresenter.shareLocation(lat, lng, name, detailAddr, pic);
                break;
            case 30:
                if (intent == null) {
                    return;
                }

                KDLocation info1 = (KDLocation) intent.getSerializableExtra("location");
                mLat = 0;
                mLon = 0;
                mFeatureName = "";
                mDetailAddress = "";
                if (info1 != null) {
                    mFeatureName = info1.getFeatureName();
                    mDetailAddress = info1.getAddress();
                    // A blank address falls back to the place name.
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

                chatPresenter.checkIn(mLat, mLon, mFeatureName, mDetailAddress, intent);
                break;
            case 45:
                if (intent != null && resultCode == Activity.RESULT_OK
                        && intent.getBooleanExtra("hasUnreaderUserChange", false)) {
                    chatAdapter.refreshUnreadUsers();
                }
                break;
            // Mention picker result: names are spliced in where the @ was typed.
            case 100:
                atSelectorOpen = false;
                if (Activity.RESULT_OK == resultCode) {
                    currentState = -1;
                    resetBottomState();
                    boolean isAtAll = intent.getBooleanExtra("at_all", false);
                    String oldStr = messageInput.getText().toString();
                    StringBuffer atUserNames = new StringBuffer();
                    String oldStrFirst = oldStr.substring(0, replyCursorPos);
                    // The typed @ is dropped when a character sits at replyCursorPos. Example: hi
                    // @ with position 3 gives hi and a space before it, and an empty rest, so
                    // picking Ann makes hi @Ann with a trailing space.
                    String oldStrLast = oldStr.substring(replyCursorPos+ (replyCursorPos + 1 > oldStr.length() ? 0 : 1), oldStr.length());
                    // At-all is honoured unless the user is not a manager and only managers may
                    // use it; otherwise the picked persons are inserted. Example: at_all from a
                    // non-manager in a manager-only group inserts the persons.
                    if (!isAtAll || !group.isGroupManagerIsMe() && group.isOnlyManagerCanAtAll()) {
                        List<Person> persons = (List<Person>) intent.getSerializableExtra("reply_contact_result");
                        if (persons == null) {
                            // Persons missing from the intent are taken from SelectedPersonStore,
                            // which is then emptied.
                            persons = (List<Person>) SelectedPersonStore.getInstance().getObject();
                            SelectedPersonStore.getInstance().setObject(null);
                        }
                        if (persons != null && persons.size() > 0) {
                            for (int i = 0; i < persons.size(); i++) {
                                Person person = persons.get(i);
                                atUserNames.append("@").append(person.name).append(" ");
                                atUserIds.add(person.id);
                            }
                        }
                    } else {
                        atUserNames.append("@ALL ");
                    }
                    messageInput.setText(oldStrFirst + atUserNames.toString() + oldStrLast);
                    messageInput.setSelection((oldStrFirst + atUserNames.toString()).length());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While not finishing, back is ignored as long as the recording overlay shows. Otherwise a
        // visible waterMarkLayout is hidden first, then the multi-select bar closes, and only then
        // does the default back run.
        if (isFinishing() || findViewById(com.hqy.yzj.R.id.record_dialog).getVisibility() != View.VISIBLE) {
            if (!isFinishing() && waterMarkLayout != null && waterMarkLayout.getVisibility() == View.VISIBLE) {
                waterMarkLayout.setVisibility(View.GONE);
            } else if (!isFinishing() && bottomPanel2.getVisibility() == View.VISIBLE) {
                showAppInfo(null);
            } else {
                super.onBackPressed();
            }
        }
    }

	/**
	 * The receiver is registered and arguments read before initView, and loadChatData2 starts the
	 * async load that ends in initChatViews; chatBroadcastHelper is created last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.hqy.yzj.R.layout.fag_xtchat_new);
		initTitleBar(this);
		// 清除推送
		MelvenixPushManager.cleanNotification(this);
        // On API 21 or later, while the screen is being mirrored, the projection notification is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && com.hpplay.link.LinkManager.getInstance().isMirroring()) {
            ProjectionNotifications.showProjectionNotification();
        }

		dataLoaded = false;
		groupChanged = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.chatactivity_close");
        filter.addAction("light_app_share_chat");
        filter.addAction("com.dornemex.xt.net_state");
        filter.addAction("com.dornemex.network.connect.success");
        filter.addAction("light_app_share");
        registerReceiver(myBroadcastReceiver, filter);
		parseArguments(getIntent().getExtras());
		initView();
		loadChatData2();
        chatBroadcastHelper = new ChatTypeDialogs();
	}

	@Override
	protected void onDestroy() {
		// Stops a recording without keeping it, cancels requests and closes popups; cleanup after
		// super.onDestroy runs only when data loaded, since it uses the panel and presenter.
		if (voiceRecorder != null) {
			voiceRecorder.stopRecord(false);
		}
		if (taskId != -1) {
			RequestManager.getInstance().getExecutor().cancelTask(taskId, true);
		}
		if (chatAdapter != null) {
			chatAdapter.onDestroy();
		}
		RequestManager.getInstance().getExecutor().cancelTask(groupRequestId, true);
        RequestManager.getInstance().getExecutor().cancelTask(detailRequestId, true);
		if (messageList != null) {
			messageList.clear();
			messageList = null;
		}
		dismissAnnouncementDialog();
        dismissAnnouncement();
		super.onDestroy();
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

		inputPanel.recycle();

		ImageUtils.recycleCachedBitmaps();

		if (countdownTimer != null) {
			countdownTimer.cancelTimer();
		}
		RequestManager.getInstance().getExecutor().cancelTask(mentionRequestId, true);
		MentionPopup.dismissMention(loadingDialog);
		((MelvenixApplication) getApplication()).releaseWakeLock();

        chatPresenter.onDestroy();
        BusProvider.unregister(chatEventReceiver);
    }

    /**
     * Puts a reply text in the input; when param names a replyMsgId found in the loaded list, the
     * reply target is set first.
     */
    @com.squareup.otto.Subscribe
    public void onFillInMsgEvent(ReplyParam replyParam) {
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

        if (TextUtils.isEmpty(replyMsgId) || !CollectionUtils.isNotEmpty(chatAdapter.mMessages)) {
            messageInput.setText(replyParam.mReply);
            messageInput.setSelection(replyParam.mReply.length());
            currentState = -1;

            resetBottomState();
        } else {
            final String matchId = replyMsgId;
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
                replyToMessage(replyedMsg);
            }
            messageInput.setText(replyParam.mReply);
            messageInput.setSelection(replyParam.mReply.length());
            currentState = -1;

            resetBottomState();
        }
    }





    /**
     * Permission request codes passed to PermissionUtils and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_AUDIO_REQ_CODE = 2003;
    private static final int PERMISSION_CAMERA_VIDEO_REQ_CODE = 1005;
    private static final int PERMISSION_LOCATION_REQ_CODE = 1006;
    private static final int PERMISSION_VOICE_MEETING_REQ_CODE = 1007;
    private static final int PERMISSION_LIVE_MEETING_REQ_CODE = 1008;//视频会议
    /**
     * Request code for video capture, matched in onActivityResult.
     */
    private static final int TAKE_VIDEO_REQUEST = 13;
    /**
     * uiHandler codes: 7 jumps to a message, 10001 puts the list header into its loading state.
     */
    protected static final int JUMP_LATEST_MSG = 7;
    protected static final int REFRESH_LOADING = 10001;






    private TextView titleText;
    private WaterMarkRelativeLayout rootWaterMarkLayout;




    /**
     * True between onResume and onPause, so onPause's work runs once per resume.
     */
    private boolean isForeground = false;


    private boolean isFromShare = false;


    private int lastStatus = -1;


    /**
     * Set in initChatViews; onResume refreshes only after it.
     */
    private boolean isStarted = false;

    private boolean isFirstLoad = false;



    /**
     * Group file link: without folderId it opens the group files list on tab 2, with it that
     * folder; outside an enabled group a dialog shows instead.
     */
    @com.squareup.otto.Subscribe
    public void onGroupFileSchemeEvent(UriHolder uh) {
        TrackUtils.reportWithLabel(null,"groupfile_file_fromwhich");
        if (group != null && group.isEnable()) {
            Uri uri = uh.getUri();
            String folderid = uri.getQueryParameter("folderId");
            String folderName = uri.getQueryParameter("folderName");
            if (StringUtils2.isBlank(folderid)) {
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

    /**
     * Starts multi-select with the forward-only bar and hides delete.
     */
    @com.squareup.otto.Subscribe
    public void onJoinToForwardEvent(JoinToForwardEvent sh) {
        isFirstLoad = true;
        if (!isFromShare) {
            switchBottomLayout(null, true);
        }
        deleteLayout.setVisibility(View.GONE);
    }

    /**
     * Back key order: close the menu popup, then drop an empty reply, then leave multi-select or
     * close the panel; only then the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                return true;
            } else if (hasReplyTarget()
                    && TextUtils.isEmpty(messageInput.getText().toString())) {
                resetInputState();
                return true;
            } else if (handleBackKey()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @com.squareup.otto.Subscribe
    public void onMsgUnreadChanged(MsgUnreadChangedEvent pmbj) {
        if (chatAdapter != null) {
            chatAdapter.refreshUnreadState();
        }
    }

    /**
     * Runs once per resume: cancels a recording, leaves the bus, stops voice playback, saves the
     * draft and the input type.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isForeground == false)
            return;
        isForeground = false;
        if (isTimerRunning.get()) {
            stopRecording(false);
        }
        BusProvider.unregister(this);
        if (VoicePlayer.stopPlayback() && chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        VoicePlayer.onDestroy();
        EContactApplication.setActivityInvisible();
        saveDraft();
        updateGroupInputType();
        if (chatAdapter != null) {
            chatAdapter.onActivityPause();
        }
        if (chatPresenter != null) {
            chatPresenter.onPause();
        }
    }


    /**
     * Finds the removed message by id in the background and removes it on the main thread.
     */
    @com.squareup.otto.Subscribe
    public void onRemoveMsgChanged(final ContentHolder contentHolder) {
        if (contentHolder != null && contentHolder.getContent() != null) {
            Logger.debug("onRemoveMsgChanged", contentHolder.getContent());
            RequestManager.request(null, new RequestManager.RequestCallback<Object>() {
                Message2 entity = null;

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
     * Grants continue the action that asked: video capture, voice or live meeting, the location
     * menu or voice recording; denials do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int code, List<String> list) {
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
                        extraMenuDialog.show();
                    }
                } else if (code == PERMISSION_AUDIO_REQ_CODE) {
                    startVoiceRecord();
                }
            }

            @Override
            public void onPermissionsDenied(int code, List<String> list) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity receives bus events only while in front.
        BusProvider.register(this);
        isForeground = true;

        EContactApplication.setActivityVisible();
        if (isStarted) {
            refreshOnResume();
        }
        isRecording = false;
    }

    /**
     * Clears the current group id that refreshOnResume set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        UserPrefs.setCurrentGroupId("");
    }


    /**
     * Unknown links offer an update check.
     */
    @com.squareup.otto.Subscribe
    public void onUnKnownEvent(UnhandledSchemeEvent mw) {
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

    @com.squareup.otto.Subscribe
    public void onUserWorkStatusChangeEvent(WorkStatusChangedEvent sce) {
        if (group != null && group.groupType == 1 && !TextUtils.isEmpty(userId)) {
            loadPersonDetail(userId);
        }
    }

    @com.squareup.otto.Subscribe
    @Deprecated
    public void onUserWorkStatusEvent(ContactList cce) {
        if (null != chatAdapter) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the group apps and rebuilds the panel unless traceless, whose panel stays.
     */
    @Override
    public void showList(List<GroupAppInfo> appList, boolean isLoadingComplete) {
        this.forwardItems = appList;
        if (!isSelectMode) {
            setupPanelMenu();
        }
    }

    /**
     * Posts JUMP_LATEST_MSG with the id; the handler collapses the banner and scrolls the list to
     * it.
     */
    public void jumpToMessageDelayed(final String msgId, final long intervalTime) {
        Message message = uiHandler.obtainMessage(JUMP_LATEST_MSG);
        message.getData().putString("jump_msg_id", msgId);
        uiHandler.sendMessageDelayed(message, intervalTime);
    }

    /**
     * Puts the text into the input box with the cursor at its end (double-click on a message text).
     */
    public void fillInput(String text) {
        messageInput.setText(text);
        messageInput.setSelection(messageInput.getText().length());
    }

    public void insertAtMention(String name) {
        if (!messageInput.getText().toString().contains("@" + name))
            messageInput.append("@" + name + " ");
    }

    /**
     * Opens the gallery on the tapped message with each displayable image in the list. Types 4 and
     * 10 are images; types 8 and 15 count only as image files that are not original emojis, using
     * their file id. Example: image A, a text, a PDF and image B, tapping B gives two photos with
     * index 1.
     */
    public void showImageGallery(String msgId) {
        final int all = chatAdapter == null || chatAdapter.mMessages == null ? 0 : chatAdapter.mMessages.size();
        final ArrayList<ru.truba.touchgallery.model.PhotoInfo> photos = new ArrayList<>();
        int selectedIndex = -1;
        for (int i = 0; i < all; i++) {
            Message2 entity = chatAdapter.getMessageAt(i);
            if (entity.msgType == 4 || entity.msgType == 10 || entity.msgType == 8 || entity.msgType == 15) {
                FileMessageWrapper wrapper = new FileMessageWrapper(entity);
                ru.truba.touchgallery.model.PhotoInfo photo = new ru.truba.touchgallery.model.PhotoInfo();
                photo.idOnServer = wrapper.msgId;
                if (wrapper.paramJson != null) {
                    wrapper.parseParam();
                    try {
                        photo.mSize = Long.valueOf(wrapper.size);
                    } catch (NumberFormatException e) {

                    }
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
                if (TextUtils.equals(wrapper.ext, "gif")) {
                    photo.isGifType = 1;
                }
                photo.fromServer = wrapper.msgType == 4 ? 0 : 1;
                photo.isSecFile = wrapper.msgType == 15;
                // Status 3 or 5 use the local file and need a local path.
                if (entity.status == 3 || entity.status == 5) {
                    // skip images that have no local file yet
                    if (TextUtils.isEmpty(entity.localPath)) {
                        continue;
                    }
                    photo.localPath = entity.localPath;
                }
                photos.add(photo);
                if (msgId.equals(wrapper.msgId)) {
                    selectedIndex = photos.size() - 1;
                }
            }
        }
        if (selectedIndex >= 0) {
            // Saving is offered only for non-external groups; nothing opens when the tapped
            // message was not collected.
            boolean openSave = group != null && !group.isExtGroup();
            MultiImagesFrameActivity.launchWithGroup(this, publicId, photos, selectedIndex, openSave, groupId);

        }
    }

    /**
     * A queued REFRESH_LOADING from an earlier send is dropped, so a failed load does not leave
     * the list header in the loading state.
     */
    private void resetLoadingState() {
        uiHandler.removeMessages(REFRESH_LOADING);
    }

    /**
     * Back first leaves multi-select, then closes an open input panel; true when it was used up.
     */
    private boolean handleBackKey() {
        if (isSessionReady) {
            toggleMultiSelect(null, false);
            return true;
        }
        if (inputPanel.isPanelShown()) {
            inputPanel.hide();
            return true;
        }
        return false;
    }

    /**
     * Loads the page around the given message id.
     */
    public void forwardToPresenter(String massage) {
        messageLoader.loadMiddle(massage);
    }

    public void jumpToMessage(String msgId) {
        jumpToMessageDelayed(msgId, 0);
    }

    /**
     * Loads older messages: the header shows loading, then the page before the given message id is
     * requested.
     */
    public void onMessageSent(String content) {
        uiHandler.sendEmptyMessage(REFRESH_LOADING);
        messageLoader.loadOld(content);
    }

    /**
     * Loads newer messages after the given id.
     */
    public void sendTextMessage(String voiceResultText) {
        messageLoader.loadNew(voiceResultText, false, true);
    }

    public void copyToClipboard(String text) {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(text);
        TrackUtils.reportSimple("msg_copy");
    }

    /**
     * Opens a panel app. A new app is marked read first; an appid opens a light app or a group
     * app; otherwise the URI host picks a built-in function.
     */
    @com.squareup.otto.Subscribe
    public void schemeAppClick(DomainHolder pm) {
        GroupAppInfo app = pm.getDomain();
        if (app == null) {
            return;
        }
        if (app != null && app.getIsNew() == 1){
            app.setIsNew(0);
            if (chatPresenter != null) {
                chatPresenter.markGroupAppRead(app);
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
        if (!TextUtils.isEmpty(appId)) {
            TrackUtils.reportWithLabel("session_panel_item", app.getAppName());
            // Two app ids get dedicated requests; every other id goes through
            // chatPresenter.openApp.
            if (TextUtils.equals(appId, "10137")) {
                // lastStatus 1 sends a personal red packet to the target; otherwise a group one
                // sized one more than the participant list, so 4 ids give 5.
                if (lastStatus == 1) {
                    String from = getTargetId();
                    if (!TextUtils.isEmpty(from)) {
                        openLightApp(RedPacketHelper.createPersonalRedPacket(from), null, 0, null);
                    }
                } else {
                    int count = group != null && group.paticipantIds != null ? group.paticipantIds.size() + 1 : 0;
                    openLightApp(RedPacketHelper.createSendRandomRedPacket(groupId, count), null, 0, null);
                }
            } else if (TextUtils.equals(appId, "10541")) {
                String from = getCurrentTitle();
                String groupType = group != null ? String.valueOf(group.groupType) : "1";
                openLightApp(AppListManager.buildGroupAppRequest(groupId, groupType, from), null, 0, null);
                AppSettings.resetFlag("first_manager_group_app");
            } else {
                // Without a group id the app opens for the chat target as type 1; with one, for
                // the group, its type and member count.
                if (TextUtils.isEmpty(groupId)) {
                    chatPresenter.openGroupApp(app, null, getTargetId(), 1, 0);
                } else {
                    int count = group != null && group.paticipantIds != null ? group.paticipantIds.size() + 1 : 0;
                    chatPresenter.openGroupApp(app, groupId, null, group != null ? group.groupType : 1, count);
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
                        openFileChooser2();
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
                        if (!PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            PermissionUtils.requestPermissions(this, PERMISSION_LOCATION_REQ_CODE, Manifest.permission.ACCESS_COARSE_LOCATION);
                        } else {
                            TrackUtils.reportWithLabel("session_panel_item", getString(R.string.multexpression_item_location));
                            if (DensityUtils.isImageCaptureDisabled(this)) {
                                DialogUtils.showMockLocationDialog(this);
                            } else {
                                extraMenuDialog.show();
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
                        // Unknown hosts post UnhandledSchemeEvent, which onUnKnownEvent turns into an
                        // update prompt.
                        BusProvider.getBus().postToMainThread(new UnhandledSchemeEvent());
                        break;
                }
            }
        }
    }

    /**
     * True unless personDetail restricts sharing: public accounts use their own flag, and persons
     * check the given id when one is passed.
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

    /**
     * Shows text full screen with a watermark. The stub is inflated once, the views are set up
     * once, a quick tap closes it, and a long press copies the text.
     */
    public void showFullScreenText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // After inflation the stub is gone from the layout, so later calls find null and skip
            // it.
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
                    long oldTouchTime = 0;
                    long clickInterval = 300;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();

                        // An up within 300 ms of its down closes the view; slower touches fall
                        // through to selection and scrolling.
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

            // Same watermark rule as the chat: safe-mode groups and person chats without a group.
            if ((group != null && group.isSafeMode()) //公聊
                || group == null && !TextUtils.isEmpty(userId)) { //私聊
                rootWaterMarkLayout.setBackgroundColor(getResources().getColor(R.color.fc6));
                rootWaterMarkLayout.setIsShowWaterMark(true);
            } else {
                rootWaterMarkLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
                rootWaterMarkLayout.setIsShowWaterMark(false);
            }
            // Bracketed names such as [smile] become emoji spans.
            SpannableString spanStr = EmojiHelper.buildEmojiText(
                MelvenixApplication.getContext(), text, "\\[\\S*?\\]");
            titleText.setText(spanStr);
            rootWaterMarkLayout.setVisibility(View.VISIBLE);
            titleText.setTextIsSelectable(true);
        }
    }


    /**
     * Starts a reply to msg: focuses the input and opens the keyboard, clears input, important and
     * traceless state, builds the reply item and sets the hint.
     */
    public void replyToMessage(final Message2 msg) {
        if (msg != null) {
            // Already in text state 0: focus again after 200 ms and mark the reply target in the
            // adapter; otherwise setInputState(0, msg) switches state and scrolls to the message.
            if (toolbarMode == 0) {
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

            // pendingFilePath receives the sender's user id, and pendingMessage2 the reply
            // built from the adapter's reply context.
            pendingFilePath = msg.fromUserId;
            pendingMessage2 = ChatMessageFactory.buildReplyMessage(msg, chatAdapter.getReplyContext());
            messageInput.setText("");
            clearImportantMode();
            // Traceless mode is left for a reply, panel first.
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




    private boolean isGroupChat;
    private boolean enableTouch = true;

    /**
     * Deletes on the server first; on success the message leaves the local cache, the group's last
     * message is refreshed and the list drops it only when the local delete worked. A server
     * failure shows its message.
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
                                            if (!StringUtils2.isEmpty(msg.msgId)) {

                                                MsgCacheItem.delete(groupId, msg);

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
     * Deletes locally first: the cache delete in the background and the list removal at once, then
     * the traceless server request, whose result is not acted on.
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

    /**
     * Resends a failed message. An image whose local path is the reset placeholder is rebuilt from
     * the oriPath and sendOriginImg in its param; everything else is resent with isPreSend true,
     * and sendMessageItem replaces the listed copy keeping its send time.
     */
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
                sendMessageItem.groupId = groupId;
                sendMessageItem.toUserId = userId;
                sendMessageItem(sendMessageItem, true);
                TrackUtils.reportSimple("msg_resend");
            }
        }
    }

    /**
     * The weak reference lets a delayed message outlive the activity without keeping it alive;
     * messages for a collected activity do nothing.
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
                    // The fetching indicator is shown only while touch is enabled.
                    case 5: // show fetching state in the title bar
                        if (activity.enableTouch) {
                            activity.titleBar.setFetchingMode(View.VISIBLE, activity.group != null && activity.group.isExtGroup());
                        }
                        break;
                    case 20:
                        activity.showExtNotice();
                        break;
                    // Fetches messages newer than the last listed one, or the newest page when the
                    // list is empty; posted by onGroupChangeEvent.
                    case 4: // reload messages after the last known one
                        String localLastId;
                        if (activity.chatAdapter.getLastMessage() != null) {
                            localLastId = activity.chatAdapter.getLastMessage().msgId;
                        } else {
                            localLastId = "";
                        }
                        if (!TextUtils.isEmpty(localLastId)) {
                            activity.messageLoader.loadLatestWithFlag(localLastId, true);
                        } else {
                            activity.messageLoader.refreshLatest(localLastId);
                        }

                        break;
                    case 10000:
                        activity.chatAdapter.notifyDataSetChanged();
                        activity.refreshAdapter();
                        break;
                    // Quick-send preview: the image is scaled into a 100 × 100 temp file at
                    // quality 60, decoded into the preview and tagged with its path; the temp file
                    // is deleted afterwards.
                    case 2: // show quick-send image preview

                        TrackUtils.reportWithLabel("msg_send", "快捷发图");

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
                    // Slides the preview out and hides it when the animation ends.
                    case 3: // hide quick-send image preview
                        final View layout = activity.findViewById(R.id.quick_image_layout);
                        Animation out = AnimationUtils.loadAnimation(activity, R.anim.popwindow_out_to_buttom);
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
                    case JUMP_LATEST_MSG: // jump to a given message
                        String jumpId = msg.getData().getString("jump_msg_id");
                        if (jumpId != null) {
                            if (activity.cardPopup != null && activity.cardPopup.isExpanded()) {
                                activity.cardPopup.collapseContent();
                            }
                            activity.chatAdapter.scrollToMessage(jumpId);
                        }
                        break;
                    case 19:
                        activity.chatAdapter.notifyDataSetChanged();
                        break;
                    // Posted by onMessageSent and dropped by resetLoadingState on failure.
                    case REFRESH_LOADING:
                        activity.chatAdapter.setHeaderState(LoadingHeader.HeaderState.Loading);
                        break;
                    case 6: // hide fetching state in the title bar
                        activity.titleBar.setFetchingMode(View.GONE, activity.group != null && activity.group.isExtGroup());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Bus subscriber living from initChatViews to onDestroy; it does the work that must continue
     * while the screen is paused.
     */
    private class ChatEventReceiver {
        /**
         * Every tenth group change loads at once and resets the count; each of the others replaces
         * a message 4 delayed by 100 ms.
         */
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
            if (isFinishing() || group == null || group.groupType != 1) {
                return;
            }
            // Called for its effect on personDetail; the result is not used.
            isBottomHidden(group);
        }

        /**
         * Handles a send result for this chat: creates a single-chat group when none existed,
         * reports errors, marks failures or replaces the listed copy with the server one, and
         * adopts the server group id.
         */
        @Subscribe
        public void onEvent(MessageHolder messageHolder) {
            if (messageHolder != null && messageHolder.getMessage() != null) {
                SendMessageResponse response = messageHolder.getMessage();
                SendMessageItem sendMsg = response.getMessage();
                // Results for other chats are ignored.
                if (!isSameChat(sendMsg.toUserId, sendMsg.groupId, sendMsg.publicId)) {
                    return;
                }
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
                    if (chatPresenter != null) {
                        chatPresenter.setGroup(group);
                    }
                    messageLoader.setUnreadCleanup(true);
                }
                if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                    if (!response.isOk()) {
                        String errorMsg = response.getError();
                        // Event errors and type 9 failures show a dialog; a successful type 9
                        // posts UserWrapper, which makes onGroupChangeEvent reload.
                        boolean flag = ExceptionCodeMessage.CODE_EVENT_ERROR == response.getErrorCode()
                                || sendMsg.msgType == 9;
                        if (flag) {
                            final String msg = TextUtils.isEmpty(errorMsg) ? getString(R.string.ext_491) : errorMsg;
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
                        BusProvider.postToMainThread(new UserWrapper());
                    }
                }
                if (9 == sendMsg.msgType) {
                    return;
                }
                Message2 oldMessage = chatAdapter.findMessageById(sendMsg.msgId);
                if (!response.isOk()) {
                    if (oldMessage != null) {
                        // Status 5 marks the send as failed in the list.
                        oldMessage.status = 5;
                        chatAdapter.notifyItemChanged(chatAdapter.mMessages.indexOf(oldMessage));
                    }
                } else if (sendMsg.msgType != 9) {
                    Message2 newMessage = sendMsg.changeToRec(response);
                    newMessage.syncFlag = 0;
                    newMessage.unReadUserCount = response.getUnreadUserCount();
                    if (oldMessage != null) {
                        chatAdapter.setGroupid(response.getGroupId());
                        if (response.getUnreadUserCount() > 0) {
                            chatAdapter.refreshUnreadTip();
                        }
                        chatAdapter.replaceMessage(oldMessage, newMessage);
                    } else {
                        chatAdapter.addMessage(newMessage);
                    }
                    if (enableTouch && chatAdapter != null) {
                        chatAdapter.pendingScroll = true;
                    }
                }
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
                    if (chatPresenter != null) {
                        chatPresenter.setGroup(group);
                    }
                    chatAdapter.setGroupid(groupId);
                    // Refreshes only when the list is near its end. Example: 20 items with last
                    // visible 19 gives 19 > 18; last visible 18 does not refresh.
                    boolean isBottom = chatAdapter.getLastVisiblePosition() > chatAdapter.getCount() - 2;
                    if (isBottom) {
                        refreshAdapter();
                    }
                }
            }
        }

        @Subscribe
        public void onGroupChangeEvent(UserWrapper mUser) {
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
                messageLoader.loadLatestWithFlag(localLastId, true);
            }

            // A change for this group reloads it from cache and re-applies it with its title.
            if (mUser != null && mUser.user != null && TextUtils.equals(mUser.user.groupId, groupId)) {
                ChatGroup g = GroupCacheDao.loadGroupByIdOrPerson(mUser.user.groupId, null, false);
                updateGroup(g, true);
            }
        }

        /**
         * Fills the request with this chat's group and ids before asking the presenter.
         */
        @Subscribe
        public void getAppList(ChatParams mParams) {
            mParams.setGroup(group);
            mParams.setPublicId(publicId);
            mParams.setUserId(userId);
            chatPresenter.getAppList(mParams);
        }

        @Subscribe
        public void updateGroupApp(AppGroupInfo info) {
            if (chatPresenter != null) {
                info.setGroup(group);
                chatPresenter.updateGroupApp(info);
            }
        }
        /**
         * Checks extension updates only for normal chats with a group id.
         */
        @Subscribe
        public void doExtendUpdateEvent(ExtendUpdateHolder holder) {
            if(chatPresenter != null && group != null && !TextUtils.isEmpty(group.groupId) && group.isChatNormal()) {
                chatPresenter.checkExtendUpdate(group.groupId,holder.getExtendUpdateTime());
            }
        }
        @Subscribe
        public void refreshAnnouncement(ConnectionState state) {
            if (state.isEnabled()) {
                dismissAnnouncement();
            }
        }
        /**
         * Applies a withdraw: finds the message in the background, stops its voice playback when
         * it is playing, then removes it or replaces it in place by a centred system tip with the
         * new content.
         */
        @Subscribe
        public void onWithdrawMsgChanged(final EntityHolder holder){
            if (holder != null && holder.getEntity() != null && !TextUtils.isEmpty(holder.getEntity().paramJson)) {
                final WithdrawInfo info = new WithdrawInfo(holder.getEntity());
                RequestManager.request( null , new RequestManager.RequestCallback<Object>() {

                    Message2 msg = null;
                    @Override
                    public void success(Object data) {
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
                            if(TextUtils.equals("delete",info.withdrawMsgType)){
                                chatAdapter.removeMessage(msg);
                            }else{
                                // Messages no longer in the list are skipped.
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
                    public void run(Object data) throws AbsException {
                        msg = chatAdapter.findMessageById(info.withdrawMsgId);
                    }

                    @Override
                    public void fail(Object data , AbsException e) {

                    }
                });

            }
        }
    }


}
