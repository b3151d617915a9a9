/*
 * Drives the on-screen controls of a live video room. It binds views from the hosting activity and
 * keeps three in-memory lists (discussion messages, video-request members and all members) that
 * feed RecyclerView adapters. Button taps are forwarded to the presenter. The constructor decides
 * whether the current user is the room creator and whether the screen is landscape, and initViews
 * must run next, because it looks up and inflates the views that every later method touches. After
 * that, the protected event methods change the lists and refresh an adapter only while its panel
 * is visible. Clean-screen mode, the keyboard flag and the panel visibilities are the shared state
 * that the toggles read and write.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.CommonDialog;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.ui.adapter.FileItemAdapter;
import com.melvenix.android.ui.adapter.FileListAdapter;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.ui.filemodel.LiveTextItem;
import com.melvenix.android.ui.filemodel.MemberItem;
import com.melvenix.android.ui.filemodel.VideoStatusMemberItem;
import com.melvenix.android.ui.holder.BaseHolder.OnFileItemClickListener;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.support.dialog.DialogUtils;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.call.VideoAnimator;
import com.galvonex.meeting.video.bean.VideoStatus;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.live.RoomController;
import com.galvonex.meeting.video.event.TencentMsgEvent;
import com.galvonex.meeting.video.ui.inviteVideo.InviteVideoActivity;
import com.galvonex.meeting.video.view.ChatEditText;
import com.galvonex.meeting.video.view.CircleLoadingView;
import com.galvonex.meeting.video.view.LiveBottomFunction;
import com.galvonex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频直播、视频会议
 */
public class TencentLiveViewController implements View.OnClickListener {
    /**
     * The activity supplies every view and context used here, and the presenter receives every
     * room command issued from taps.
     */
    private TencentLiveActivity activity;
    private LiveVideoPresenter presenter;

    /**
     * These views are filled in initViews. The ones that belong to the other role (creator or
     * guest) stay null, so code that touches them must sit behind an isMaster check.
     */
    private View bottomGroup;
    private View immOnGroup;
    private View immOffGroup;
    private View disconnectVideoGroup;
    private View requestMemberLayout;
    private View allMemberLayout;
    private View noContentLayout;
    private View requestVideoLayout;
    private TextView requestTv;
    private LiveBottomFunction discussBtn;
    private ViewStub inputStub;
    private RecyclerView discussList;
    private RecyclerView requestList;
    private RecyclerView allMemberList;
    private LiveBottomFunction masterCameraBtn;
    private LiveBottomFunction shareBtn;
    private LiveBottomFunction masterVideoBtn;
    private ChatEditText inputEdit;
    private ImageView switchCameraBtn;
    private CircleLoadingView requestLoading;
    private ImageView requestVideoBtn;
    private TextView editTip;
    private LiveBottomFunction likeBtn;
    private LiveBottomFunction cleanScreenBtn;

    /**
     * True when the current user created the room. It is set once in the constructor and decides
     * which input layout is inflated and which branch most event methods take.
     */
    private boolean isMaster;
    /**
     * Mirrors whether the soft keyboard is up. It is changed only through setImmOn and is read by
     * isPanelOpen, handleBackPressed and checkKeyboardOverlap.
     */
    private boolean immOn = false;
    /**
     * Set only by toggleCleanScreen. While it is true, setImmOn ignores calls, restoreVisibility
     * does nothing and toggleDiscuss always hides the list.
     */
    private boolean cleanScreenOn = false;
    /**
     * Wall-clock milliseconds at which the discussion list last came to rest. addTextMessage waits
     * 3000 ms past this before it auto-scrolls.
     */
    private long lastScrollTime = 0;
    private XVideoGroup videoGroup;
    /**
     * These lists are handed to the adapters by reference, so the screen updates by changing a
     * list and then notifying its adapter.
     */
    private List<BaseItem> discussMsgs;
    private List<BaseItem> requestMembers;
    private List<BaseItem> allMembers;
    private FileListAdapter discussAdapter;
    private LinearLayoutManager discussLayoutManager;
    private FileListAdapter allMemberAdapter;
    private FileListAdapter requestAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Created lazily on the first showNetTip call and reused afterwards.
     */
    private ActionPopupWindow netTipPopup;

    /**
     * Target height of the discussion list, computed once from the screen height.
     */
    private final int discussCollapsedHeight;
    private final boolean isLandscape;
    /**
     * Column count for the all-member grid, fixed by the orientation at construction.
     */
    private final int gridSpan;

