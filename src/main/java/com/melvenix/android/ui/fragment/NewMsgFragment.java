package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.SessionConfig;
import com.melvenix.android.dailog.ChatMenuPopup;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dao.CommonAdCache;
import com.melvenix.android.dao.GroupCacheDao;
import com.melvenix.android.dao.PersonDataHelper;
import com.melvenix.android.prefs.AdPrefs;
import com.melvenix.android.prefs.AppSettings;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.prefs.UserPrefs;
import com.melvenix.android.domain.TodoNotice;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.model.ContactList;
import com.melvenix.android.model.SessionHolder;
import com.melvenix.android.model.UserInfoHolder;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.RemoteSyncManager;
import com.melvenix.android.ui.CustomPopupWindow;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.WindowBarUtils;
import com.melvenix.android.ui.activity.AccountAndSafeActivity;
import com.melvenix.android.ui.activity.EmailBindActivity;
import com.melvenix.android.ui.adapter.GroupListAdapter;
import com.melvenix.android.ui.adapter.ListScrollHelper;
import com.melvenix.android.ui.push.PushHelper;
import com.melvenix.android.ui.view2.LoadMoreView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AdCache;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.PollTimer;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SelectedPersonStore;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.dispatch.DispatchListener;
import com.dornemex.eas.eclite.dispatch.EcLiteDispatcher;
import com.dornemex.eas.eclite.message.BlankResponse;
import com.dornemex.eas.eclite.message.ConversationStateUpdateRequest;
import com.dornemex.eas.eclite.message.DeleteGroupRequest;
import com.dornemex.eas.eclite.message.EmptyResponse2;
import com.dornemex.eas.eclite.message.GroupEmptyResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.PlainResponse;
import com.dornemex.eas.eclite.message.ToggleGroupFavoriteRequest;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.openserver.GroupListResp;
import com.dornemex.eas.eclite.message.openserver.GroupMsgsReq;
import com.dornemex.eas.eclite.message.publicaccount.PublicGroupListResponse;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.dornemex.eas.eclite.support.net.NetRequestHelper;
import com.dornemex.eas.eclite.support.net.NetworkSender;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.callback.ResultCallback;
import com.dornemex.eas.eclite.ui.util.CursorUtils;
import com.dornemex.eas.eclite.ui.util.FileShareHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.widget.ScrollTouchListener;
import com.dornemex.xuntong.lightapp.runtime.LightAppLauncher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.AvatarChangeEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.WorkBenchUnReadEvent;
import com.squareup.otto.Subscribe;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.im.forcetop.ForceTopPubHelper;
import com.galvonex.im.group.GroupInfoLoader;
import com.galvonex.im.group.SpecialGroupType;
import com.galvonex.im.group.classify.GroupClassifyController;
import com.galvonex.im.group.classify.GroupFilterChecker;
import com.galvonex.im.group.classify.NoGroupFilterView;
import com.galvonex.im.group.filter.model.FilterBase;
import com.galvonex.im.group.filter.model.FilterGroupItem;
import com.galvonex.im.group.filter.model.FilterMarker;
import com.galvonex.im.group.filter.model.FilterState;
import com.galvonex.im.group.setting.GroupSettingConstants;
import com.galvonex.im.group.store.GroupStoreEvent;
import com.galvonex.im.group.view.YZJListView;
import com.galvonex.im.group.view.YZJRelativeLayout;
import com.galvonex.im.sync.MessageSyncManager;
import com.galvonex.meeting.audio.launcher.VoiceMeetingLauncher;
import com.galvonex.meeting.common.roomlist.RoomListSection;
import com.galvonex.meeting.video.call.LiveStarter;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.transport.NetworkResponse2;
import com.galvonex.networksdk.transport.RequestManager;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.request.GetStatusRequest;
import com.galvonex.request.HasDesktopLoginRequest;
import com.galvonex.request.SetGroupStatusRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.search.navigation.SearchNavigator;
import com.galvonex.ui.activity.DebugActivity_yimin;
import com.galvonex.ui.activity.DesktopLoginStatusActivity;
import com.galvonex.ui.activity.GroupClassifyActivity;
import com.galvonex.ui.activity.f2fCreateGroup.F2FCreateGroupActivity;
import com.galvonex.ui.activity.focuspush.FocusPushDialogs;
import com.galvonex.ui.activity.focuspush.FocusPushManager;
import com.galvonex.ui.activity.focuspush.FocusPushSettingActivity;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.ui.activity.focuspush.dialog.NonDisturbTypeDialog;
import com.galvonex.ui.adapter.GroupSelectAdapter;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.GroupListItemView;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.galvonex.ui.titlebar.TitleBarUtils;
import com.galvonex.ui.todonoticenew.TodoNoticeActivity;
import com.galvonex.ui.todonoticenew.data.TodoDataManager;
import com.galvonex.utils.AdDisplayPolicy;
import com.galvonex.utils.ContactPicker;
import com.galvonex.utils.Logger;
import com.galvonex.utils.ScreenUtils;
import com.galvonex.utils.ShortcutHelper;
import com.galvonex.utils.SpaceUserSync;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import rorbin.badgeview.Badge;
import rorbin.badgeview.QBadgeView;

/**
 * Implements the raw LoaderCallbacks, so the loader with id 0 from `dataStore.getCursorLoader()`
 * hands back plain Objects that onLoadFinished casts to Cursor. `showType` is read in onCreate,
 * onCreateView and most handlers, so it has to be set, as `newInstance` does, before the fragment
 * is attached.
 */
