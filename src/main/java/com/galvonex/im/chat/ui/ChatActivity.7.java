package com.galvonex.im.chat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.hqy.yzj.R;
import com.melvenix.android.config.ServerConfig;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.MainView;
import com.melvenix.android.ui.presenter.GroupAppView;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.ui.view2.BannerClickListener;
import com.melvenix.android.ui.view2.EmotionFunctionPanel;
import com.melvenix.android.ui.view2.GroupUnreadTip;
import com.melvenix.android.ui.view2.MentionPopup;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.store.prefs.AppPrefs;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.core.ModelBase.BaseModel;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Message2;
import com.dornemex.eas.eclite.model.MenuItem;
import com.dornemex.eas.eclite.model.Person;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.dialog.DialogHelper;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.StringUtils2;
import com.dornemex.eas.eclite.ui.widget.AppPopupWindow;
import com.dornemex.eas.eclite.ui.widget.ChatPopupMenu;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher2;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.domain.DynamicMessage;
import com.galvonex.domain.GroupAppInfo;
import com.galvonex.im.chat.adapter.MessageAdapter;
import com.galvonex.im.chat.helper.MessageDirectionHelper;
import com.galvonex.im.chat.view.ChatBannerView;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.request.AddWorkRequest;
import com.galvonex.request.GetPubTokenNewRequest;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view2.MarkerListener;
import com.galvonex.utils.DeviceInfo2;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the chat screen for a group, person or public account. It switches its bottom bar
 * between normal input, multi-select tools and a disabled state.
 */
public class ChatActivity extends SwipeBackActivity implements MainView, MarkerListener {
    private String userId;
    private ChatGroup group;
    private Person personDetail;

    private EmotionFunctionPanel inputPanel;
    private EditText inputEdit;

    private AnnouncementPopupWindow announcementDialog;
    private DynamicMessage chatBanners;
    private DynamicMessage announcement;
    private ChatBannerView cardPopup;
    private MentionPopup loadingDialog = null;

    private String personId;
    private String groupId;
    private String publicId;

    private boolean isSessionReady = false;
    private boolean hasNewAnnouncement;

    private PollTimer countdownTimer = null;
    private List<Message2> unreadMentionMsgs;

    private int mentionRequestId = -1;
    private boolean mentionEnabled = true;

    private FrameLayout deleteLayout;
    private FrameLayout inputLayout;
    private FrameLayout disabledLayout;
    private FrameLayout replyLayout;
    private FrameLayout collectionLayout;
    private LinearLayout bottomPanel2;
    private LinearLayout msgBottom;
    private GroupUnreadTip bottomSheet;
    private RelativeLayout tagBottom;
    private Runnable hideHintRunnable;

    private GroupAppView chatPresenter;
    private List<GroupAppInfo> appList = new ArrayList<>();
    private ImageButton badgeButton;

    private boolean autoRefresh = true;
    private int chatType = -1;
    private Handler uiHandler = null;
    private MessageAdapter chatAdapter;
    private AppPopupWindow appPopupMenu;
    private String title;

    private boolean forwardPending = false;

    private ChatPopupMenu popupMenu;

    @Override
    public void showAppInfo(Message2 message) {
        switchBottomLayout(message, false);
    }