    public TencentLiveViewController(TencentLiveActivity activity, LiveVideoPresenter presenter, XVideoGroup videoGroup) {
        this.activity = activity;
        this.presenter = presenter;
        this.videoGroup = videoGroup;

        isMaster = CurrentUser.get().isCurrentMe(videoGroup.creatorUid);

        discussMsgs = new ArrayList<>();
        requestMembers = new ArrayList<>();
        allMembers = new ArrayList<>();
        // A null click listener means discussion rows react to no taps.
        FileItemAdapter adapter = new FileItemAdapter(this.activity, null);
        adapter.setItems(discussMsgs);
        discussAdapter = new FileListAdapter(adapter);
        discussLayoutManager = new LinearLayoutManager(this.activity);
        // Stacking from the end keeps a short message list against the bottom, near the input.
        // mScrollListener switches this off once the user scrolls.
        discussLayoutManager.setStackFromEnd(true);
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Index 1 of the screen size is taken as the height. For example, a height of 1920 gives
        // 1920 / 3 - 50 = 590 px.
        int screenHeight = SystemUtils.DisplayUtils.getScreenSize()[1];
        discussCollapsedHeight = screenHeight / 3 - 50;

        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts as landscape. Any other
        // requested orientation takes the portrait branch.
        isLandscape = this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            gridSpan = 9;
        } else {
            gridSpan = 6;
        }
    }
    
    /**
     * Inflates a grid item as a header for the member grid. A tap on its avatar reaches onClick,
     * which opens the contact picker. It is called from refreshForRoomType for the creator only.
     */
    private void addAvatarHeader(FileListAdapter allMemberAdapter){
        //获取头部View
        View header = LayoutInflater.from(activity).inflate(R.layout.live_person_grid_item,null);
        header.findViewById(R.id.person_grid_item_avatar).setOnClickListener(this);
        allMemberAdapter.addHeaderView(header);
    }

    /**
     * The order matters. The discussion list is bound first because initCommonBottomButtons sets
     * its visibility. setImmOn runs last because it needs immOnGroup, immOffGroup and discussList,
     * which the earlier steps assign.
     */
    protected void initViews() {
        bottomGroup = activity.findViewById(R.id.live_bottom_group);

        // The disconnect group is looked up only for guests. For the creator it stays null, which
        // is why refreshDisconnectVisibility and updateDisconnectVideo check isMaster before using
        // it.
        if (!isMaster) {
            disconnectVideoGroup = activity.findViewById(R.id.live_bottom_disconnect_video_groupfl);
            activity.findViewById(R.id.live_guest_disconnect_video_tv).setOnClickListener(this);
            disconnectVideoGroup.setOnClickListener(this);
        }

        initDiscussList();
        initRequestAndMemberLists();
        initBottomInput();
        setImmOn(false);
    }

    private void initDiscussList() {
        discussList = (RecyclerView) activity.findViewById(R.id.live_discuss_rv);
        discussList.setLayoutManager(discussLayoutManager);
        discussList.setAdapter(discussAdapter);
        discussList.addOnScrollListener(mScrollListener);
        discussList.setVisibility(View.VISIBLE);

        // Animates from the list's current height to the collapsed height. Before the first layout
        // pass the current height can still be 0, so the list grows into place.
        animateDiscussHeight();
    }

    /**
     * 初始化请求连线成员和全员列表
     */
    private void initRequestAndMemberLists() {
        // Only the request list gets requestItemListener, so taps there act on a member while grid
        // cells do not.
        FileItemAdapter adapter2 = new FileItemAdapter(activity, requestItemListener);
        adapter2.setItems(requestMembers);
        requestAdapter = new FileListAdapter(adapter2);
        requestList = (RecyclerView) activity.findViewById(R.id.live_request_member_rv);
        requestList.setLayoutManager(new LinearLayoutManager(activity));
        requestList.setAdapter(requestAdapter);
        requestMemberLayout = activity.findViewById(R.id.live_request_member_rl);
        // Both panels start hidden. They are opened by toggleRequestPanel and
        // toggleAllMemberPanel.
        requestMemberLayout.setVisibility(View.GONE);
        noContentLayout = activity.findViewById(R.id.no_content_ll);
        activity.findViewById(R.id.live_bottom_tv_invite_video).setOnClickListener(this);

        FileItemAdapter adapter1 = new FileItemAdapter(activity, null);
        adapter1.setItems(allMembers);
        allMemberAdapter = new FileListAdapter(adapter1);
        allMemberList = (RecyclerView) activity.findViewById(R.id.live_all_member_rv);
        allMemberList.setLayoutManager(new GridLayoutManager(activity, gridSpan));
        allMemberList.setAdapter(allMemberAdapter);
        allMemberLayout = activity.findViewById(R.id.live_all_member_rl);
        allMemberLayout.setVisibility(View.GONE);

        // In landscape both lists are stretched to the full parent height instead of the height
        // set in the layout.
        if (isLandscape) {
            RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) allMemberList.getLayoutParams();
            rl1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            allMemberList.setLayoutParams(rl1);

            RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) requestList.getLayoutParams();
            rl2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            requestList.setLayoutParams(rl2);
        }

        activity.findViewById(R.id.live_request_member_list_close).setOnClickListener(this);
        activity.findViewById(R.id.live_all_member_list_close).setOnClickListener(this);
        activity.findViewById(R.id.live_bottom_member_group).setOnClickListener(this);
    }

    /**
     * 初始化输入框及按钮
     */
    private void initBottomInput() {
        // The shared buttons are bound before the role-specific layout is inflated into the stub.
        // Views inside that layout exist only after inflate(), so every lookup below follows it.
        initCommonBottomButtons();
        inputStub = (ViewStub) activity.findViewById(R.id.live_input_vs);
        if (isMaster) {
            inputStub.setLayoutResource(R.layout.xt_live_master_input_layout);
            inputStub.inflate();
            masterCameraBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_master_lbf_camera);
            masterCameraBtn.setOnClickListener(this);
            shareBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_master_lbf_share);
            shareBtn.setOnClickListener(this);
            // The share and video buttons start invisible. refreshForRoomType or restoreVisibility
            // reveal them once the room type is known.
            shareBtn.setVisibility(View.INVISIBLE);
            masterVideoBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_master_lbf_video);
            masterVideoBtn.setOnClickListener(this);
            // 默认隐藏视频按钮
            masterVideoBtn.setVisibility(View.INVISIBLE);
        } else {
            inputStub.setLayoutResource(R.layout.xt_live_guest_input_layout);
            inputStub.inflate();
            requestTv = (TextView) activity.findViewById(R.id.live_bottom_request_tv);

            switchCameraBtn = (ImageView) activity.findViewById(R.id.live_bottom_btn_guest_switch_camera);
            switchCameraBtn.setOnClickListener(this);
            // The camera-switch button stays hidden until the guest's video connects.
            // onVideoStatusChanged then flips the request button over to it.
            switchCameraBtn.setVisibility(View.GONE);
            requestLoading = (CircleLoadingView) activity.findViewById(R.id.live_bottom_btn_request_loading);

            requestVideoBtn = (ImageView) activity.findViewById(R.id.live_bottom_btn_request_video);
            requestVideoBtn.setOnClickListener(this);
            likeBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_guest_lbf_like);
            likeBtn.setOnClickListener(this);
            requestVideoLayout = activity.findViewById(R.id.live_bottom_request_video_ll);
        }
    }

    /**
     * 初始化公共底部按钮
     */
    private void initCommonBottomButtons() {
        discussBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_lbf_discuss);
        discussBtn.setOnClickListener(this);
        cleanScreenBtn = (LiveBottomFunction) activity.findViewById(R.id.xt_live_lbf_clean);
        cleanScreenBtn.setOnClickListener(this);
        // The clean-screen button is shown only in landscape.
        cleanScreenBtn.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        if (discussBtn.getVisibility() == View.VISIBLE && isLandscape) {
            discussBtn.setVisibility(View.GONE);
        }

        activity.findViewById(R.id.live_bottom_btn_send).setOnClickListener(this);
        editTip = (TextView) activity.findViewById(R.id.live_bottom_edit_tip);
        editTip.setOnClickListener(this);
        // The hint text differs for the creator and for guests.
        editTip.setText(isMaster ? R.string.live_msg_input_tip_master : R.string.live_msg_input_tip);
        inputEdit = (ChatEditText) activity.findViewById(R.id.live_bottom_edit_input);
        // setImmOn swaps these two groups: one is shown while the keyboard is up, the other while
        // it is down.
        immOnGroup = activity.findViewById(R.id.live_input_group_guest_immon);
        immOffGroup = activity.findViewById(R.id.live_input_group_guest_immoff);

        // 恢复可见性
        discussBtn.setVisibility(View.VISIBLE);
        discussList.setVisibility(View.VISIBLE);
        editTip.setVisibility(View.VISIBLE);
    }

    /**
     * 只有在非清屏的时候才恢复
     */
    private void restoreVisibility() {
        // Nothing is restored while clean-screen is on. masterVideoBtn is touched only inside the
        // isMaster branch because it is null for guests, and the discuss button is restored only
        // in portrait.
        if (!cleanScreenOn) {
            if (shareBtn != null) {
                shareBtn.setVisibility(View.VISIBLE);
            }
            discussList.setVisibility(View.VISIBLE);
            if (isMaster) {
                masterVideoBtn.setVisibility(View.VISIBLE);
                if (!isLandscape) {
                    discussBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (!isLandscape) {
                    discussBtn.setVisibility(View.VISIBLE);
                }
            }
            editTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 讨论区高度动画
     */
    private void animateDiscussHeight() {
        // Each animation frame writes the animated int into the list's layout-params height. The
        // whole change takes 250 ms.
        final ValueAnimator mAnimator = ValueAnimator.ofInt(discussList.getHeight(), discussCollapsedHeight);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) discussList.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                discussList.setLayoutParams(layoutParams);
            }
        });
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    /**
     * Tracks user scrolling of the discussion list. The timestamp feeds the auto-scroll delay, and
     * the offset check turns off bottom stacking.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Recorded when scrolling stops, not when it starts, so the 3000 ms wait in
                // addTextMessage counts from the moment the list comes to rest.
                lastScrollTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A positive vertical offset means the content has scrolled away from its top. From
            // then on stacking from the end stays off, because nothing here turns it back on.
            int i = recyclerView.computeVerticalScrollOffset();
            if (i > 0) {
                discussLayoutManager.setStackFromEnd(false);
            }
        }
    };

    /**
     * The position indexes requestMembers. A pending request is answered by inviting that member,
     * a connected member gets a room command with their account, and any other status is ignored.
     */
    private OnFileItemClickListener requestItemListener = new OnFileItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            VideoStatusMemberItem item = (VideoStatusMemberItem) requestMembers.get(position);
            if (VideoStatus.STATUS_VIDEO_REQUEST == item.getStatus()) {
                presenter.inviteMember(item.getMember());
            } else if (VideoStatus.STATUS_VIDEO_CONNECTED == item.getStatus()) {
                presenter.sendRoomCommand(item.getMember().account);
                TrackUtils.reportSimple("Creator_VideoConfernce_DisconectVideo");
            }
        }
    };

    /**
     * 切换清屏UI
     */
    private void toggleCleanScreen() {
        // The direction is read from the button's current label. If the label still reads "clean
        // screen", the screen is being cleaned now, and the label switches to "recovery". The
        // label is therefore the source of the state, and cleanScreenOn copies it.
        boolean isCleanScreen = cleanScreenBtn.getText().equals(SystemUtils.getString2(R.string.live_clean_screen));
        cleanScreenOn = isCleanScreen;
        cleanScreenBtn.setText(isCleanScreen ? R.string.recovery : R.string.live_clean_screen);
        cleanScreenBtn.setImageResource(isCleanScreen ?
                R.drawable.selector_live_switch_recovery_screen_btn :
                R.drawable.selector_live_switch_clean_screen_btn);
        if (isMaster) {
            // For the creator, share and video stay hidden in a video-room-type group whatever the
            // clean state is. Otherwise they follow the clean flag.
            shareBtn.setVisibility(videoGroup.isVideoRoomType() || isCleanScreen ? View.GONE : View.VISIBLE);
            masterVideoBtn.setVisibility(videoGroup.isVideoRoomType() || isCleanScreen ? View.GONE : View.VISIBLE);
        } else {
            requestVideoLayout.setVisibility(isCleanScreen ? View.GONE : View.VISIBLE);
        }

        // Once inflated, a ViewStub passes setVisibility on to the inflated layout, so this hides
        // or shows the whole input area.
        inputStub.setVisibility(isCleanScreen ? View.GONE : View.VISIBLE);
        discussBtn.setVisibility(isCleanScreen ? View.GONE : View.VISIBLE);
        editTip.setVisibility(isCleanScreen ? View.GONE : View.VISIBLE);

        // In clean mode toggleDiscuss always hides the list. When clean mode is left, the list is
        // hidden, so the toggle shows it again.
        toggleDiscuss();

        notifyPresenterCleanState();
    }

    /**
     * Passes the current clean-screen flag straight to the presenter's setLocalVideoEnabled.
     */
    private void notifyPresenterCleanState() {
        presenter.setLocalVideoEnabled(cleanScreenOn);
    }

    private void toggleDiscuss() {
        // isClosed means "close it now": the list is visible or clean mode is on. For example, a
        // visible list with clean mode off becomes hidden, and the button switches to the "show"
        // icon and text.
        boolean isClosed = discussList.getVisibility() == View.VISIBLE || cleanScreenOn;
        discussList.setVisibility(isClosed ? View.GONE : View.VISIBLE);
        // The icon, text and tracking event are updated only outside clean mode, so the button
        // keeps describing the normal discussion state.
        if (!cleanScreenOn) {
            if (isClosed) {
                TrackUtils.reportSimple(isMaster ? "Creator_VideoConfernce_CloseBulletBarrage" :
                        "Attendee_VideConference_CloseBulletBarrage");
            }
            discussBtn.setImageResource(isClosed ? R.drawable.selector_open_discuss_live :
                    R.drawable.selector_close_discuss_live);
            discussBtn.setText(isClosed ? SystemUtils.getString2(R.string.live_click_discuss_show) :
                    SystemUtils.getString2(R.string.live_click_discuss_hide));
        }
    }

    /**
     * Returns the insert position for a member in allMembers. Reject and closed give -1 so the
     * caller skips the insert. Connected and connecting give 1 when the list is non-empty, placing
     * the member just after the first entry (the creator, as updateAllMembers orders it), and 0
     * otherwise. Other statuses fall through to 0.
     */
    private int getConnectedIndex(VideoStatus status) {
        int index = 0;
        switch (status) {
            case STATUS_VIDEO_REJECT:
            case STATUS_VIDEO_CLOSED:
                index = -1;
                break;
            case STATUS_VIDEO_CONNECTED:
            case STATUS_VIDEO_CONNECTING:
                if (allMembers.size() > 0) {
                    index = 1;
                }
                break;
            case STATUS_VIDEO_REQUEST:
                for (index = 0; index < requestMembers.size(); index++) {
                    VideoStatusMemberItem item = (VideoStatusMemberItem) allMembers.get(index);
                    if (VideoStatus.STATUS_VIDEO_REQUEST == item.getStatus()) {
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Reject and closed give -1, so the member stays out of the list. For a request, the loop
     * stops at the first pending item, or runs to size() when there is none, which appends. For
     * example, [CONNECTED, REQUEST] gives 1 and [CONNECTED] gives 1. Other statuses give 0, the
     * front, which keeps connected members ahead of requests.
     */
    private int getRequestIndex(VideoStatus status) {
        int index = 0;
        switch (status) {
            case STATUS_VIDEO_REJECT:
            case STATUS_VIDEO_CLOSED:
                index = -1;
                break;
            case STATUS_VIDEO_REQUEST:
                // 插在第一个申请中的成员之前，没有则插在末尾
                for (index = 0; index < requestMembers.size(); index++) {
                    VideoStatusMemberItem item = (VideoStatusMemberItem) requestMembers.get(index);
                    if (VideoStatus.STATUS_VIDEO_REQUEST == item.getStatus()) {
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * 隐藏底部框
     *
     * @param show true - 显示，false - 隐藏
     */
    private void slideBottomGroup(boolean show) {
        // Index 0 of the screen size is the width. Hiding slides the group off to the right edge,
        // and showing returns it to x = 0. Starting from the current x keeps the slide smooth
        // after a drag by moveBottomGroup.
        int value = show ? 0 : SystemUtils.DisplayUtils.getScreenSize()[0];
        ValueAnimator animator = ValueAnimator.ofInt((int) bottomGroup.getX(), value);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                bottomGroup.setX((Integer) valueAnimator.getAnimatedValue());
            }
        });
        animator.setDuration(250);
        animator.start();
        // 在滑动后隐藏键盘
        ActivityUtils.hideKeyboard(activity);
    }


    /**
     * 显示底部挂断组
     */
    private void toggleDisconnectVideo(boolean show) {
        // Returns early when showing is asked for but the current user is not liveMasterUid, or
        // the group is already visible. It also returns early when hiding is asked for and the
        // group is already not visible.
        if ((show && (!CurrentUser.get().isCurrentMe(videoGroup.liveMasterUid) || disconnectVideoGroup.getVisibility() == View.VISIBLE)) ||
                (!show && disconnectVideoGroup.getVisibility() != View.VISIBLE)) {
            return;
        }
        // A show request in a video-room-type group takes the else branch, so it plays the out
        // animation and hides the group instead of showing it.
        if (show && !videoGroup.isVideoRoomType()) {
            disconnectVideoGroup.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_in_250);
            disconnectVideoGroup.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_out_250);
            disconnectVideoGroup.startAnimation(anim);
            disconnectVideoGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first entry with the matching account is removed, because the loop stops after one
     * removal. Every entry is cast to MemberItem.
     */
    private void removeMemberByAccount(String account) {
        Iterator<BaseItem> i = allMembers.iterator();
        while (i.hasNext()) {
            MemberItem item = (MemberItem) i.next();
            if (item.getMember().account.equals(account)) {
                i.remove();
                break;
            }
        }
    }

    /**
     * Returns the removed item so onVideoStatusChanged can reuse it with a new status. It returns
     * null when the account has no entry.
     */
    private VideoStatusMemberItem removeRequestByAccount(String account) {
        Iterator<BaseItem> i = requestMembers.iterator();
        while (i.hasNext()) {
            VideoStatusMemberItem item = (VideoStatusMemberItem) i.next();
            if (item.getMember().account.equals(account)) {
                i.remove();
                return item;
            }
        }
        return null;
    }

    private void sendMessage(String msg) {
        // Null or empty text shows a toast and leaves the input untouched. Otherwise the text goes
        // to the room as group text and the box is cleared.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.status_notnull);
            return;
        }
        RoomController.getInstance().sendGroupText(msg);
        inputEdit.setText("");
    }

    /**
     * 成员加入
     *
     * @param isCallingUI 是否调用成员加入时的样式
     */
    protected void onMemberJoin(MeetingMember member, boolean isCallingUI) {
        // Every join posts an announcement into the discussion list, whatever the role.
        String msg = SystemUtils.getFormattedString(R.string.live_xx_join, member.personDetail.name);
        TencentMsgEvent.LiveTextMsg textMsg = new TencentMsgEvent.LiveTextMsg(1, member.account,
                member.personDetail.name, msg);
        addTextMessage(textMsg);

        // Removing the account before adding it keeps one member from appearing twice when a join
        // is reported again.
        if (!isCallingUI || !isMaster) {
            removeMemberByAccount(member.account);     //需先移除此人
            allMembers.add(new MemberItem(member));
        }
        // For the creator, the entry is removed again and reinserted at the connected index. For
        // example, with isCallingUI false, the member appended above moves to index 1. When the
        // list is empty the index is 0.
        if (isMaster) {
            removeMemberByAccount(member.account);     //需先移除此人
            int idx = getConnectedIndex(VideoStatus.STATUS_VIDEO_CONNECTED);
            if (idx >= 0) {
                allMembers.add(idx, new MemberItem(member));
            }
        }
        // The grid is refreshed only when its panel is open. Opening the panel later calls
        // notifyDataSetChanged and picks up the change.
        if (allMemberLayout.getVisibility() == View.VISIBLE) {
            allMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 申请视频角标状态变化
     */
    protected void onVideoStatusChanged(VideoStatus status, MeetingMember member) {
        // 通知视频连线结果
        if (!isMaster && CurrentUser.get().isCurrentMe(member.account)) {
            // This applies to a guest's own status. Connected flips the request button to the
            // camera-switch button over 500 ms and closed flips it back. The loading spinner stops
            // on connected or rejected, but not on closed.
            if (VideoStatus.STATUS_VIDEO_CONNECTED == status) {
                VideoAnimator.flipViews(requestVideoBtn, switchCameraBtn, requestVideoBtn.getPivotX(), requestVideoBtn.getPivotY(), 500);
                requestTv.setText(R.string.live_switch_camera);
            } else if (VideoStatus.STATUS_VIDEO_CLOSED == status) {
                VideoAnimator.flipViews(switchCameraBtn, requestVideoBtn, requestVideoBtn.getPivotX(), requestVideoBtn.getPivotY(), 500);
                requestTv.setText(R.string.live_connect_video);
            }
            if (VideoStatus.STATUS_VIDEO_CONNECTED == status ||
                    VideoStatus.STATUS_VIDEO_REJECT == status) {
                requestLoading.stopLoading();
            }
        } else if (isMaster && !CurrentUser.get().isCurrentMe(member.account)) {
            // For the creator watching someone else, the member is pulled out, given the new
            // status and reinserted at getRequestIndex. A reject or closed status gives -1, so
            // that member drops out of the request list entirely.
            VideoStatusMemberItem item = removeRequestByAccount(member.account);
            if (item == null) {
                item = new VideoStatusMemberItem(member);
            }
            item.setStatus(status);
            int idx = getRequestIndex(status);
            if (idx >= 0) {
                requestMembers.add(idx, item);
            }
            if (requestMemberLayout.getVisibility() == View.VISIBLE) {
                requestAdapter.notifyDataSetChanged();
                // The empty placeholder shows only when no requests are left.
                noContentLayout.setVisibility(requestMembers.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }


    /**
     * 添加文本消息
     */
    protected void addTextMessage(TencentMsgEvent.LiveTextMsg msg) {
        // A null message is ignored.
        if (msg == null) {
            return;
        }
        discussMsgs.add(new LiveTextItem(msg));
        // It auto-scrolls only when the list is idle and more than 3000 ms have passed since the
        // last scroll ended. For example, a message arriving 2000 ms after the user stopped is
        // inserted without scrolling, while one arriving at 3500 ms scrolls to the bottom. Both
        // branches notify the insertion.
        if (discussList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE &&
                System.currentTimeMillis() - lastScrollTime > 3000) {
            // 非滑动状态
            discussAdapter.notifyItemInserted(discussMsgs.size() - 1);
            discussList.scrollToPosition(discussMsgs.size() - 1);
        } else {
            // 滑动状态下不滚动
            discussAdapter.notifyItemInserted(discussMsgs.size() - 1);
        }
    }

    /**
     * 成员视频状态变更
     */
    protected void onMemberVideoChanged(boolean isConnected, MeetingMember member) {
        // A non-creator joining or leaving video posts a name-based tip. A guest sees a separate
        // system-style message, with an empty name, when the creator leaves. The creator
        // connecting posts nothing.
        if (!videoGroup.creatorUid.equals(member.account)) {
            String memberVideoTip;
            if (isConnected) {
                memberVideoTip = SystemUtils.getFormattedString(R.string.live_xx_video_join, member.personDetail.name);
            } else {
                memberVideoTip = SystemUtils.getFormattedString(R.string.live_xx_video_leave, member.personDetail.name);
            }
            TencentMsgEvent.LiveTextMsg videoMsg = new TencentMsgEvent.LiveTextMsg(1, member.account,
                    member.personDetail.name, memberVideoTip);
            addTextMessage(videoMsg);
        } else if (!isMaster && !isConnected) {
            String leaveMsg = SystemUtils.getString2(R.string.sys_live_master_leave);
            TencentMsgEvent.LiveTextMsg tipMsg = new TencentMsgEvent.LiveTextMsg(2, member.account,
                    "", leaveMsg);
            addTextMessage(tipMsg);
        }
    }

    /**
     * 根据房间类型刷新页面
     */
    protected void refreshForRoomType() {
        // This reads masterVideoBtn and shareBtn, which initBottomInput assigns only for the
        // creator.
        masterVideoBtn.setVisibility(View.VISIBLE);
        if (videoGroup.isVideoRoomType()) {
            masterVideoBtn.setVisibility(View.INVISIBLE);
            discussBtn.setVisibility(View.INVISIBLE);
            shareBtn.setVisibility(View.GONE);
            discussList.setVisibility(View.GONE);
        } else {
            masterVideoBtn.setVisibility(View.VISIBLE);
            discussBtn.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.VISIBLE);
            discussList.setVisibility(View.VISIBLE);
        }
        // 清屏按钮仅横屏显示
        cleanScreenBtn.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        // In landscape the discuss button stays hidden, even after the branch above showed it.
        if (discussBtn.getVisibility() == View.VISIBLE && isLandscape) {
            discussBtn.setVisibility(View.GONE);
        }

        // The avatar header, whose tap opens the invite picker, is added only to the creator's
        // grid.
        if(isMaster){
            //添加头像
            addAvatarHeader(allMemberAdapter);
        }

        if (!videoGroup.isVideoRoomType()) {
            // Outside video-room type, restoreVisibility is applied again, and it does nothing
            // while clean mode is on.
            restoreVisibility();
        }
    }

    protected void hideBottomGroup() {
        slideBottomGroup(false);
    }

    protected void showBottomGroup() {
        slideBottomGroup(true);
    }

    @Override
    public void onClick(View view) {
        // Holds the tracking name set by the top invite case. It stays null for the bottom invite
        // button.
        String inviteRecord = null;
        switch (view.getId()) {
            case R.id.person_grid_item_avatar:
                // Collects each member account except the current user's, skipping duplicates, so
                // the contact picker can exclude people already present.
                List<String> inviteUids = new ArrayList<>();
                for (BaseItem m : allMembers) {
                    MemberItem item = (MemberItem) m;
                    MeetingMember member = item.getMember();
                    if (!CurrentUser.get().isCurrentMe(member.account) &&
                            !inviteUids.contains(member.account)) {
                        inviteUids.add(member.account);
                    }
                }
                IntentHelper.selectContactsForLive(activity, inviteUids, 1005);
                TrackUtils.reportSimple("Creator_VideoConfernce_AttendeeDetails_InviteMember");
                break;
            case R.id.live_guest_disconnect_video_tv:
                // A guest's disconnect tap sends a room command carrying videoGroup.usrId.
                presenter.sendRoomCommand(videoGroup.usrId);
                break;
            case R.id.xt_live_guest_lbf_like:
                presenter.releaseRoom();
                TrackUtils.reportSimple("Attendee_VideConference_Like");
                break;
            case R.id.live_bottom_btn_request_video:
                // The cancel button has a null listener and does nothing. On OK, a toast confirms,
                // a spinner starts with a 60000 ms limit (60 * 1000) and the connect request goes
                // to the presenter.
                DialogUtils.showDialog(activity, "", SystemUtils.getString2(R.string.live_request_video_tip),
                        SystemUtils.getString2(R.string.btn_dialog_cancel), null,
                        SystemUtils.getString2(R.string.btn_dialog_ok), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onButtonClick(View view) {
                                ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_requested_video_tip);
                                requestLoading.startLoading(60 * 1000);
                                presenter.requestGuestConnect();
                            }
                        });
                break;
            case R.id.live_bottom_btn_guest_switch_camera:
            case R.id.xt_live_master_lbf_camera:
                // The guest and creator camera buttons share this handler.
                presenter.switchCamera();
                TrackUtils.reportSimple("Creator_VideoConfernce_SwitchCamera");
                break;
            case R.id.live_all_member_list_close:
                toggleAllMemberPanel(false);
                break;
            case R.id.live_request_member_list_close:
                toggleRequestPanel(false);
                break;
            case R.id.live_bottom_btn_send:
                sendMessage(inputEdit.getText().toString());
                break;
            case R.id.live_bottom_edit_tip:
                // Focus moves to the input before the soft keyboard is toggled, so the keyboard
                // opens for that field.
                inputEdit.requestFocus();
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                String editRecord = isMaster ? "Creator_VideoConfernce_EntetComment" : "Attendee_VideConference_EnterComment";
                TrackUtils.reportSimple(editRecord);
                break;
            case R.id.xt_live_lbf_discuss:
                toggleDiscuss();
                break;
            case R.id.xt_live_lbf_clean:
                toggleCleanScreen();
                break;
            case R.id.live_bottom_tv_invite_video:
                // With no break here, the top invite sets its own tracking name and then runs the
                // same invite logic as the bottom video button.
                inviteRecord = "Creator_VideoConfernce_AskConectingVideo_Top";
                // 继续执行下方的邀请逻辑
            case R.id.xt_live_master_lbf_video:
                TrackUtils.reportSimple(TextUtils.isEmpty(inviteRecord) ?
                        "Creator_VideoConfernce_AskConectingVideo_Bottom" : inviteRecord);
                // At most 3 members may be connected. A master count of 1 or less means nobody
                // else is present. A count minus one equal to the connected count means every
                // other member is already connected. Otherwise the invite screen opens with the
                // free slots: for example, 1 connected gives 3 - 1 = 2.
                if (countConnectedUsers() >= 3) {
                    ToastUtils.showShortToast(MelvenixApplication.getContext(),
                            String.format(SystemUtils.getString2(R.string.live_invite_at_most), 3));
                } else if (presenter.getMasterCount() <= 1) {
                    ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_no_person_join);
                } else if (presenter.getMasterCount() - 1 == countConnectedUsers()) {
                    ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.all_person_has_online);
                } else {
                    InviteVideoActivity.startInviteVideo(activity, 3 - countConnectedUsers(),
                            getConnectedAccounts(),
                            allMembers, 1007);
                }
                break;
            case R.id.xt_live_master_lbf_share:
                presenter.shareRoom();
                TrackUtils.reportSimple("Creator_VideoConfernce_Share");
                break;
        }
    }

    /**
     * Counts only the leading run of connected or connecting items and stops at the first other
     * status. For example, [CONNECTED, CONNECTING, REQUEST, CONNECTED] gives 2. The count depends
     * on getRequestIndex keeping those items at the front.
     */
    protected int countConnectedUsers() {
        int cnt = 0;
        for (BaseItem item : requestMembers) {
            if (VideoStatus.STATUS_VIDEO_CONNECTED == ((VideoStatusMemberItem) item).getStatus() ||
                    VideoStatus.STATUS_VIDEO_CONNECTING == ((VideoStatusMemberItem) item).getStatus()) {
                cnt++;
            } else {
                break;
            }
        }
        return cnt;
    }

    /**
     * Takes only the leading run of CONNECTED items (connecting stops the run), then always
     * appends videoGroup.usrId. For example, [CONNECTED a, CONNECTING b] gives [a, usrId].
     */
    protected ArrayList<String> getConnectedAccounts() {
        ArrayList<String> accounts = new ArrayList<>();
        for (BaseItem item : requestMembers) {
            if (VideoStatus.STATUS_VIDEO_CONNECTED == ((VideoStatusMemberItem) item).getStatus()) {
                accounts.add(((VideoStatusMemberItem) item).getMember().account);
            } else {
                break;
            }
        }
        accounts.add(videoGroup.usrId);
        return accounts;
    }

    /**
     * Reports true while either member panel is shown or the keyboard flag is set.
     */
    protected boolean isPanelOpen() {
        return requestMemberLayout.getVisibility() == View.VISIBLE ||
                allMemberLayout.getVisibility() == View.VISIBLE ||
                immOn;
    }

    /**
     * 处理返回键
     */
    protected boolean handleBackPressed() {
        // A back press closes one layer at a time: the request panel (creator only), then the
        // all-member panel, then the keyboard. It returns false when nothing was open, so the
        // activity handles back itself.
        boolean consumed = true;
        if (isMaster && requestMemberLayout.getVisibility() == View.VISIBLE) {
            toggleRequestPanel(false);
        } else if (allMemberLayout.getVisibility() == View.VISIBLE) {
            toggleAllMemberPanel(false);
        } else if (immOn) {
            ActivityUtils.hideKeyboard(activity);
        } else {
            consumed = false;
        }
        return consumed;
    }

    protected void refreshDisconnectVisibility() {
        if (!isMaster) {
            // For guests this flips the disconnect group's visibility, subject to the early-return
            // guards inside toggleDisconnectVideo.
            toggleDisconnectVideo(disconnectVideoGroup.getVisibility() != View.VISIBLE);
        }
    }

    protected void moveBottomGroup(float distanceX) {
        // Drags add up on the current x. slideBottomGroup later animates from wherever this leaves
        // the group.
        bottomGroup.setX(bottomGroup.getX() + distanceX);
    }

    /**
     * 底部框和输入框重叠后, 隐藏键盘
     */
    protected void checkKeyboardOverlap(float upScroll) {
        // The keyboard is hidden when the scroll position plus a 50 px margin is above the input
        // group's screen Y. For example, with the group at 1200 and upScroll 1100, 1150 < 1200, so
        // the keyboard hides.
        if (immOn && upScroll + 50 < ViewUtils.getViewScreenY(immOnGroup)) {
            ActivityUtils.hideKeyboard(activity);
        }
    }

    protected void onMemberLeave(MeetingMember member, boolean isCallingUI) {
        // The request entry is always dropped. The grid entry is kept for the creator in calling
        // UI, as in onMemberJoin.
        removeRequestByAccount(member.account);

        if (!isCallingUI || !isMaster) {
            removeMemberByAccount(member.account);
        }

        // Only the grid is refreshed here. An open request panel is refreshed the next time it is
        // opened.
        if (allMemberLayout.getVisibility() == View.VISIBLE) {
            allMemberAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 申请视频
     */
    protected void onRequestAdded(MeetingMember member) {
        // Any earlier request from the same account is removed first, so the new one is placed
        // once, ahead of the older pending requests. In clean mode the adapter is not notified
        // even when the panel is visible.
        removeRequestByAccount(member.account);
        requestMembers.add(getRequestIndex(VideoStatus.STATUS_VIDEO_REQUEST), new VideoStatusMemberItem(member));
        if (requestMemberLayout.getVisibility() == View.VISIBLE && !cleanScreenOn) {
            requestAdapter.notifyDataSetChanged();
            noContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void updateAllMembers(List<MeetingMember> members) {
        // A null list leaves the current members unchanged.
        if (members == null) {
            return;
        }
        // The list is rebuilt in place. The creator goes to index 0, the current user (when not
        // the creator) goes to index 1, or 0 when the list is empty, and everyone else is
        // appended. For example, [A, me, C] with C as creator gives [A], then [A, me], then [C, A,
        // me].
        allMembers.clear();
        for (MeetingMember member : members) {
            if (!CurrentUser.get().isCurrentMe(member.account)
                    && !videoGroup.creatorUid.equals(member.account)) {
                allMembers.add(new MemberItem(member));
            } else if (videoGroup.creatorUid.equals(member.account)) {
                allMembers.add(0, new MemberItem(member));
            } else {
                int cnt = allMembers.isEmpty() ? 0 : 1;
                allMembers.add(cnt, new MemberItem(member));
            }
        }
        if (allMemberLayout.getVisibility() == View.VISIBLE) {
            allMemberAdapter.notifyDataSetChanged();
        }
    }

    protected void setImmOn(boolean immOn) {
        // While clean mode is on, the call is ignored entirely, so immOn keeps its old value.
        if (cleanScreenOn) {
            // 清屏时不处理输入法状态
            return;
        }
        this.immOn = immOn;
        if (this.immOn) {
            immOnGroup.setVisibility(View.VISIBLE);
            immOffGroup.setVisibility(View.INVISIBLE);
        } else {
            immOnGroup.setVisibility(View.INVISIBLE);
            immOffGroup.setVisibility(View.VISIBLE);
        }

        // Each keyboard change scrolls the discussion list to its last message, so the newest text
        // stays in view above the input.
        discussList.scrollToPosition(discussMsgs.size() - 1);
    }

    /**
     * 收到‘挂断’消息进行连线成功后的音视频挂断按钮
     */
    protected void updateDisconnectVideo(boolean show) {
        // Only guests have the disconnect group, so the creator's calls do nothing.
        if (!isMaster) {
            toggleDisconnectVideo(show);
        }
    }



    protected void toggleRequestPanel(boolean show) {
        // Showing a panel that is already open returns early, so its animation is not replayed.
        if (show && requestMemberLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (show) {
            // Opening the panel hides the discussion list (INVISIBLE keeps its space) and closes
            // the other panel, so only one panel is shown at a time. The adapter is refreshed on
            // open because updates are skipped while the panel is hidden.
            discussList.setVisibility(View.INVISIBLE);
            allMemberLayout.setVisibility(View.GONE);
            requestMemberLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(requestMembers.size() > 0 ? View.INVISIBLE : View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_in_250);
            requestMemberLayout.startAnimation(anim);
            requestAdapter.notifyDataSetChanged();
        } else {
            requestMemberLayout.setVisibility(View.GONE);
            discussList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors toggleRequestPanel for the member grid: an early return when already open, an
     * exclusive open with animation and refresh, and a close that shows the discussion list again.
     */
    protected void toggleAllMemberPanel(boolean show) {
        if (show && allMemberLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (show) {
            discussList.setVisibility(View.INVISIBLE);
            requestMemberLayout.setVisibility(View.GONE);
            allMemberLayout.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_in_250);
            allMemberLayout.startAnimation(anim);
            allMemberAdapter.notifyDataSetChanged();
        } else {
            allMemberLayout.setVisibility(View.GONE);
            discussList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示网络提示
     */
    protected void showNetTip(boolean show) {
        if (netTipPopup == null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height. The popup is
            // not focusable and ignores outside touches, so the input field keeps focus.
            netTipPopup = new ActionPopupWindow(activity, -2, -2, R.style.adminlocation_popupwindow_anim,
                    R.layout.dialog_live_net_tip, 0);
            netTipPopup.setFocusable(false);
            netTipPopup.setOutsideTouchable(false);
            netTipPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        }

        if (show) {
            // It is shown only when not already showing, centered above the bottom group with a
            // 150 px offset.
            if (!netTipPopup.isShowing()) {
                netTipPopup.showAtLocation(bottomGroup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
            }
        } else {
            netTipPopup.dismiss();
        }
    }


    protected void onDestroyView() {
        // requestLoading exists only for guests, so the null check covers the creator.
        if (requestLoading != null) {
            requestLoading.stopLoading();
        }
    }
}