public class NewMsgFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Created lazily by `loadPublicGroupList` and reused for every poll, so at most one countdown
     * is pending; `cancelPublicFetch` cancels it.
     */
    private PollTimer publicGroupLoader;

    public View messageLayout;

    /**
     * Positions from this list's click and scroll callbacks include the header views, so the code
     * subtracts `getHeaderViewsCount()` before it asks the adapter for an item.
     */
    public YZJListView listView;


    /**
     * Lives in the banner header; it is visible only while `NetworkStateReceiver` reports no
     * network, and while it is visible a successful poll response sends the connect-success
     * broadcast so the receiver can hide it again.
     */
    private View networkFailedView;
    private View bannerRoot;
    /**
     * Trusted-device prompt; it is hidden for good once the device is reliable or the user has
     * closed it, and while it is visible `showAdBanner` keeps the ad banner hidden.
     */
    private View trustDeviceView;
    private ImageView deviceCloseView;


    private boolean todoClicked = false;

    public CommonTitleBar titleBar;

    private View relationBanner;
    private RelativeLayout noUnreadView;
    private FrameLayout mFrameLayout;
    /**
     * Restored from and saved to the instance state under "card_image_path"; request code 102
     * returns early in onActivityResult while it is null.
     */
    private String cardImagePath;
    /**
     * Set through `setNetworkId`; `loadGroupList` sends it with the request, and in showType 5 a
     * tap on a group switches to this network, or does nothing while it is null.
     */
    private String mNetworkId;
    private TodoNotice todoData;
    /**
     * Filled asynchronously by `loadPublicAccountIds`; until it arrives, the long-press menu
     * treats every group as an ordinary group.
     */
    private List<String> publicGroupIds;

    private View adTopView;

    private View adBannerItem;
    private ImageView adBannerAvatar;
    private ImageView adBannerClose;
    public GroupClassifyController groupClassifyManager;
    private NoGroupFilterView groupHeaderHelper;

    /**
     * Group that the public-account bulk save leaves out; set from outside through
     * `setSelectedGroup`.
     */
    private ChatGroup selectedGroup = null;
    /**
     * Position field of the last FilterGroupItem event: 2 or 3 counts as mark-filter state, which
     * stops work-status events from redrawing the list, and 5 marks the event's group read at
     * once.
     */
    private int markReadAction;
    /**
     * Footer row whose state goes from Loading, when the loader or fetch starts, to TheEnd once a
     * cursor or dispatcher response arrives.
     */
    private LoadMoreView footerLoader;
    private GroupListAdapter listAdapter;
    private NonDisturbTypeDialog focusPushDialog;
    CustomPopupWindow dialog;
    /**
     * Picks the list variant; the code branches on the values 0, 1, 2, 3, 5 and 8, and any other
     * value gets only the shared setup.
     */
    public int showType = 0;
    private int pollRequestId = -1;
    /**
     * Read only in `initTitleBar`, so `setShowTitleBar` must run before onCreateView to take
     * effect.
     */
    private boolean showTitleBar = true;
    /**
     * Starting list selection: onActivityAttached resets `pos` to this value, and
     * `findNextUnreadPosition` returns it when no unread group follows.
     */
    private final int defaultPosition = 1;
    /**
     * Current selected list position; onActivityDetached advances it to the next group with unread
     * messages and moves the selection there.
     */
    private int pos = defaultPosition;
    /**
     * TaskManager id of the background unread search; the previous search is cancelled before a
     * new one starts and again in onDetach.
     */
    private int positionRequestId = -1;

    public NewMsgFragment() {
    }

    /**
     * Built in onCreateView with `showType` and `publicId`; loader creation, cache syncs, unread
     * totals and every menu update go through it, so it is null before the view exists.
     */
    private GroupCacheDao dataStore = null;


    /**
     * Lifecycle-bound helper: `init` in onCreate, `bindView` in onViewCreated, `onResume`, and
     * `release` in onDestroy, each given the same `showType`.
     */
    private PushHelper pushHelper = new PushHelper();
    private View searchHeader = null;
    private CommonListItem todoItem;
    private View todoHeader = null;
    private GroupListItemView todoGroupHolder = null;
    private View todoGroupView = null;
    /**
     * Holds the fetch flags and the dispatcher listeners; onDetach and loss of network stop it.
     */
    private PublicGroupFetcher groupFetcher = new PublicGroupFetcher();
    /**
     * TaskManager id of the public-account bulk save, cancelled in onDetach.
     */
    private int publicGroupRequestId = -1;
    private View emptyView = null;
    private View emptyMultiSessionView = null;
    private int adRequestId = -1;
    /**
     * TaskManager id of the showType 5 group-list request, cancelled in onDetach.
     */
    private int dataRequestId = -1;
    /**
     * Result of the last cached ad query for the "message" location; null or empty means no
     * banner.
     */
    private List<CommonAdList> adLists = null;

    /**
     * A single worker thread, so `syncCacheAsync` jobs run one at a time in submission order and
     * never overlap in the cache.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private DesktopLoginHelper desktopLoginHelper = new DesktopLoginHelper();

    /**
     * Runs inside onCreateView before `listView` is assigned and before `groupClassifyManager`
     * exists, so `refreshTitle` here can only set the plain title; the classify title comes later
     * from the controller.
     */
    private void initTitleBar(View view) {
        TrackUtils.reportSimple("bottombar_msg");
        titleBar = (CommonTitleBar) view.findViewById(R.id.common_titlebar);
        titleBar.setVisibility(showTitleBar ? View.VISIBLE : View.GONE);
        if (showTitleBar) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            titleBar.applyTitleBarHeight(params);
        }
        initTitleMenu();
        refreshTitle();
        // The left side of the title holder opens the contact screen.
        titleBar.getHomeMainTitleHolder().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent3 = new Intent(mActivity, ContactV10Activity.class);
                mActivity.startActivity(intent3);
            }
        });
        // The touch listener on the toolbar reports a scroll-to-top gesture, and the callback
        // smoothly scrolls the list to position 0, the first header; the null check covers
        // gestures before the list is created.
        ScrollTouchListener scrollToTopTouch = new ScrollTouchListener();
        scrollToTopTouch.setOnScrollTopListener(new ScrollTouchListener.OnScrollTopListener() {
            @Override
            public void onScrollTop() {
                if (listView != null) {
                    listView.smoothScrollToPosition(0);
                }
            }
        });
        titleBar.getToolbar().setOnTouchListener(scrollToTopTouch);
        // 设置头像
        String imageUrl = CurrentUser.get().photoUrl;
        // Same sizing and loader call as the AvatarChangeEvent handler, so the avatar looks the
        // same on first display and after a change.
        imageUrl = ImageLoader.appendSpec(imageUrl, 180);
        ImageLoader.loadImageWithColorBorder(getActivity(), imageUrl, titleBar.getTitleIcon(), R.drawable.common_img_people, false);
        titleBar.setTitleIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only when the host is HomeMainFragmentActivity; under any other
                // host the avatar click does nothing.
                if (getActivity() instanceof HomeMainFragmentActivity) {
                    ((HomeMainFragmentActivity) getActivity()).openDrawer();
                }
            }
        });
    }

    /**
     * Finds the trusted-device prompt and its close button and sets the first visibility: hidden
     * once the device is reliable or was dismissed, otherwise shown only on the main list while
     * the network is up.
     */
    private void initTrustDevice(View view) {
        trustDeviceView = view.findViewById(R.id.chat_top_trustdevice);
        deviceCloseView = (ImageView) view.findViewById(R.id.iv_device_close);
        trustDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the prompt asks for confirmation, and confirming opens the trusted-phone
                // screen with the bound phone number.
                DialogUtils.showDialog(mActivity,
                        CursorUtils.getStringById(R.string.tip),
                        mActivity.getString(R.string.ext_327),
                        mActivity.getString(R.string.ext_328), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View which) {
                                TrustedDevicePhoneActivity.start(mActivity, UserPrefs.getBindPhone());
                            }
                        });
            }
        });
        // onResume and the network receiver apply the same reliable-or-dismissed test again, but
        // onResume does not look at the network.
        if (UserPrefs.isKdDeviceReliable() || UserPrefs.isDeviceReliableCloseClicked()) {
            trustDeviceView.setVisibility(View.GONE);
        } else {
            if (showType == 0 && NetworkStateReceiver.isNetworkAvailable()) {
                trustDeviceView.setVisibility(View.VISIBLE);
            } else {
                trustDeviceView.setVisibility(View.GONE);
            }
        }
        deviceCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismissal is saved in UserPrefs, so every later visibility check keeps the
                // prompt hidden.
                trustDeviceView.setVisibility(View.GONE);
                UserPrefs.setDeviceReliableCloseClicked(true);
            }
        });
    }

    /**
     * Drops the reference even when the popup is not showing, so the next call starts clean;
     * onDestroyView calls it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Same pattern for the do-not-disturb dialog; clearing the field also stops
     * `refreshFocusPushStatus` from touching a dialog that belongs to a destroyed view.
     */
    private void dismissFocusPushDialog() {
        if (focusPushDialog != null && focusPushDialog.isShowing()) {
            focusPushDialog.dismiss();
        }
        focusPushDialog = null;
    }

    /**
     * Every tap on the title's right side builds a new ChatMenuPopup; the arrow rotates up when it
     * opens and back when it is dismissed, and each menu entry reports a tracking event before it
     * navigates.
     */
    private void initTitleMenu() {
        titleBar.getHomeMainTitleHolder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBarUtils.rotateArrow(titleBar.getHomeMainTitleHolder().getArrowView(), true);
                ChatMenuPopup window = new ChatMenuPopup(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        TitleBarUtils.rotateArrow(titleBar.getHomeMainTitleHolder().getArrowView(), false);
                    }
                });
                window.setListener(new ChatMenuPopup.MenuActionListener() {
                    @Override
                    public void onScanClick() {
                        TrackUtils.reportWithLabel("shortcut_scan_open", "+号打开");
                        TrackUtils.reportSimple("shortcut_scan");
                        CameraFetureBizActivity.launchScan(mActivity);
                    }

                    @Override
                    public void onCreateSessionClick() {
                        ContactPicker.showContactSelector(mActivity);
                        TrackUtils.reportSimple("shortcut_new_chat");
                    }

                    @Override
                    public void onCreateGroupClick() {
                        TrackUtils.reportSimple("shortcut_ftf_group");
                        Intent intent = new Intent(getContext(), F2FCreateGroupActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onInviteClick() {
                        // Runs the space-user check before the outside-friends screen opens.
                        SpaceUserSync.checkAndSync("perspace_ext_msg_add");
                        TrackUtils.reportSimple("shortcut_add_friend");

                        Intent intent = new Intent();
                        intent.setClass(mActivity, OutSideFriendsActivity.class);
                        startActivity(intent);

                        TrackUtils.reportSimple("me_ptner_open");
                        TrackUtils.reportSimple("exfriend_open");
                    }

                    @Override
                    public void onSendToComputerClick() {
                        FileShareHelper.openFileShare(mActivity);
                        TrackUtils.reportSimple("shortcut_file_transfer");
                    }

                    @Override
                    public void onNonDisturbClick() {
                        // If off-work or meeting state is already on, no dialog is shown; the
                        // server is asked instead, and `loadFocusPushStatus` clears local state
                        // when the server answers "none".
                        if (FocusPushUtils.isOffWorkState() || FocusPushUtils.isMeetingState()) {
                            loadFocusPushStatus();
                            return;
                        }

                        TrackUtils.reportSimple("clickmore_mutenotification");
                        // The returned dialog is kept so onResume can refresh its status and
                        // onDestroyView can dismiss it.
                        focusPushDialog = FocusPushDialogs.showNonDisturbTypeDialog(mActivity, new NonDisturbTypeDialog.OnSettingClickListener() {
                            @Override
                            public void onSettingClick() {
                                Intent intent = new Intent(mActivity, FocusPushSettingActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });
                if (!window.isShowing()) {
                    window.showAsDropDown(titleBar.getHomeMainTitleHolder().getAnchorView(), 0, 0);
                }
            }
        });
    }

    /**
     * Called when scrolling goes idle: it maps each visible list position to an adapter index by
     * subtracting the headers, skips headers and the footer, and queues groups whose groupType is
     * 1 on GroupInfoLoader. For example, with 4 headers and rows 2 to 9 visible, indices run from
     * -2 to 5, and -2 and -1 are skipped.
     */
    private void recordVisibleGroups() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
            int index = i - listView.getHeaderViewsCount();
            if (index < 0 || index >= listAdapter.getCount()) {
                continue;
            }
            ChatGroup group = (ChatGroup) listAdapter.getItem(index);
            if (group == null) {
                continue;
            }
            // 分组的用户名是异步获取的，记录需要获取的分组
            if (group.groupType == 1) {
                GroupInfoLoader.getInstance().add(group.groupId);
            }
        }
    }

    /**
     * Only showType 3 gets this delete-only long press; the general long-press listener set later
     * in onCreateView excludes showType 3, so it never replaces this one.
     */
    private void setupLongPressDelete() {
        if (3 == showType) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false while the public list is locked means no menu and no
                    // consumed long press.
                    if (groupFetcher.isPublicLocked()) {
                        return false;
                    }
                    // A position past the adapter count is the footer row.
                    if (position - listView.getHeaderViewsCount() >= listAdapter.getCount()) {
                        return false;
                    }
                    final ChatGroup group = (ChatGroup) listAdapter.getItem(position - listView.getHeaderViewsCount());
                    final String[] deleteItems = {getString(R.string.public_account_delete_message)};
                    if (group != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setItems(deleteItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The menu has one entry, and its label is compared again before
                                // `deleteIfPublic` removes the group from the cache.
                                if (deleteItems[which].equals(getString(R.string.public_account_delete_message))) {
                                    if (group != null) {
                                        dataStore.deleteIfPublic(group);
                                    }
                                }
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Only updates the dialog while it is on screen; called from onResume.
     */
    private void refreshFocusPushStatus() {
        if (focusPushDialog != null && focusPushDialog.isShowing()) {
            focusPushDialog.updateStatus();
        }
    }

    /**
     * Main list only: gets the ids of the forced-top public accounts; a null result or a finishing
     * activity leaves the old value, and the ids limit the long-press menu to "mark read". It runs
     * from onActivityCreated and again on each GroupStoreEvent.
     */
    private void loadPublicAccountIds() {
        if (showType != 0) {
            return;
        }
        ForceTopPubHelper.fetchGroupIds(new ForceTopPubHelper.GroupIdsCallback() {
            @Override
            public void onGroupIdsLoaded(List<String> groupIds) {
                if (groupIds == null) {
                    return;
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                publicGroupIds = groupIds;
            }
        });
    }

    /**
     * showType 5 path: a background task sends GroupMsgsReq for `mNetworkId`, and on success the
     * returned groups are synced into the cache as special groups; the loader is started right
     * away, so the list fills from the cache. Failures are ignored.
     */
    private void loadGroupList() {
        dataRequestId = TaskManager.request(pos, new TaskManager.TaskCallback<Integer>() {

            // One response object per callback instance: `run` fills it on the worker thread and
            // `onLoaded` reads it afterwards.
            GroupListResp response = new GroupListResp();

            @Override
            public void run(Integer integer) throws AbsException {
                GroupMsgsReq request = new GroupMsgsReq();
                request.networkId = mNetworkId;
                NetworkSender.send(request, response);
            }

            @Override
            public void success(Integer integer) {
                onLoaded(integer);
            }

            @Override
            public void fail(Integer integer, AbsException exception) {
                onFailure(integer, exception);
            }

            public void onLoaded(Integer integer) {
                if (response.isOk()) {
                    dataStore.syncSpecialGroups(response.groups);
                    // When the network has no groups, the list frame is swapped for the no-unread
                    // view.
                    if (response.groups.size() <= 0) {//没有数据
                        noUnreadView.setVisibility(View.VISIBLE);
                        mFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            private void onFailure(Integer integer, AbsException e) {
            }

        });

        // For showType 5 the loader starts here instead of in onActivityCreated, along with the
        // Loading footer.
        getLoaderManager().initLoader(0, null, this);
        footerLoader.setState(LoadMoreView.LoadState.Loading);
    }

    /**
     * Shows the plain title, which is the online or offline string, with no arrow, when the list
     * is not the main one, in relation mode, or when the always-enabled setting is off; otherwise
     * the classify controller supplies the title and the arrow is shown. The null check allows
     * calls from the network receiver before the view exists.
     */
    private void refreshTitle() {
        if (titleBar == null) {
            return;
        }
        if (showType != 0 || UserPrefs.isRelation() || !TeamSettings.isAlwaysEnabled()) {
            titleBar.setTitle(NetworkStateReceiver.isNetworkAvailable() ? R.string.ext_323 : R.string.ext_324);
            titleBar.setArrowVisibility(View.GONE);
        } else {
            if (groupClassifyManager != null) {
                groupClassifyManager.loadTitle();
            }
            titleBar.setArrowVisibility(View.VISIBLE);
        }
    }

    private void syncCacheAsync() {
        if (showType != 0) {
            return;
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dataStore.syncPublicAccountGroup();
                    dataStore.syncDoNotDisturbGroup();

                    saveUnreadCache();
                    // If the activity is gone, the bus post is skipped, but the cache and badge
                    // work above has already run.
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new SessionHolder(SessionConfig.getSession()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveUnreadCache() {
        SessionConfig.setLastSyncTime(dataStore.getTotalUnreadCount());


        ShortcutHelper.setBadgeCount(mActivity.getApplicationContext(), (int) SessionConfig.getLastSyncTime());
    }

    private void loadTodoData() {
        Observable.create(new ObservableOnSubscribe<TodoNotice>() {
            @Override
            public void subscribe(ObservableEmitter<TodoNotice> emitter) {
                TodoNotice data = TeamSettings.getTodoNoticeParent();
                if (data == null) {
                    data = new TodoNotice();
                }
                emitter.onNext(data);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TodoNotice>() {
                    @Override
                    public void accept(TodoNotice todoNotice) throws Exception {
                        onTodoLoaded(todoNotice);
                    }

                    private void onTodoLoaded(TodoNotice data) {
                        updateTodoView(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onTodoLoadError(throwable);
                    }

                    private void onTodoLoadError(Throwable throwable) {
                    }
                });
    }

    /**
     * Main list only; sent after a delete so recent-contact listeners can refresh.
     */
    private void sendRecentContactsBroadcast() {
        if (showType != 0) {
            return;
        }
        Intent intent = new Intent("com.dornemex.xt.recent_contacts");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Posted to the list view so the footer change runs on the UI thread, because dispatcher
     * callbacks may call this from elsewhere.
     */
    private void finishLoading() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            }
        });
    }


    /**
     * Main list only. It asks AdCache to fetch the "message" ads, then reads the cached "message"
     * ads on a worker thread; on the UI thread the first ad that AdDisplayPolicy reports active is
     * shown, and the rest are ignored. An ad fetched by the first call may only show on a later
     * run.
     */
    private void loadCommonAds() {
        if (showType != 0) {
            return;
        }
        AdCache.fetchAllAds("message");

        adRequestId = TaskManager.request(null, new TaskManager.TaskCallback<String>() {
            List<CommonAdList> adListsResult;

            @Override
            public void run(String s) throws AbsException {
                adListsResult = CommonAdCache.getInstance().queryAdsByLocation("message");
            }

            @Override
            public void success(String s) {
                onLoaded(s);
            }

            @Override
            public void fail(String s, AbsException exception) {
                onFailure(s, exception);
            }

            public void onLoaded(String s) {
                // The activity can finish while the cache query runs, so nothing is touched after
                // that.
                if (ActivityUtils.isActivityFinishing(mActivity)) {
                    return;
                }
                adLists = adListsResult;
                //adLists为空，直接return
                if (adLists == null || adLists.isEmpty()) {
                    return;
                }
                try {
                    // Any exception while choosing or showing an ad is logged, so a malformed ad
                    // does not crash the list.
                    List<CommonAd> adList = CommonAdList.getCommonAdsByModule(adLists, "message");
                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            CommonAd adItem = adList.get(i);
                            if (!AdDisplayPolicy.isAdActive(adItem)) {
                                continue;
                            }
                            showAdBanner(adItem);
                            //一次显示一个广告
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("CommonAd", "CommonAd 报错了", e);
                }
            }

            public void onFailure(String s, AbsException e) {
            }
        });
    }

    /**
     * 待办详情是否在顶部
     */
    private boolean isTodoActivityTop() {
        ActivityManager manager = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
        if (cmpNameTemp.contains("com.galvonex.ui.todonoticenew.TodoNoticeActivity")) {
            return true;
        }
        return false;
    }

    /**
     * True for action positions 2 and 3 from the last FilterGroupItem event.
     */
    private boolean isMarkFilterState() {
        return markReadAction == 2 || markReadAction == 3;
    }

    private void trackGroupClick(Context context, ChatGroup group) {
        if (group == null) {
            return;
        }
        if (group.isPublicAccount()) {
            TrackUtils.reportWithLabel("msg_pubacc", group.groupName);
            if (group.groupType == 8) {
                TrackUtils.reportSimple("msg_public_todo");
            }
        } else {
            TrackUtils.reportSimple("msg_display");
        }
    }

    /**
     * Schedules one poll: after `delayTime` ms a background task reads the last fetch time for
     * `publicId` and asks RemoteSyncManager for the groups changed since then. The answer comes
     * back through the type 7 dispatcher listener into `handlePublicGroupListResponse`, which
     * calls this again with 15000, so the polls form a loop; the first run uses 100 ms from
     * `fetchByShowType`.
     */
    private void loadPublicGroupList(long delayTime) {
        Logger.info("NewMsgFragment", "startLoadPublicGroupList");
        if (this.publicGroupLoader == null) {
            this.publicGroupLoader = new PollTimer();
        }

        this.publicGroupLoader.startCountdown(delayTime, new PollTimer.PollListener() {

            @Override
            public void onCountdownFinish() {
                TaskManager.request(null, new TaskManager.TaskCallback<Object>() {

                    @Override
                    public void success(Object o) {
                    }

                    @Override
                    public void run(Object o) throws AbsException {

                        // The timestamp saved by the last successful response keeps each poll
                        // incremental.
                        String timestamp = Cache.getGroupLastFetchTime(publicId);
                        RemoteSyncManager.getInstance().loadPublicAccountGroups(publicId, timestamp);
                    }

                    @Override
                    public void fail(Object o, AbsException exception) {

                    }
                });
            }

            @Override
            public void onCountdownTick(long timeleft) {

            }
        });
    }

    /**
     * Handles one poll answer: a failure or an empty group list reschedules in 15 s; otherwise the
     * groups are saved on a worker and the next poll is scheduled after the save, whether it
     * succeeded or failed. The footer is marked done before anything else.
     */
    private void handlePublicGroupListResponse(BaseResponse p_response) {

        Logger.info("NewMsgFragment", "doPublicGroupListResponse");
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        finishLoading();

        final PublicGroupListResponse response = (PublicGroupListResponse) p_response;
        if (!response.isOk()) {
            Logger.debug("NewMsgFragment", "轮询消息PublicGroupLis失败，原因：" + response.getError());
            loadPublicGroupList(15000L);
            return;
        }
        // A poll that got through while the offline banner is still visible sends the
        // connect-success broadcast, so the receiver hides the banner and refreshes the title.
        if (networkFailedView != null && networkFailedView.getVisibility() != View.GONE) {
            mActivity.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
        }
        List<ChatGroup> groups = response.getGroups();

        if (groups == null || groups.size() <= 0) {
            loadPublicGroupList(15000L);
            return;
        } else {
            publicGroupRequestId = TaskManager.request(groups, new TaskManager.TaskCallback<List<ChatGroup>>() {

                @Override
                public void run(List<ChatGroup> groups) throws AbsException {
                    Logger.info("NewMsgFragment", "doPublicGroupListResponse开始bulkUpdate");
                    // Removes every copy of the selected group before saving, going backwards so a
                    // removal does not shift the indices still to visit. For example, [A, B, A]
                    // with A selected: i=2 is removed, i=1 is kept, i=0 is removed, leaving [B].
                    if (selectedGroup != null && selectedGroup.groupId != null) {
                        for (int i = groups.size() - 1; i >= 0; i--) {
                            ChatGroup group = groups.get(i);
                            if (group != null && selectedGroup.groupId.equals(group.groupId)) {
                                Logger.info("NewMsgFragment", "doPublicGroupListResponse开始去除错误的");
                                groups.remove(i);
                            }
                        }
                    }
                    // The group rows are saved first and then the participant data for the same
                    // list.
                    dataStore.saveGroupList(groups, true);
                    Logger.info("NewMsgFragment", "doPublicGroupListResponse完成bulkUpdate");
                    Logger.info("NewMsgFragment", "doPublicGroupListResponse开始bulkDealWithGroups");
                    dataStore.saveGroupsWithParticipants(groups, false);
                    Logger.info("NewMsgFragment", "doPublicGroupListResponse完成bulkDealWithGroups");

                    // The fetch time moves forward only when the response carries an update time;
                    // otherwise the next poll asks again from the old timestamp.
                    if (!StringUtils2.isNullOrEmpty(response.getUpdateTime())) {
                        Cache.setGroupLastFetchTime(publicId, response.getUpdateTime());
                    }
                }

                @Override
                public void success(List<ChatGroup> groups) {
                    onBulkUpdateDone(groups);
                }

                @Override
                public void fail(List<ChatGroup> groups, AbsException exception) {
                    onBulkUpdateFailed(groups, exception);
                }

                public void onBulkUpdateDone(List<ChatGroup> groups) {
                    // A finishing activity ends the poll loop, because no new countdown is
                    // started.
                    if (ActivityUtils.isActivityFinishing(mActivity)) {
                        return;
                    }

                    loadPublicGroupList(15000L);
                }

                private void onBulkUpdateFailed(List<ChatGroup> groups, AbsException exception) {
                    Logger.info("NewMsgFragment", "doPublicGroupListResponse完成bulkUpdate " + exception.getErrorMessage());

                    loadPublicGroupList(15000L);

                }
            });
        }
    }

    /**
     * Synchronized because dispatcher callbacks may arrive from more than one thread; like the
     * poll handler, it sends connect-success while the offline banner is visible, then ends the
     * footer.
     */
    private synchronized void onConnectResponse(BaseResponse p_response) {
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        if (networkFailedView != null && networkFailedView.getVisibility() != View.GONE) {
            mActivity.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
        }
        finishLoading();
    }

    private void updateTodoView(TodoNotice data) {
        todoData = data;
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        if (showType != 0) {
            return;
        }
        if (UserPrefs.isRelation()) {
            return;
        }
        if (data == null) {
            loadTodoData();
        } else {
            if (groupHeaderHelper != null && groupHeaderHelper.isShown()) {
                return;
            }
            if (data.totalcount > 0) {
                if (null != todoItem) {
                    todoItem.setVisibility(View.VISIBLE);
                }
                setViewHidden(todoGroupView, true, true, false);

                todoGroupHolder.setAvatarResource(R.drawable.message_daiban);
                todoGroupHolder.setGroupName(mActivity.getString(R.string.ext_322));

                if (SessionConfig.getLastSyncTime() == 0 && data.undealcount > 0) {
                    SessionConfig.setLastSyncTime(data.undealcount);
                }
                // Listeners get the new session counts right after the badge source changes.
                BusProvider.post(new SessionHolder(SessionConfig.getSession()));

                todoGroupHolder.setUnreadBadge(data.undealcount, null);

                if (TextUtils.isEmpty(data.content)) {
                    todoGroupHolder.setLastMsgText(getResources().getString(R.string.todo_notice_nodata_undo));
                } else {
                    todoGroupHolder.setLastMsgText(data.content);
                }

                String time = data.getTimeLineTodoShowTime();
                if (TextUtils.isEmpty(time)) {
                    todoGroupHolder.setTimeVisibility(View.GONE);
                } else {
                    todoGroupHolder.setTimeVisibility(View.VISIBLE);
                    todoGroupHolder.setTime(time);
                }

            } else {
                if (null != todoItem) {
                    todoItem.setVisibility(View.GONE);
                }
                setViewHidden(todoGroupView, false, true, false);
            }
        }

        if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "1") && todoData != null && todoData.undealcount <= 0 && todoItem != null) {
            todoItem.setVisibility(View.GONE);

            if (listAdapter != null && listAdapter.getCount() == 0 && groupHeaderHelper != null) {
                groupHeaderHelper.setShown(true);
            }
        }
    }


    private void showAdBanner(final CommonAd adItem) {
        if (adItem == null || "".equals(adItem.pictureUrl) || showType != 0) {
            return;
        }
        if (todoHeader != null) {
            adBannerItem = todoHeader.findViewById(R.id.ad_banner_item);
            adBannerAvatar = (ImageView) todoHeader.findViewById(R.id.ad_banner_avatar);
            adBannerClose = (ImageView) todoHeader.findViewById(R.id.ad_banner_close);

            ScreenUtils.setViewAspectRatio(this.mActivity, todoHeader.findViewById(R.id.ad_layout), 4, 15);

            adBannerItem.setVisibility(View.GONE);
        }
        if (!adItem.canClose) {
            adBannerClose.setVisibility(View.GONE);
        }
        if (trustDeviceView != null && trustDeviceView.getVisibility() == View.VISIBLE) {
            if (adBannerItem != null) {
                adBannerItem.setVisibility(View.GONE);
            }
        } else {
            adBannerItem.setVisibility(View.VISIBLE);
            String imageUrl = adItem.pictureUrl;
            ImageLoader.loadImageWithPlaceholder(getContext(), imageUrl, adBannerAvatar, 0);
            adBannerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackUtils.reportWithLabel("session_ad", "close");
                    adBannerItem.setVisibility(View.GONE);
                    // With closeType 1 the close is saved under the ad key in AdPrefs; other close
                    // types only hide the banner for this view.
                    if (1 == adItem.closeType) {
                        AdPrefs.putBoolean(adItem.key, true);
                    }
                }
            });

            adBannerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackUtils.reportWithLabel("session_ad", "open");
                    if (adItem != null) {
                        // Opening routes the ad's detail URL with its title and then asks
                        // LightAppLauncher for the ad detail.
                        SchemeRouter.routeMessage(mActivity, adItem.detailUrl, null, null, adItem.title, null);
                        LightAppLauncher.fetchCommonAdDetail(adItem);
                    }

                }
            });
        }
    }

    /**
     * Created on the first unread count and then reused, so only one badge is ever bound to the
     * avatar.
     */
    private Badge badgeView;

    /**
     * The first call builds a QBadgeView on the title avatar at the top end, with no shadow and 4
     * dp padding; later calls only change the number. Without an activity nothing happens.
     */
    private void updateBadge(int count) {
        if (getActivity() == null) {
            return;
        }
        if (badgeView == null) {
            badgeView = new QBadgeView(getActivity())
                    .bindTarget(titleBar.getTitleIcon())
                    .setBadgeBackgroundColor(getResources().getColor(R.color.fc12))
                    .setBadgePadding(4.0F, true)
                    .setBadgeNumber(count)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setShowShadow(false)
                    .setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                        @Override
                        public void onDragStateChanged(int dragState, Badge badge, View targetView) {

                        }
                    });
        } else {
            badgeView.setBadgeNumber(count);
        }
    }

    /**
     * A second bus subscriber, registered next to the fragment itself in onCreate and unregistered
     * in onDestroy; it forwards filter and classify events to `groupClassifyManager` and refreshes
     * the badge, avatar and loader.
     */
    private class BusEventHandler {

        @Subscribe
        public void onShowRedCircleEvent(FilterMarker eventObj) {
            if (getActivity() == null || getActivity().isFinishing() || groupClassifyManager == null) {
                return;
            }
            if (AppSettings.getBoolean("show_group_classify_red_circle", true)
                    && AppSettings.getBoolean("has_groupify", false)
                    && AppSettings.getBoolean("set_group_classify", false)) {
            }

        }

        @Subscribe
        public void onClassifyTypeChangeEvent(FilterBase event) {
            if (groupClassifyManager == null) {
                return;
            }
            // The controller handles the classify type change; nothing happens before it exists.
            groupClassifyManager.onClassifyTypeChangeEvent(event);
        }

        @Subscribe
        public void onMarkGroupAsReadEvent(FilterGroupItem item) {
            // Acts only when this fragment's activity is the application's current activity, so a
            // mark-read event raised from a child screen is ignored here.
            Activity activity = ((MelvenixApplication) MelvenixApplication.getContext()).getCurrentActivity();
            boolean isInChildScreen = getActivity() != null && getActivity() == activity;
            if (!isInChildScreen) { // 如果此时在子页面，忽略当前的标记为已读事件.
                return;
            }
            markReadAction = item.position;
            if (markReadAction == 5) {
                markGroupRead(item.group);
            }
        }

        @Subscribe
        public void onEvent(final WorkBenchUnReadEvent event) {
            // `isDestroyed` exists only above Jelly Bean MR1, hence the version check; a finished
            // or destroyed host ignores the count.
            if (getActivity() == null || getActivity().isFinishing() || (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
                return;
            }
            if (event == null || titleBar.getTitleIcon() == null) {
                return;
            }
            // Bus events may arrive off the UI thread, so the badge change is posted to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBadge(event.mUnReadCount);
                }
            });
        }

        @Subscribe
        public void reInitLoader(GroupStoreEvent event) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Reloads the forced-top ids whenever the group store changes.
            loadPublicAccountIds();
        }

        @Subscribe
        public void onEvent(DebugActivity_yimin.FoldingChangedEvent event) {
            // Restarts the loader, which `refresh` does only for the main list.
            refresh();
        }

        @Subscribe
        public void onEvent(AvatarChangeEvent event) {
            // Same URL sizing and loader call as in `initTitleBar`.
            String imageUrl = CurrentUser.get().photoUrl;
            imageUrl = ImageLoader.appendSpec(imageUrl, 180);
            ImageLoader.loadImageWithColorBorder(getActivity(), imageUrl, titleBar.getTitleIcon(), R.drawable.common_img_people, false);

        }

        @Subscribe
        public void onGroupClassifyChangeEvent(FilterState eventObj) {
            if (groupClassifyManager == null) {
                return;
            }
            // Passes the `selected` flag of the filter state to the controller's list refresh.
            groupClassifyManager.refreshGroupList(eventObj.selected);
        }
    }

    /**
     * Created with the fragment, so onCreate can register it.
     */
    private BusEventHandler busEventHandler = new BusEventHandler();

    /**
     * Runs on a TaskManager worker from onActivityDetached: it scans list positions after
     * `currentIndex` up to the adapter count, reads each item at the position minus the headers,
     * and returns the first position whose group has unread messages, or 1 when none has. For
     * example, from pos 1 with a count of 10, it checks positions 2 to 9 and returns 6 if that is
     * the first unread one.
     */
    private int findNextUnreadPosition(int currentIndex) {
        for (int i = currentIndex + 1; i < listAdapter.getCount(); i++) {
            ChatGroup group = (ChatGroup) listAdapter.getItem(i - listView.getHeaderViewsCount());
            if (group == null) {
                continue;
            }
            if (group.unreadCount > 0) {
                return i;
            }
        }
        return 1;
    }

    /**
     * With delay 0 the banner follows the network at once; with a delay, the network is read again
     * when the post runs, so a late check sees the settled state. The receiver uses 1500 ms.
     */
    private void updateNetworkFailedView(int delay) {
        if (delay == 0) {
            if (networkFailedView != null) {
                networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);
            }
        } else {
            if (networkFailedView != null) {
                networkFailedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        networkFailedView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);
                    }
                }, delay);
            }
        }
    }

    /**
     * Only showType 2 has the multi-session empty view; a count of 0 shows it.
     */
    private void updateEmptyState(int count) {
        if (2 == showType) {
            if (count > 0) {
                emptyMultiSessionView.setVisibility(View.GONE);
            } else {
                emptyMultiSessionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts fetching for the variants that poll: the main list registers the sync listener, and
     * showType 3 schedules its first public poll after 100 ms.
     */
    private void fetchByShowType(int showType) {
        switch (showType) {
            case 0:
                groupFetcher.startGroupFetch(15000);
                break;
            case 3:
                groupFetcher.startPublicGroupFetch(100);
                break;
            default:
                break;
        }
    }

    /**
     * Sets `showType` before the fragment is attached, which onCreate and onCreateView need.
     */
    public static NewMsgFragment newInstance(int showTyp) {
        NewMsgFragment fragment = new NewMsgFragment();
        fragment.showType = showTyp;
        return fragment;
    }

    // 标记已读
    private void markGroupRead(final ChatGroup cachedGroup) {
        TrackUtils.reportSimple("session_mark_read");
        if (cachedGroup.unreadCount == 0) {
            return;
        }
        if (cachedGroup.isRelationGroup()) {
            cachedGroup.lastMsgContent = getString(R.string.no_unread_message);
        }
        ConversationStateUpdateRequest req = new ConversationStateUpdateRequest();
        req.setGroupId(cachedGroup.groupId);
        NetRequestHelper.execute2(req, new PlainResponse(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                BaseResponse response = (BaseResponse) result;
                // A null activity skips all local updates even after a successful request.
                if (mActivity != null) {
                    if (response.isOk()) {
                        cachedGroup.unreadCount = 0;
                        dataStore.updateGroup(cachedGroup);

                        MsgCacheItem.markAllAsRead(cachedGroup.groupId);
                        saveUnreadCache();
                        BusProvider.post(new SessionHolder(SessionConfig.getSession()));
                    } else {
                        ToastUtils.showShortToast(MelvenixApplication.getContext(), response.getExceptionMsg());
                    }
                }
            }
        });
    }

    /**
     * Called from the showType 2 confirm dialog: it sends the favorite toggle with status 0, and
     * on success flips bit 8 of the local status and writes the group to a fresh cache. For
     * example, status 9 becomes 1; a failure shows a toast.
     */
    private void toggleGroupStatus(final ChatGroup group) {
        if (group != null) {
            final ToggleGroupFavoriteRequest request = new ToggleGroupFavoriteRequest();
            request.setGroupId(group.groupId);
            request.setStatus(0);

            NetRequestHelper.execute4(mActivity, request, new EmptyResponse2(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    BaseResponse response = (BaseResponse) result;
                    if (response.isSuccess()) {

                        group.status ^= 8;
                        GroupCacheDao store = new GroupCacheDao(mActivity);
                        store.insertOrUpdateGroup(group);
                    } else {
                        ToastUtils.showShortToast(mActivity, getString(R.string.toast_27));
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the focus-push state: "none" resets the local state and broadcasts
     * do-not-disturb off, any other state shows a toast, and an error shows its message.
     */
    public void loadFocusPushStatus() {
        FocusPushManager.getInstance().queryState("none", new FocusPushManager.FocusPushCallback() {
            @Override
            public void onResult(boolean result, BaseFocusPushInfo data, NetworkException error) {
                if (result && data != null) {
                    if (TextUtils.equals("none", data.getState())) {
                        FocusPushUtils.resetState();
                        FocusPushUtils.broadcastDndChange(false);
                    } else {
                        ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else if (error != null) {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(), error.getErrorMessage());
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    public void onCursorLoaded(Loader<Cursor> cLoader, Cursor c) {
        if (c == null) {
            if (3 == showType) {
                emptyView.setVisibility(View.VISIBLE);
            }
            footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            updateEmptyState(0);
        } else {
            // Only showType 3 uses the generic empty view; for showTypes 0 and 1 an empty cursor
            // just ends the footer.
            if (c.getCount() == 0
                    && (3 == showType)) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (0 == c.getCount() && (showType == 0 || 1 == showType)) {
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            }
            listView.setVisibility(View.VISIBLE);

            if (todoItem != null && todoItem.getVisibility() == View.GONE) {
                updateTodoView(null);
            }

            if (showType == 0 && !TextUtils.equals(TeamSettings.getGroupFilterMode(), "0")) {

                if (groupHeaderHelper == null) {
                    groupHeaderHelper = new NoGroupFilterView(this);
                }
                groupHeaderHelper.setShown(false);

                if (c.getCount() == 0) {

                    if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "1")) {
                        if (todoData == null || todoData.undealcount <= 0) {
                            listView.setVisibility(View.GONE);

                            groupHeaderHelper.setShown(true);
                        }
                    } else {
                        listView.setVisibility(View.GONE);

                        groupHeaderHelper.setShown(true);
                    }
                } else {
                    if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "1") && (todoData == null || todoData.undealcount <= 0) && todoItem != null) {
                        todoItem.setVisibility(View.GONE);
                    }
                }
            } else {
                if (groupHeaderHelper != null) {
                    groupHeaderHelper.setShown(false);
                }
            }
            View btnClassify = null;
            if (getView() != null) {
                btnClassify = getView().findViewById(R.id.button_add_group_to_class);
            }
            if (btnClassify != null) {
                // The add-to-class button is hidden while a valid filter is active or the list is
                // empty.
                btnClassify.setVisibility(GroupFilterChecker.isValidFilter() || c.getCount() <= 0 ? View.GONE : View.VISIBLE);
            }
            updateEmptyState(c.getCount());
            if (c.getCount() > 0) {
                if (3 == showType) {
                    emptyView.setVisibility(View.GONE);
                }
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            }
            if (showType == 2) {
                footerLoader.setState(LoadMoreView.LoadState.TheEnd);
            }
            // The cursor goes to the adapter before the cache sync is queued, so the sync runs
            // after the rows are on screen.
            listAdapter.changeCursor(c);
            syncCacheAsync();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Releases the cursor from the adapter when the loader is reset, so no row reads from it
     * afterwards.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        listAdapter.changeCursor(null);
    }

    /**
     * Hides the given view, if there is one, unless the activity is finishing.
     */
    public void setViewHidden(View view, boolean isCompanyOrCloudTeam, boolean hasTodo, boolean hasPublic) {
        if (ActivityUtils.isActivityFinishing(mActivity)) {
            return;
        }
        if (null != view) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the fragment and the event handler on the bus; the desktop-login and push helpers
     * read `showType` here, so it must already be set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        BusProvider.register(busEventHandler);
        desktopLoginHelper.onCreate();
        pushHelper.init(getContext(), showType);
    }

    /**
     * `dataStore` is assigned in onCreateView, before onActivityCreated or `refresh` starts the
     * loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return dataStore.getCursorLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_xtmessage, container, false);

        // Copies every group in the adapter as a person entry into SelectedPersonStore and opens
        // the group selector from the host activity with request 998; onActivityResult clears the
        // store for 998.
        view.findViewById(R.id.button_add_group_to_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showType == 0
                        && !TextUtils.equals(TeamSettings.getGroupFilterMode(), "0")) {
                    Intent intent = new Intent(getActivity(), GroupSelectListActivity.class);
                    intent.putExtra("filter_group_choose", true);
                    intent.putExtra("intent_extra_extfriend", true);

                    List<Object> pds = new ArrayList<>();
                    for (int i = 0; i < listAdapter.getCount(); i++) {
                        ChatGroup group = (ChatGroup) listAdapter.getItem(i);
                        if (group != null) {
                            pds.add(GroupSelectAdapter.toPerson(group));
                        }
                    }
                    SelectedPersonStore.getInstance().setObject(pds);

                    getActivity().startActivityForResult(intent, 998);
                }
            }
        });

        final String networkId = UserPrefs.getNetworkId();
        String relationNetworkId = UserPrefs.getRelationNetworkId();
        // 判断是否由合作网络切换为自己的数据
        if (showType == 0 && TextUtils.equals(networkId, relationNetworkId)) {
            UserPrefs.setChgRelation(false);
            UserPrefs.setRelation(false);
        }

        initTitleBar(view);

        messageLayout = view.findViewById(R.id.message_layout);
        listView = (YZJListView) view.findViewById(R.id.list_group);

        if ((showType == 0)) {
            // The extra bottom padding of 104 dp is applied to the main list only.
            listView.setPadding(0, 0, 0, DensityUtils.dip2px(getContext(), 104.0F));
        }

        if (showType == 0 && titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }

        if (showType == 0 && !UserPrefs.isRelation()) {
            View header = inflater.inflate(R.layout.message_fragment_yzj_header, null);
            // Headers are added as non-selectable, so they never become the list's selected row.
            listView.addHeaderView(header, null, false);
            YZJRelativeLayout yzjRelativeLayout = (YZJRelativeLayout) header.findViewById(R.id.yzj_layout);
            listView.setYZJRelativeLayout(yzjRelativeLayout);

            // 搜索部分
            searchHeader = inflater.inflate(R.layout.colleague_search_static_header, null);
            TextView txtSearchEdit = (TextView) searchHeader.findViewById(R.id.txtSearchedit);
            txtSearchEdit.setHint(R.string.search_common_hint);
            listView.addHeaderView(searchHeader, null, false);
            searchHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackUtils.reportSearchNewOpen("1");
                    SearchNavigator.openSearchMain(mActivity, true, false);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    SpaceUserSync.checkAndSync("perspace_search_click");
                }
            });
            // A fling pauses image requests and locks and clears the group-info queue; idle
            // resumes both and queues the visible groups; touch scrolling only resumes.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            GroupInfoLoader.getInstance().unLock();
                            ImageLoader.resumeRequests(mActivity);
                            recordVisibleGroups();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            ImageLoader.pauseRequests(mActivity);
                            GroupInfoLoader.getInstance().lock();
                            GroupInfoLoader.getInstance().clear();
                            break;
                        default:
                            ImageLoader.resumeRequests(mActivity);
                            GroupInfoLoader.getInstance().unLock();
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        // The banner header is added for every showType and holds the offline banner, meeting
        // banner, relation banner and top tip.
        View vBanner = inflater.inflate(R.layout.new_msg_banner, null);
        listView.addHeaderView(vBanner, null, false);
        bannerRoot = vBanner.findViewById(R.id.av_room_list_banner_root);
        initTrustDevice(view);

        relationBanner = vBanner.findViewById(R.id.relation_banner);
        noUnreadView = (RelativeLayout) view.findViewById(R.id.relation_no_unread_msg);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);

        adTopView = vBanner.findViewById(R.id.fag_ad_top);
        // The view's tag picks the action: "bindPhone" opens phone binding, "bindEmail" opens
        // email binding with request 402, anything else clears the avatar tip flag and opens
        // profile settings; each path hides the tip.
        adTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("bindPhone".equals(view.getTag())) {
                    AccountAndSafeActivity.startBindPhone(mActivity);
                    adTopView.setVisibility(View.GONE);
                } else if ("bindEmail".equals(view.getTag())) {
                    Intent intent = new Intent(mActivity, EmailBindActivity.class);
                    intent.putExtra("EmailBindFromWhere", 101);
                    startActivityForResult(intent, 402);
                    adTopView.setVisibility(View.GONE);
                } else {
                    adTopView.setVisibility(View.GONE);
                    UserPrefs.setNeedShowTopSetAvatar(false);
                    IntentHelper.openProfileSettings(mActivity, "settings_personal_tips");
                }
            }
        });

        // Registered on the activity and unregistered in onDetach; `myBroadcastReceiver` handles
        // these actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornemex.xt.tab_group_list_ref");
        filter.addAction("com.dornemex.xt.net_state");
        filter.addAction("com.dornemex.network.connect.success");
        mActivity.registerReceiver(myBroadcastReceiver, filter);

        // `publicId` must be set before the view is created, because the cache is scoped by it
        // here.
        dataStore = new GroupCacheDao(mActivity, showType, publicId);
        dataStore.setPublicId(publicId);

        // The classify controller exists only for the main, non-relation list, and every use
        // elsewhere checks for null.
        if (showType == 0 && !UserPrefs.isRelation()) {
            groupClassifyManager = new GroupClassifyController(this, dataStore);
            groupClassifyManager.refreshGroupList(false);
            groupClassifyManager.bindTitleClick();
            groupClassifyManager.loadClassifyPopup();
        }

        listAdapter = new GroupListAdapter(mActivity);
        // showType 2 rows hide their action controls.
        if (showType == 2) {
            listAdapter.setShowActions(false);
        } else {
            listAdapter.setShowActions(true);
        }

        emptyView = view.findViewById(R.id.nodate_view);
        emptyMultiSessionView = view.findViewById(R.id.nodate_mutilsession_view);

        emptyView.setVisibility(View.GONE);
        emptyMultiSessionView.setVisibility(View.GONE);

        // 返回企业网络页面跳转按钮
        // 如果是合作网络则显示
        if (UserPrefs.isRelation() && showType != 1) {

            searchHeader = inflater.inflate(R.layout.relation_top_quick_back_layout, null);

            TextView companyName = (TextView) searchHeader.findViewById(R.id.back_to_company);
            companyName.setText(String.format(mActivity.getString(R.string.ext_325),
                    UserPrefs.getRelationNetworkName()));
            IntentHelper.refreshServiceBg();
            LinearLayout backContainer = (LinearLayout) searchHeader.findViewById(R.id.back_layout);
            backContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null) {
                        TrackUtils.reportSimple("session_relation_changeteam");
                    }
                    String netWorkId = UserPrefs.getNetworkId();
                    String relationNetworkId = UserPrefs.getRelationNetworkId();
                    if (relationNetworkId != null && !relationNetworkId.equals(netWorkId)) {
                        IntentHelper.switchCompany(mActivity, relationNetworkId);
                        UserPrefs.setRelation(false);
                        TrackUtils.reportSimple("band_switch_open");
                        HomeMainFragmentActivity.finishHomeMain();
                        AppSettings.setWebSocketMode(0);
                    }
                }
            });
            listView.addHeaderView(searchHeader, null, false);
        }

        //待办
        if (showType == 0 && !UserPrefs.isRelation()) {
            todoHeader = LayoutInflater.from(mActivity).inflate(R.layout.v8_todo_group_list_item, null);
            todoItem = (CommonListItem) todoHeader.findViewById(R.id.common_list_item);
            todoGroupHolder = todoItem.getGroupHolder();
            todoGroupView = todoGroupHolder.getDividerLine();
            todoItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackUtils.reportSimple("msg_public_todo");

                    todoClicked = true;
                    Intent intent = new Intent(mActivity, TodoNoticeActivity.class);
                    intent.putExtra("go_to_appid", "");

                    if (todoData != null) {
                        todoData.clearTodoCount();
                        todoData = TeamSettings.getTodoNoticeParent();
                    }

                    startActivity(intent);

                    saveUnreadCache();
                    BusProvider.post(new SessionHolder(SessionConfig.getSession()));
                }
            });

            listView.addHeaderView(todoHeader, null, false);

            todoItem.setVisibility(View.GONE);

            if (todoHeader != null) {
                loadCommonAds();
            }

            setViewHidden(todoGroupView, false, true, false);

        }

        // Added after all headers and before `setAdapter`, starting in the Loading state.
        footerLoader = new LoadMoreView(mActivity);
        listView.addFooterView(footerLoader.getView(), null, false);
        listView.setAdapter(listAdapter);

        setupLongPressDelete();

        // General long-press menu for showTypes 0, 1 and 8, and 2 outside relation mode; showType
        // 3 keeps the listener from `setupLongPressDelete`.
        if (showType == 0 || 1 == showType
                || 8 == showType
                || (2 == showType && !UserPrefs.isRelation())) {

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (groupFetcher.isPublicLocked()) {
                        return false;
                    }
                    if (position - listView.getHeaderViewsCount() >= listAdapter.getCount()) {
                        return false;
                    }

                    final ChatGroup group = (ChatGroup) listAdapter.getItem(position - listView.getHeaderViewsCount());

                    List<String> list = new ArrayList<String>();
                    if (group != null) {
                        if (2 == showType) {
                            // For showType 2 the long press only asks for confirmation before
                            // `toggleGroupStatus`.
                            DialogUtils.showDialogWithOptions(mActivity, "", mActivity.getString(R.string.ext_326),
                                    mActivity.getString(R.string.cancel), null,
                                    mActivity.getString(R.string.sure), new CommonDialog.DialogClickListener() {
                                        @Override
                                        public void onButtonClick(View which) {
                                            toggleGroupStatus(group);
                                        }
                                    }, true, false);
                        } else {
                            // The first row of the main list, when it is stick-first, consumes the
                            // long press without a menu.
                            if ((position - listView.getHeaderViewsCount()) == 0 && showType == 0) {
                                if (group.isStickFirst()) {
                                    return true;
                                }
                            }
                            // Forced-top public accounts offer only "mark read", and no menu when
                            // nothing is unread; invented groups offer only the top toggle; other
                            // groups get read (if unread), top toggle, filter for groupType 2,
                            // then cancel-import in filter mode "2" or delete otherwise.
                            if (publicGroupIds != null && publicGroupIds.contains(group.groupId)) {
                                if (group.unreadCount <= 0) {
                                    return false;
                                }
                                list.add(getString(R.string.grouplist_menu_read));
                            } else if (group.isInventGroup()) {
                                int resId = R.string.grouplist_menu_settop;
                                if (group.isTop()) {
                                    resId = R.string.grouplist_menu_canceltop;
                                }
                                list.add(getString(resId));
                            } else {
                                if (group.unreadCount > 0) {
                                    list.add(getString(R.string.grouplist_menu_read));
                                }

                                int resId = R.string.grouplist_menu_settop;
                                if (group.isTop()) {
                                    resId = R.string.grouplist_menu_canceltop;
                                }
                                list.add(getString(resId));

                                if (group.groupType == 2) {
                                    list.add(getString(R.string.grouplist_menu_set_filter));
                                }

                                if (TextUtils.equals(TeamSettings.getGroupFilterMode(), "2")) {
                                    list.add(getString(R.string.grouplist_menu_cancle_import));
                                } else {
                                    list.add(getString(R.string.grouplist_menu_delete));
                                }

                            }

                            // The chosen entry is matched back by comparing label strings, so
                            // every label must stay distinct.
                            final String[] menuItems = list.toArray(new String[list.size()]);

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            String title = group.groupName;
                            if (group.isInventGroup()) {
                                // Invented groups take their title from SpecialGroupType instead
                                // of the group name.
                                SpecialGroupType type = SpecialGroupType.forKey(group.groupId);
                                int resId = type.getTitleResId();
                                title = getString(resId);
                            }
                            builder.setTitle(title).setItems(menuItems, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String item = menuItems[which];

                                    if (item.equals(getString(R.string.grouplist_menu_settop)) ||
                                            item.equals(getString(R.string.grouplist_menu_canceltop))) {// 置顶操作
                                        // The new status is computed before `setTop` changes the
                                        // local flag, and the cache is updated before the request,
                                        // whose answer is ignored.
                                        int status = group.isTop() ? 0 : 1;
                                        TrackUtils.reportSimple(group.isTop() ? "session_top_cancel" : "session_top_set");
                                        ToggleGroupTopRequest req = new ToggleGroupTopRequest();
                                        req.setGroupId(group.groupId);
                                        req.setStatus(status);
                                        group.setTop();
                                        dataStore.updateGroup(group);

                                        // 当该分组是邀请组时，不用将置顶操作同步到网络.
                                        if (!group.isInventGroup()) {
                                            NetRequestHelper.execute2(req, new BlankResponse(), new ResultCallback() {
                                                @Override
                                                public void onResult(Object result) {
                                                }
                                            });
                                        }
                                    } else if (item.equals(getString(R.string.grouplist_menu_delete))) {
                                        TrackUtils.reportSimple("session_del");
                                        if (group != null) {

                                            // Deleting marks the group deleted in this cache and,
                                            // for external groups, also in the type 4 cache,
                                            // clears the first participant's last-use time,
                                            // broadcasts to recent contacts and tells the server
                                            // without waiting for the answer.
                                            dataStore.markDeleted(group);
                                            if (group.isExtGroup()) {
                                                GroupCacheDao instance = new GroupCacheDao(mActivity, 4, null);
                                                instance.markDeleted(group);
                                            }
                                            if (group.paticipant != null && group.paticipant.size() > 0) {
                                                PersonDataHelper.getInstance().clearLastUseTime(group.paticipant.get(0).id);
                                            }

                                            sendRecentContactsBroadcast();

                                            DeleteGroupRequest req = new DeleteGroupRequest();
                                            req.setGroupId(group.groupId);
                                            NetRequestHelper.execute2(req, new GroupEmptyResponse(), new ResultCallback() {
                                                @Override
                                                public void onResult(Object result) {
                                                }
                                            });
                                        }

                                    } else if (item.equals(getString(R.string.grouplist_menu_read))) { // 标记已读操作
                                        markGroupRead(group);

                                    } else if (item.equals(getString(R.string.grouplist_menu_cancle_import))) {
                                        SetGroupStatusRequest req = new SetGroupStatusRequest(null);
                                        req.setParams(group.groupId, "favorite", 0);
                                        // The answer is observed on the main thread; on success
                                        // the server's status is written to the cache, otherwise a
                                        // toast shows if the activity is still alive.
                                        RequestManager.getInstance().executeObservable(req)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<NetworkResponse2<SetGroupStatusRequest.GroupStatus>>() {
                                                    @Override
                                                    public void accept(NetworkResponse2<SetGroupStatusRequest.GroupStatus> res) throws Exception {
                                                        if (res.isSuccess() && res.getResult() != null) {

                                                            group.status = res.getResult().status;
                                                            (new GroupCacheDao(MelvenixApplication.getContext())).updateGroup(group);
                                                        } else {
                                                            if (getActivity() == null || getActivity().isFinishing()) {
                                                                return;
                                                            }
                                                            ToastUtils.showShortToast(getActivity(), getString(R.string.cancle_import_group_failed));
                                                        }

                                                    }
                                                });
                                    } else if (item.equals(getString(R.string.grouplist_menu_set_filter))) {
                                        // Opens classify selection for this group with its current
                                        // classify id.
                                        GroupClassifyActivity.startWithClassifyId(getActivity(), group.classifyId, group.groupId, GroupSettingConstants.requestCodeThird);
                                    }
                                }
                            });
                            builder.create().show();
                        }

                    }
                    return true;
                }
            });
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Duplicate taps and a locked public list are ignored; header and footer positions
                // come out of `getItem` as null and return.
                if (!WindowBarUtils.isDuplicateClick() && !groupFetcher.isPublicLocked()) {
                    ChatGroup group = (ChatGroup) listAdapter.getItem(position - listView.getHeaderViewsCount());
                    if (group == null) {
                        return;
                    }
                    // In showType 5 a tap clears unread in the cache, saves the current network as
                    // the relation network and switches to the group's network, but only when that
                    // network differs from the current one.
                    if (showType == 5) {
                        if (mActivity != null) {
                            TrackUtils.reportSimple("session_relation_openchat");
                        }
                        if (dataStore != null) {
                            group.unreadCount = 0;
                            group.lastMsgContent = getString(R.string.no_unread_message);
                            dataStore.updateGroup(group);
                        }
                        String currentNetworkId = UserPrefs.getNetworkId();
                        if (null == mNetworkId) {
                            return;
                        }
                        // 当前账号所属网络不是合作网络时候才能做网络切换
                        if (!mNetworkId.equals(currentNetworkId)) {
                            UserPrefs.setRelationNetworkId(currentNetworkId);
                            UserPrefs.setRelationNetworkName(CurrentUser.get().getCurrentCompanyName());
                            UserPrefs.setChgRelation(true);
                            IntentHelper.switchCompany(mActivity, mNetworkId);
                            TrackUtils.reportSimple("band_switch_open");
                            HomeMainFragmentActivity.finishHomeMain();
                            AppSettings.setWebSocketMode(0);
                        }
                    } else if (group.isRelationGroup()) {
                        if (mActivity != null) {
                            TrackUtils.reportSimple("session_relation");
                        }
                        if (dataStore != null) {
                            group.unreadCount = 0;
                            group.lastMsgContent = getString(R.string.no_unread_message);
                            dataStore.updateGroup(group);
                        }
                        IntentHelper.startNewMsgActivity(mActivity, 5, group.groupName,
                                group.groupId);
                    } else if (group.isInventGroup()) {
                        // An invented group opens the list type that SpecialGroupType gives for
                        // its id.
                        IntentHelper.openNewMsgWithShowType(mActivity, SpecialGroupType.forKey(group.groupId).getType());
                    } else {
                        if (!TextUtils.isEmpty(group.groupId) && group.groupId.endsWith("XT-10000")) {
                            TrackUtils.reportSimple("session_cloudteam_open");
                        }
                        // Ordinary groups open the chat with this fragment's cache, public id and
                        // showType, then report tracking.
                        IntentHelper.openChat(mActivity, group, dataStore, publicId, showType);
                        trackGroupClick(mActivity, group);
                    }

                }
            }
        });

        networkFailedView = vBanner.findViewById(R.id.quick_network_failed);
        // The offline banner takes its first state at once.
        updateNetworkFailedView(0);

        // For the main list the loader is restarted here; other variants start loading in
        // onActivityCreated.
        refresh();
        return view;
    }

    @Override
    public void onActivityAttached(Activity activity) {

        super.onActivityAttached(activity);
        // Returns to the default position each time an activity is attached.
        pos = defaultPosition;
        ListScrollHelper.setSelection(listView, pos);
    }

    @Override
    public void onActivityDetached(Activity activity) {
        super.onActivityDetached(activity);
        // Only one position search runs: the old one is cancelled first. If the search fails,
        // `pos` stays as it was.
        TaskManager.getInstance().getExecutor().cancelTask(positionRequestId, true);
        positionRequestId = TaskManager.request(pos, new TaskManager.TaskCallback<Integer>() {

            private int nextPosition = -1;

            @Override
            public void run(Integer integer) throws AbsException {
                nextPosition = findNextUnreadPosition(pos);
            }

            @Override
            public void success(Integer integer) {
                onLoaded(integer);
            }

            @Override
            public void fail(Integer integer, AbsException exception) {
            }

            public void onLoaded(Integer integer) {
                // The result becomes the new `pos` and selection on the UI callback.
                pos = nextPosition;
                ListScrollHelper.setSelection(listView, pos);

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            cardImagePath = savedInstanceState.getString("card_image_path");
        }
        // showType 5 shows the relation banner and loads from the server; every other type starts
        // the cache loader with a Loading footer, starts fetching and loads the forced-top ids.
        if (showType == 5) {
            relationBanner.setVisibility(View.VISIBLE);

            loadGroupList();
        } else {
            getLoaderManager().initLoader(0, null, this);
            footerLoader.setState(LoadMoreView.LoadState.Loading);

            // 触发拉取消息
            fetchByShowType(showType);

            loadPublicAccountIds();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 998 clears the selection store whatever the result code.
        if (requestCode == 998) {
            SelectedPersonStore.getInstance().clear();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 102:
                    if (this.cardImagePath == null) {
                        return;
                    }
                    break;
                // Request 103 starts an audio meeting with the selected persons, 104 a live
                // session titled with the user's name; both clear the store afterwards.
                case 103: { //start audio call with members selected
                    final List persons = (List) SelectedPersonStore.getInstance().getObject();
                    VoiceMeetingLauncher.startWithMembers(mActivity, persons, 2);
                    SelectedPersonStore.getInstance().clear();
                    break;
                }
                case 104: { // start live meeting with members seleted
                    final List persons = (List) SelectedPersonStore.getInstance().getObject();
                    LiveStarter.startLiveWithMembers(mActivity, CursorUtils.getFormattedString(R.string.live_title_xx, CurrentUser.get().name), persons);
                    SelectedPersonStore.getInstance().clear();
                    break;
                }
                case 999: {//long click menu set group filter group
                    if (intent != null) {

                        String classifyId = intent.getStringExtra("tag_classifyid");
                        // `groupClassifyManager` exists only for the main, non-relation list.
                        groupClassifyManager.selectClassify(classifyId);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * For the network-state action it updates prefetch, the offline banner after 1500 ms and the
     * title; when online it restarts group and public fetching and re-evaluates the trusted-device
     * prompt, and when offline it hides the prompt and stops fetching. Connect-success only
     * refreshes the title and the banner.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                if (AppSettings.isPreFetchEnabled()) {
                    MessageSyncManager.getInstance().onNetworkChanged(NetworkStateReceiver.isNetworkAvailable());
                }
                updateNetworkFailedView(1500);

                refreshTitle();

                if (NetworkStateReceiver.isNetworkAvailable()) {
                    // Main-list fetching starts on a new thread that has a prepared Looper, while
                    // the public fetch starts here with a 15 s delay.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            groupFetcher.startGroupFetch(15000);
                        }
                    }).start();


                    groupFetcher.startPublicGroupFetch(15000L);

                    if (UserPrefs.isKdDeviceReliable() || UserPrefs.isDeviceReliableCloseClicked()) {
                        trustDeviceView.setVisibility(View.GONE);
                    } else {
                        trustDeviceView.setVisibility(
                                showType == 0 ? View.VISIBLE : View.GONE);
                    }

                } else {
                    if (trustDeviceView.getVisibility() == View.VISIBLE) {
                        trustDeviceView.setVisibility(View.GONE);
                    }
                    //没有网络无需继续跑timer
                    groupFetcher.stopGroupFetch();
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                refreshTitle();
                updateNetworkFailedView(0);
            }
        }
    };


    class PublicGroupFetcher {

        /**
         * Set while listeners are registered; it prevents double registration and gates both
         * listeners, so a stopped fetcher ignores late dispatcher results.
         */
        private AtomicBoolean isFetching = new AtomicBoolean(false);
        private AtomicBoolean isFetchDone = new AtomicBoolean(false);
        /**
         * While true, item clicks and long presses are ignored.
         */
        private AtomicBoolean publicLocked = new AtomicBoolean(false);
        /**
         * Dispatcher listener of type 2: responses for external groups are skipped, and others end
         * loading through `onConnectResponse` only while fetching.
         */
        private DispatchListener syncListener = new DispatchListener() {
            @Override
            public void onResult(BaseResponse response) {
                if (!((GroupListResponse) response).extGroup) {
                    if (isFetching.get()) {
                        onConnectResponse(response);
                    }
                }
            }

            @Override
            public int getType() {
                return 2;
            }
        };

        /**
         * Dispatcher listener of type 7 that feeds the poll loop while fetching.
         */
        private DispatchListener publicGroupListener = new DispatchListener() {

            @Override
            public void onResult(BaseResponse response) {
                if (isFetching.get()) {
                    handlePublicGroupListResponse(response);
                }
            }

            @Override
            public int getType() {
                return 7;
            }
        };

        private boolean isPublicLocked() {
            return publicLocked.get();
        }

        /**
         * Unregisters the main-list listener, clears the fetching flag and, for showType 3,
         * cancels the public listener and the pending countdown.
         */
        public void stopGroupFetch() {
            if (showType == 0) {
                EcLiteDispatcher.unregisterListener(syncListener);
            }
            isFetching.set(false);

            if (3 == showType) {
                cancelPublicFetch();
            }

        }

        public void cancelPublicFetch() {

            EcLiteDispatcher.unregisterListener(publicGroupListener);
            if (publicGroupLoader != null) {
                publicGroupLoader.cancelTimer();
            }
        }

        /**
         * showType 3 only, with network available and no fetch running: it sets the flag,
         * registers the listener and schedules the first poll after `delay` ms.
         */
        public void startPublicGroupFetch(long delay) {
            if (3 == showType) {
                Logger.info("NewMsgFragment", "startFetcherPublicGroupList");

                try {
                    if (NetworkStateReceiver.isNetworkAvailable()) {
                        if (!isFetching.get()) {
                            isFetching.set(true);
                            EcLiteDispatcher.registerListener(publicGroupListener);
                            loadPublicGroupList(delay);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Main list only, with network available and no fetch running: it sets the flag and
         * registers the sync listener, after which results arrive as the dispatcher delivers them.
         */
        public void startGroupFetch(int delay) {
            if (showType == 0) {

                try {
                    if (NetworkStateReceiver.isNetworkAvailable()) {
                        if (!isFetching.get()) {
                            isFetching.set(true);
                            if (3 == showType) {
                                String timestamp = Cache.getGroupLastFetchTime(publicId);
                                EcLiteDispatcher.requestPublicAccountInfo(publicId, timestamp, 10 * 1000);
                            } else {
                                EcLiteDispatcher.registerListener(syncListener);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registrations and dismisses the classify popup.
        BusProvider.unregister(this);
        if (groupClassifyManager != null) {
            groupClassifyManager.dismissPopup();
        }
        BusProvider.unregister(busEventHandler);
        desktopLoginHelper.onDestroy();

        pushHelper.release(getContext(), showType);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both popups are closed when the view goes away, so no dialog outlives the view it was
        // anchored to.
        dismissDialog();
        dismissFocusPushDialog();
    }

    @Override
    public void onDetach() {
        // Cancels every outstanding background task by id before the fragment leaves its activity.
        TaskManager.getInstance().getExecutor().cancelTask(publicGroupRequestId, true);
        TaskManager.getInstance().getExecutor().cancelTask(pollRequestId, true);
        TaskManager.getInstance().getExecutor().cancelTask(positionRequestId, true);
        TaskManager.getInstance().getExecutor().cancelTask(dataRequestId, true);

        groupFetcher.stopGroupFetch();

        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // only printed.
        try {
            mActivity.unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }


    /**
     * When the tab becomes visible: the status bar turns transparent, and the main list gets the
     * classify title when always-enabled is on; otherwise it falls back to the default classify if
     * a filter mode is active and shows the plain online or offline title without a title click or
     * arrow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && titleBar != null) {
            WindowBarUtils.setStatusBarColor2(getActivity(), R.color.transparent, false);
            if (showType == 0 && !UserPrefs.isRelation()
                    && TeamSettings.isAlwaysEnabled() && groupClassifyManager != null) {
                groupClassifyManager.loadTitle();
                groupClassifyManager.loadClassifyPopup();
                titleBar.setArrowVisibility(View.VISIBLE);
            } else {
                if (dataStore != null && showType == 0 && !UserPrefs.isRelation()
                        && !TeamSettings.isAlwaysEnabled()
                        && !TextUtils.equals(TeamSettings.getGroupFilterMode(), "0")) {
                    if (groupClassifyManager != null) {
                        groupClassifyManager.switchToDefaultClassify();
                    }
                }

                String title = mActivity.getString(NetworkStateReceiver.isNetworkAvailable() ? R.string.ext_323 : R.string.ext_324);
                titleBar.setTitle(title);
                titleBar.setTitleClickListener(null);
                titleBar.setArrowVisibility(View.GONE);
            }
        }

        // Every reveal runs the space-user check and updates the offline banner at once.
        if (!hidden) {
            SpaceUserSync.checkAndSync("perspace_msgTab_click");
            updateNetworkFailedView(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTodoView(null);
        refreshFocusPushStatus();

        // Same reliable-or-dismissed rule as the network receiver, without the network check.
        if (UserPrefs.isDeviceReliableCloseClicked() || UserPrefs.isKdDeviceReliable()) {
            trustDeviceView.setVisibility(View.GONE);
        } else {
            trustDeviceView.setVisibility(showType == 0 ? View.VISIBLE : View.GONE);
        }

        if (todoClicked) {
            todoClicked = false;
            syncCacheAsync();
        }
        updateNetworkFailedView(0);
        refreshTitle();

        desktopLoginHelper.onResume();

        pushHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("card_image_path", cardImagePath);
    }

    @Subscribe
    public void onTodoNoticeChangedEvent(UserInfoHolder event) {
        updateTodoView(event.getUserInfo());

        if (!isTodoActivityTop()) {
            TodoDataManager.getInstance().refresh();
        }
    }

    @Subscribe
    public void onUserWorkStatusEvent(ContactList event) {
        // Work-status changes redraw rows except in mark-filter state.
        if (listAdapter == null || isMarkFilterState()) {
            return;
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * An empty title hides the meeting banner; otherwise it shows the title and type, where 1 is
     * audio, 2 is video and anything else both, and a tap passes the section's items to its own
     * click listener.
     */
    @Subscribe
    public void onVvoipNotifyEvent(final RoomListSection section) {
        String content = section.getTitle();
        if (bannerRoot == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            bannerRoot.setVisibility(View.GONE);
        } else {
            bannerRoot.setVisibility(View.VISIBLE);
            ((TextView) bannerRoot.findViewById(R.id.room_list_notify_content)).setText(
                    TextUtils.isEmpty(content) ? "" : content);
            if (1 == section.getType()) {
                ((TextView) bannerRoot.findViewById(R.id.av_type_tv)).
                        setText(R.string.meeting_type_audio);
            } else if (2 == section.getType()) {
                ((TextView) bannerRoot.findViewById(R.id.av_type_tv)).
                        setText(R.string.meeting_type_video);
            } else {
                ((TextView) bannerRoot.findViewById(R.id.av_type_tv)).
                        setText(R.string.meeting_type_both);
            }
            bannerRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (section.getClickListener() != null) {
                        section.getClickListener().onClick(mActivity, section.getItems());
                    }
                }
            });
        }
    }

    /**
     * Has an effect only before onCreateView.
     */
    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    /**
     * That group is dropped from public-account saves.
     */
    public void setSelectedGroup(ChatGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    /**
     * Restarts loader 0 only for the main list while the activity is alive.
     */
    public void refresh() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && showType == 0) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    public void setNetworkId(String mNetworkId) {
        this.mNetworkId = mNetworkId;
    }

    /**
     * Scopes the cache, the poll timestamps and opened chats; `setPublicId` must run before
     * onCreateView.
     */
    private String publicId = null;

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here because `initDesktopLogin` needs `getView()`.
        desktopLoginHelper.initDesktopLogin();

        pushHelper.bindView(view, showType);
    }

    /**
     * Shows a banner when a desktop session exists. A local broadcast triggers a new check,
     * registered in onCreate and unregistered in onDestroy only for the main list, so `showType`
     * must not change between the two calls.
     */
    class DesktopLoginHelper {
        View desktopLoginView;
        BroadcastReceiver localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchDesktopLoginStatus();
            }
        };

        /**
         * Two requests: if any desktop login exists, it asks for the "mobilePush" status and shows
         * the banner with the muted text when that flag is false; an empty or null list hides the
         * banner; errors leave it unchanged.
         */
        void fetchDesktopLoginStatus() {
            RequestManager.getInstance().executeAsync(new HasDesktopLoginRequest(new NetworkResponse2.RequestCallback<List<HasDesktopLoginRequest.ResultModel>>() {
                @Override
                protected void onSuccess(List<HasDesktopLoginRequest.ResultModel> rs) {
                    int size = rs == null ? 0 : rs.size();
                    if (size > 0) {
                        String statusName = "mobilePush";
                        // Locale.US keeps the JSON text the same under any device locale.
                        String queryPushStatusParam = String.format(Locale.US, "{\"name\":\"%s\"}", statusName);
                        RequestManager.getInstance().executeAsync(new GetStatusRequest(queryPushStatusParam, new NetworkResponse2.RequestCallback<JSONObject>() {
                            @Override
                            protected void onSuccess(JSONObject data) {
                                // `optBoolean` gives false when the key is missing, so a missing
                                // flag shows as muted.
                                boolean muted = !data.optBoolean("mobilePush");
                                desktopLoginView.setVisibility(View.VISIBLE);
                                ((TextView) desktopLoginView.findViewById(R.id.tv_desktop_login_status)).setText(muted ?
                                        R.string.cloudhub_desktop_logged_in_mute : R.string.cloudhub_desktop_logged_in);
                            }

                            @Override
                            protected void onError(NetworkException e) {

                            }
                        }));
                    } else {
                        desktopLoginView.setVisibility(View.GONE);
                    }

                }

                @Override
                protected void onError(NetworkException e) {

                }
            }));
        }

        /**
         * Starts hidden, with a click that opens the desktop-login status screen; only the main
         * list checks the status.
         */
        void initDesktopLogin() {
            desktopLoginView = getView().findViewById(R.id.ll_desktop_has_login);
            desktopLoginView.setVisibility(View.GONE);
            desktopLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), DesktopLoginStatusActivity.class));
                }
            });
            if (showType == 0) {
                fetchDesktopLoginStatus();
            }
        }

        void onResume() {
            if (showType == 0) {
            }
        }

        void onCreate() {
            if (showType == 0) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
                localBroadcastManager.registerReceiver(localReceiver, new IntentFilter("ACTION_DESKTOP_LOGIN_CHANGE"));
            }
        }

        void onDestroy() {
            if (showType == 0) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
                localBroadcastManager.unregisterReceiver(localReceiver);
            }
        }
    }
}