    public void showScheduleSuccess(final AddWorkRequest.AddWorkResult result) {
        {
            showBottomTag(getString(R.string.add_schedule_success),new  View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // The app id and its URL parameter are read from the query string of the
                    // returned schedule URL.
                    Uri targetUri = Uri.parse(result.url);
                    String target = targetUri.getQueryParameter("appid");
                    String urlParam = targetUri.getQueryParameter("urlparam");
                    ChatActivity.this.openHybridApp(null, target, urlParam);
                }
            });
        }

    }

    public void openLightApp(final MenuItem menuItem, final Message2 message,
                             final int requestCode, final ChatGroup chatGroup) {
        // A menu item with an app id opens directly. Without one, a public-account token is
        // fetched first and appended to the menu URL.
        if (!StringUtils2.isBlank(menuItem.getAppid())) {
            LightAppLauncher2.openLightApp(this, menuItem, message,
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
                    // The loading dialog is dismissed before the finishing check so it never stays
                    // up after the response arrives.
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissDialog();
                    }
                    if (ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                        return;
                    }
                    String getUrl = "";
                    String url = menuItem.getUrl();
                    // The token parameters are joined with "?" when the URL has none, with nothing
                    // when it already ends in "?", and otherwise with "&". For example, "a?x=1"
                    // becomes "a?x=1&opentoken=...".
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
                    // When the token request fails, the menu URL still opens without token
                    // parameters. Only an empty URL shows the error text.
                    if (!StringUtils2.isEmpty(menuItem.getUrl())) {
                        LightAppLauncher.openWebViewWithMessageMenu(ChatActivity.this, menuItem.getUrl(),
                                menuItem.getName(), message, requestCode,
                                chatGroup, canShareMessage(menuItem.getUrl()));
                    } else {
                        DialogHelper.showOkDialog(ChatActivity.this,
                                exception.getErrorMessage());
                    }
                }

            });
            getPubToken.setDeviceid(DeviceInfo2.getInstance().getDeviceId());
            // A blank menu id is sent as "pubmessagelink".
            getPubToken.setMenuid(StringUtils2.isBlank(menuItem.getId()) ? "pubmessagelink" : menuItem.getId());
            getPubToken.setOpentoken(AppPrefs.getInstance().getOpenToken());
            getPubToken.setOpenid(CurrentUser.get().oId);
            // The public account id is the group's first participant, or userId when the group has
            // no participants.
            if (null != chatGroup
                    && null != chatGroup.paticipant && chatGroup.paticipant.size() > 0)
                getPubToken.setPubaccid(chatGroup.paticipant.get(0).id);
            else
                getPubToken.setPubaccid(ChatActivity.this.userId);
            RequestManager.getInstance().executeAsync(getPubToken);
        }

    }

    @Override
    public void openMenuApp(MenuItem menuItem, String param) {
        LightAppLauncher2.openLightAppWithParam(this, menuItem, param);
    }

    @Override
    public void showUserInfo(final DynamicMessage dynamicMessage) {
        // Banners are shown only in a chat whose group reports a normal state.
        boolean normal = group != null && group.isChatNormal();
        if (!normal) {
            return;
        }
        this.chatBanners = dynamicMessage;
        // The banner appears after 300 ms and re-checks chatBanners when the delay ends.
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

    @Override
    public void refreshUserInfo(DynamicMessage dynamicMessage,boolean isNeedPopPopup) {
        // Announcements pop up only for enabled groups of type 2. An explicit request wins over a
        // pending dialog, which wins over a new-announcement popup, and both flags are cleared
        // only inside this branch.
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
        // The latest announcement is stored even when nothing is shown.
        this.announcement = dynamicMessage;
    }

    private boolean announcementPending;

    public void openUserInfo(final String userId, BaseModel header) {
        // No profile opens for an empty id, for "XT-10000", or for a person whose hasOpened is
        // negative.
        if (StringUtils2.isEmpty(userId) || userId.equals("XT-10000")) {
            return;
        }
        if (header != null && (header instanceof Person) && ((Person) header).hasOpened < 0) {
            return;
        }
        // Without a header model the profile opens read-only.
        boolean readOnly = header == null;
        ActivityUtils.hideKeyboard(ChatActivity.this);
        Intent intent = new Intent();
        // Ids starting with "XT-" or "EXT_" open the public account page. All others open the
        // personal profile and are tracked.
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
        // Request code 3 identifies this result in onActivityResult.
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    public void openGroupSetting(String groupId, String userId, boolean isSetName, String messageId) {
        // Nothing happens without a message id. The screen then opens in save-to-important-group
        // mode with request code 11.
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
        // The event is consumed only when it just closes the popup menu. Every other event passes
        // through after the keyboard and input panel are hidden.
        boolean handle = true;

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            float eventY = ev.getY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                if ((this.bottomSheet != null && this.bottomSheet.isShowing())
                        && this.hideHintRunnable != null) {
                    // The hint is hidden 10000 ms after the finger lifts, but only while the sheet
                    // is showing and a hide runnable exists.
                    this.uiHandler.postDelayed(this.hideHintRunnable, 10000);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // y is a parameter, so this only resets the local copy. On the first move the
                // delta is therefore 0.
                if (isFrist) {
                    y = eventY;
                }
                // The sheet shows only when the finger has moved down by more than deltY since y,
                // and any upward move hides it. With y=100 and deltY=20, eventY 130 shows it, 95
                // hides it, and 110 leaves it as is.
                if (eventY - y > deltY
                        && this.bottomSheet != null) {
                    this.bottomSheet.show(true);
                } else if (eventY - y < 0
                        && this.bottomSheet != null) {
                    this.bottomSheet.hide(true);
                }
            }
            ActivityUtils.hideKeyboard(this);
            inputPanel.hide();
            if (TextUtils.isEmpty(inputEdit.getText().toString())) {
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
        String targetId = null;
        if (this.group != null) {
            // paticipantIds must not be null here. An empty list is refilled from the group cache
            // once before the first id is taken, and null is returned when both are empty.
            if (this.group.paticipantIds.isEmpty()) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            if (!this.group.paticipantIds.isEmpty()) {
                targetId = this.group.paticipantIds.get(0);
            }
        } else {
            // Without a group the target is the loaded person, falling back to userId.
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
        if (this.group != null) {
            if (this.group.paticipantIds.isEmpty()) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            // With a group this method always returns null and only stores the first participant
            // in personId. Only a one-to-one chat with personDetail returns an oid.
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
        // For groups where isBottomHidden holds, the whole bottom bar stays hidden in normal mode.
        // Tools mode shows it only while multi-select is active.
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
        if (isBottomHidden(group)) {
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.VISIBLE);
        }
        msgBottom.setVisibility(View.GONE);
        tagBottom.setVisibility(View.GONE);
        replyLayout.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        Animation enter = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        bottomPanel2.startAnimation(enter);
    }

    /**
     * 标记是否是工具按钮的底部布局
     */
    public boolean isToolsBottomShown() {
        // Tools mode is detected from the visibility of bottomPanel2 alone.
        return bottomPanel2.getVisibility() == View.VISIBLE;
    }

    public void showTagLayout() {
        if (this.isSessionReady) {
            // In multi-select mode this goes through switchBottomLayout, which toggles
            // multi-select back off before the tag shows.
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

            // tagBottom is visible only for as long as the show animation runs, then it is hidden
            // again.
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

    public void showToolPopup() {
        // A new popup is built only when none is showing, so repeated taps do not stack popups.
        if (appPopupMenu == null || !appPopupMenu.isShowing()) {
            appPopupMenu = new AppPopupWindow(ChatActivity.this);
            // The popup sits above two bottom bars plus a margin. For example, a 120 px bar and a
            // 16 px margin give an offset of 256 px. The int cast truncates fractions.
            int offsetY = (int) (getResources().getDimension(R.dimen.message_bottom_height) * 2.0F
                    + getResources().getDimension(R.dimen.common_margin_dz2));
            appPopupMenu.showAtLocation(ChatActivity.this.findViewById(R.id.chat_lay), Gravity.BOTTOM, 0, offsetY);
            appPopupMenu.update();
        }

    }

    public void updateAnnouncementIcon() {
        // The title bar is not touched once the activity is finishing.
        if (this.isFinishing()) {
            return;
        }
        if (TeamSettings.isSearchIconShown()) {
            this.titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
        } else {
            this.titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_title);
        }
    }

    /**
     * 刷新界面
     */
    public void refreshTitle() {
        // The title is resolved once. An empty group name falls back to the person's name on every
        // refresh.
        if (this.title == null) {
            this.title = this.group != null ? this.group.groupName : "";
        }
        if (StringUtils2.isEmpty(this.title) && this.personDetail != null) {
            this.title = this.personDetail.name;
        }
        this.titleBar.setTopTitle(this.title);
        this.titleBar.setChatTopTitle(this.group, 0, this.personDetail, this.avatarClickListener);
        // The service account gets a phone button that dials the configured hotline instead of
        // opening settings.
        if (TextUtils.equals("XT-10000", userId)) {
            titleBar.setRightBtnIcon(R.drawable.selector_message_btn_phone);
            if (TextUtils.equals("XT-10000", this.publicId)) {
                this.titleBar.setRightBtnText("");
            }
        }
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
                        // Bit 2 of hasOpened (value 4) picks the public info page. For example, 5
                        // (binary 101) opens it and 3 (binary 011) opens group settings. Negative
                        // values never qualify.
                        checkFlag = personDetail != null && personDetail.hasOpened >= 0 && (personDetail.hasOpened >> 2 & 1) == 1;
                        if (checkFlag) {
                            openPublicInfo(personDetail);
                        } else {
                            // An empty groupId is passed as "".
                            openGroupSettings(StringUtils2.isEmpty(groupId) ? "" : groupId, userId, false);
                        }
                    }
                }
            }
        });
        // The participant count in the title is filled in later by a background load.
        loadParticipants();
    }

    /**
     * 后台加载群成员后刷新标题
     */
    public void loadParticipants() {
        if (group != null) {
            TaskManager.runTask(null, new TaskManager.TaskCallback() {
                private List<String> paticipantIds = null;

                public void queryParticipants(Object obj) throws AbsException {
                    this.paticipantIds = GroupCacheDao.getParticipantIds(group.groupId);
                }

                @Override
                public void run(Object obj) throws AbsException {
                    queryParticipants(obj);
                }

                @Override
                public void fail(Object obj, AbsException e) {
                    onFail(obj, e);
                }

                public void onFail(Object obj, AbsException e) {
                }

                // An empty or missing result keeps the current participant ids, and a failure is
                // ignored.
                public void applyParticipants(Object obj) {
                    if(this.paticipantIds == null || this.paticipantIds.isEmpty()) {
                        return;
                    }
                    group.paticipantIds = this.paticipantIds;
                    // Only groups of type 2 show the member count in the title.
                    if (group.groupType == 2) {
                        int personCount = group.paticipantIds != null ? group.paticipantIds.size() : 0;
                        titleBar.setChatTopTitle(group, personCount, personDetail, avatarClickListener);
                    }
                    loadChatTarget();
                }

                @Override
                public void success(Object obj) {
                    applyParticipants(obj);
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
        // This is a toggle, not a setter, so each call flips multi-select mode, and
        // switchBottomLayout flips it as well.
        this.isSessionReady = !this.isSessionReady;
        this.chatAdapter.setMultiSelect(this.isSessionReady, currentMessage);
        if (this.isSessionReady) {
            this.showToolsBottom();
        } else {
            // forwardPending survives leaving multi-select only when the exit is for a forward.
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
    public void showEntry(SendMessageItem item) {
        this.appendMessage(item);
    }

    public void loadUnreadMentions(long unreadCount) {
        // Nothing is scheduled while mentions are disabled. The timer is created once and
        // restarted on each call.
        if (this.mentionEnabled) {
            if (this.countdownTimer == null) {
                this.countdownTimer = new PollTimer();
            }
            this.countdownTimer.start(unreadCount, new PollTimer.PollListener() {
                @Override
                public void onCountdownTick(long p1) {
                }

                @Override
                public void onCountdownFinish() {
                    // Any earlier mention query is cancelled by its id before a new one starts.
                    // The id is -1 before the first run.
                    TaskManager.getInstance().getExecutor().cancel(ChatActivity.this.mentionRequestId, true);
                    ChatActivity.this.unreadMentionMsgs = new ArrayList<Message2>();
                    ChatActivity.this.mentionRequestId = TaskManager.runTask(null, new TaskManager.TaskCallback<Object>() {
                        @Override
                        public void success(Object p1) {
                            if (!ActivityUtils.isActivityFinishing(ChatActivity.this)) {
                                ChatActivity.this.showMsgPopup(ChatActivity.this.unreadMentionMsgs);
                            }
                        }

                        @Override
                        public void fail(Object p1, AbsException p2) {
                            MentionPopup.dismissMention(ChatActivity.this.loadingDialog);
                        }

                        @Override
                        public void run(Object p1) throws AbsException {
                            // The background run replaces the list with the cached unread mentions
                            // of this group, and success shows them unless the activity is
                            // finishing.
                            ChatActivity.this.unreadMentionMsgs.clear();
                            ChatActivity.this.unreadMentionMsgs = MsgCacheItem.queryAllUnReadMentionMsgItem(ChatActivity.this.groupId, 1);
                        }
                    });
                }
            });
        }
    }

    public void switchBottomLayout(Message2 message2, boolean isFlag) {
        // When isFlag is true, input, delete and collection are replaced by the disabled bar.
        // Either way multi-select is toggled afterwards.
        if (isFlag) {
            inputLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            collectionLayout.setVisibility(View.GONE);
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            collectionLayout.setVisibility(View.VISIBLE);
            disabledLayout.setVisibility(View.GONE);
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
        // For a public account without a loaded person, the person is looked up from the group's
        // first participant so its safe mode can be checked.
        if (this.group != null && this.group.isPublicAccount() && this.personDetail == null) {
            if (this.group.paticipantIds == null) {
                this.group.paticipantIds = GroupCacheDao.getParticipantIds(this.group.groupId);
            }
            if (this.group.paticipantIds != null && !this.group.paticipantIds.isEmpty()) {
                this.personDetail = PersonDataHelper.getInstance().getByPersonId(this.group.paticipantIds.get(0));
            }
        }
        // Pages from accounts in safe mode open without the menu.
        if (personDetail != null && personDetail.isPubSafeMode()) {
            intent.putExtra("should_show_menu", false);
        }
        startActivity(intent);
    }

    @Override
    public void setRefreshing(boolean isFlag) {
        BadgeView badgeView = null;
        // The badge is created once and cached in the button's tag.
        Object tag = this.badgeButton.getTag();
        if (tag == null) {
            badgeView = new BadgeView(this, this.badgeButton);
            badgeView.setBadgePosition(2);
            this.badgeButton.setTag(badgeView);
        } else {
            badgeView = (BadgeView) tag;
        }
        // A dot shows only while isFlag is true, either for a group managed by the current user
        // before "first_manager_group_app" is cleared, or when the presenter reports new apps.
        if (isFlag && AppSettings.getBooleanDefaultTrue("first_manager_group_app") && group != null && group.isGroupManagerIsMe()) {
            badgeView.showDotWithMargin(true, 2);
        } else if (isFlag && this.chatPresenter != null && this.chatPresenter.hasNewApps(this.appList)) {
            badgeView.showDotWithMargin(true, 2);
        } else {
            badgeView.hide();
        }
    }

}
