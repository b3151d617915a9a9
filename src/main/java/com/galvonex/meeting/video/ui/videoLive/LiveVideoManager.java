/*
 * Drives the on-screen side of a live video session: the main video slot 0 and sub slots 1 to 9 of
 * an AVRootView, three placeholder mask views laid over sub slots 1 to 3, the creator's start
 * layout and a non-creator's out-of-room notice. Member status changes from the presenter
 * (showGuestMaskView, onVideoStateChanged) and render callbacks from the video listeners often
 * lead to refreshMasks, which packs video toward the low sub slots while swapVideoView and
 * swapMaskView keep each mask over the slot its member uses. Per-account rotation and pending
 * delayed handler messages are kept in maps keyed by account. bindListeners must run before the
 * other methods, because it finds the root view and the masks they all read.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ListDialog;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.IntentHelper;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.OsInfo;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.bean.VideoInviteView;
import com.galvonex.meeting.video.bean.VideoStatus;
import com.galvonex.meeting.video.bean.XVideoGroup;
import com.galvonex.meeting.video.view.AvFrameLayout;
import com.galvonex.meeting.video.view.CountLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要用于和视图相关的操作
 */

public class LiveVideoManager implements View.OnClickListener, AvFrameLayout.ResizeListener {

    private static final String TAG = LiveVideoManager.class.getSimpleName();
    private TencentLiveActivity activity;
    private AVRootView rootView;
    private XVideoGroup videoGroup;

    /**
     * Holds the three placeholder views in the order of live_invite_view1 to 3, so mask i sits
     * over sub video slot i + 1 and matches click index i in onClick.
     */
    private ArrayList<VideoInviteView> maskViews = new ArrayList<>();

    /**
     * Accounts other than the creator that last reported video on, without duplicates; its size is
     * where showGuestMaskView starts looking for a free mask.
     */
    private ArrayList<String> openedAccounts = new ArrayList<>();
    /**
     * Set from the latest onVideoStateChanged call, whichever member that call was for.
     */
    private boolean videoEnabled = true;

    private View initLayout;

    private EditText titleEdit;

    private View outOfRoomView;

    private TimerTextView timerView;

    /**
     * Fixed at construction; it decides the start layout, the click menus, the timeout message and
     * whether the out-of-room notice may show.
     */
    private boolean isCreator;

    /**
     * Becomes true on the first sub view creation callback, so the one-time setup in
     * subViewCreatedListener runs once.
     */
    private boolean subViewCreated;

    /**
     * When false, sub views are kept out of view by refreshVisibility, refreshUserVideo and the
     * first-frame callback.
     */
    private boolean renderVisible = true;

    private CountLoadingView loadingView;

    /**
     * Rotation in degrees per identifier; nextRotation keeps the values at 0, 90, 180 or 270.
     */
    private Map<String, Integer> rotationMap = new HashMap<>();

    private LiveVideoPresenter mPresenter;

    public LiveVideoManager(TencentLiveActivity activity, LiveVideoPresenter mPresenter, XVideoGroup videoGroup) {
        this.activity = activity;
        this.mPresenter = mPresenter;
        this.videoGroup = videoGroup;
        // The creator check is made once here, so a later change of videoGroup.creatorUid does not
        // change the menus or layouts this object shows.
        isCreator = CurrentUser.get().isCurrentMe(this.videoGroup.creatorUid);
    }

    /**
     * Hides the first mask whose member has this account and locks it when video is known to have
     * arrived; logs if no mask holds the account.
     */
    private void hideAccountMaskView(String account, boolean hasFirstFrame) {
        Log.d("NO_VIDEO", "hideAccountMaskView: " + account + " ,and hadFirstFrame is " + hasFirstFrame);
        boolean isbind = false;
        int viewIndex;
        VideoInviteView inviteView;
        for (int i = 0; i < maskViews.size(); i++) {
            inviteView = maskViews.get(i);
            if (inviteView.getMember() != null && TextUtils.equals(inviteView.getMember().account, account)) {
                isbind = true;
                // The current user's own view is taken as having a frame, so their mask is always
                // locked when hidden.
                if (CurrentUser.get().isCurrentMe(account)) {
                    hasFirstFrame = true;
                }
                // Without a reported first frame, the user's sub view is checked: if it already
                // has video the mask is still locked.
                if (!hasFirstFrame) {
                    viewIndex = rootView.findUserViewIndex(account, 1);
                    if (viewIndex != -1 && rootView.getViewByIndex(viewIndex).hasVideo()) {
                        hasFirstFrame = true;
                        Log.d("NO_VIDEO", "hideAccountMaskView: update hadFirstFrame to true");
                    }
                }


                // The lock flag is set before the mode so the hidden mask records whether the
                // member's video is really showing.
                inviteView.setLocked(hasFirstFrame);
                inviteView.setMode(VideoInviteView.DisplayMode.MODE_HIDE);
                break;
            }
        }
        if (!isbind) {
            Log.d("NO_VIDEO", "hideAccountMaskView: " + account + " is no found");
        }
    }

    /**
     * Keyed by member account so each member has at most one pending delayed message;
     * showGuestMaskView removes the entry once the status moves on.
     */
    private HashMap<Object, Message> pendingMessages = new HashMap<>();

    /**
     * Builds a message for the main handler carrying the member as obj, after cancelling any
     * message still queued for the same account.
     */
    private Message obtainMessage(int what, MeetingMember person) {
        Message message;
        if (pendingMessages.containsKey(person.account)) {
            message = pendingMessages.get(person.account);
            // Handler.removeMessages(what, obj) matches obj by identity, so this cancels the
            // queued message that holds that earlier MeetingMember object.
            mPresenter.getMainHandler().removeMessages(message.what, message.obj);
        }
        message = new Message();
        message.what = what;
        message.obj = person;
        // Replaces the previous entry, so only the newest message per account can be cancelled
        // later.
        pendingMessages.put(person.account, message);
        return message;
    }

    /**
     * Packs sub slots 1 to 9 so slots with video come first, moving the mask of each moved member
     * along with it. Example: slot 1 empty and slot 2 showing A gives bindMaskView(A, 2), a video
     * swap of 1 and 2, then a mask swap of 0 and 1, leaving A's video and mask on slot 1. Both
     * exits return true.
     */
    private boolean resetViews() {
        Log.d("NO_VIDEO", "resetViewNew: ");
        AVVideoView videoView;
        AVVideoView nextView;
        for (int i = 1, j; i < 10; i++) {
            videoView = rootView.getViewByIndex(i);
            if (!videoView.hasVideo()) {
                // An empty last slot has nothing after it to pull forward.
                if (i == 9) {
                    return true;
                }
                for (j = i + 1; j < 10; j++) {
                    nextView = rootView.getViewByIndex(j);
                    if (nextView.hasVideo()) {
                        //与后面所有视频有用户的交换
                        bindMaskView(nextView.getIdentifier(), j);
                        // The mask is first moved to index j - 1 by bindMaskView and then swapped
                        // with index i - 1 together with the video, since --j turns j into the
                        // mask index; swapMaskView ignores indices of 3 or more, so for later
                        // slots only the video moves.
                        swapVideoView(i, j);
                        swapMaskView(i - 1, --j);
                        break;
                    }
                }
            } else {
                // A slot that already has video still realigns its member's mask onto mask index i
                // - 1.
                bindMaskView(videoView.getIdentifier(), i);
            }
        }
        return true;
    }

    /**
     * Applies renderVisible to sub slots with video: a view is VISIBLE only while rendering and
     * renderVisible is true; the others get the value 1.
     */
    private void refreshVisibility() {
        AVVideoView videoView;
        for (int i = 1; i < 10; i++) {
            videoView = rootView.getViewByIndex(i);
            if (videoView.hasVideo()) {
                videoView.setVisibility(renderVisible && videoView.isRendering() ? View.VISIBLE : 1);
            }
        }

    }

    private void initViews() {
        // Only the creator gets the start layout, inflated from its ViewStub, with the start
        // button and a title hint formatted with the current user's name.
        if (isCreator) {
            ((ViewStub) activity.findViewById(R.id.live_init_vs)).inflate();
            initLayout = activity.findViewById(R.id.live_init_fl);
            initLayout.setVisibility(View.VISIBLE);
            loadingView = activity.findViewById(R.id.count_loading_view);
            titleEdit = (EditText) activity.findViewById(R.id.live_title_edit);
            activity.findViewById(R.id.live_start_im).setOnClickListener(this);
            titleEdit.setHint(SystemUtils.getFormattedString(R.string.live_title_xx, CurrentUser.get().name));
        }
        outOfRoomView = activity.findViewById(R.id.live_master_out_of_room_templatly);
        timerView = (TimerTextView) activity.findViewById(R.id.time);
        // Pushes the out-of-room content down by a quarter of the screen height; on a 1920 px
        // screen the top padding becomes 480 px.
        int paddingTop = OsInfo.getScreenHeight(activity) / 4;
        outOfRoomView.setPadding(outOfRoomView.getPaddingLeft(), paddingTop,
                outOfRoomView.getPaddingRight(), outOfRoomView.getPaddingBottom());
    }

    /**
     * Creates the three masks in slot order and configures the sub view layout of the root view
     * from dimension resources.
     */
    private void initVideoViews() {
        maskViews.add(new VideoInviteView(activity, (RelativeLayout) activity.findViewById(R.id.live_invite_view1)));
        maskViews.add(new VideoInviteView(activity, (RelativeLayout) activity.findViewById(R.id.live_invite_view2)));
        maskViews.add(new VideoInviteView(activity, (RelativeLayout) activity.findViewById(R.id.live_invite_view3)));
        // rootView is first assigned here, so no method that reads it may run before
        // bindListeners.
        rootView = activity.findViewById(R.id.av_root_view);
        rootView.setAutoOrientation(false);
        rootView.setGravity(2);
        rootView.setSubMarginY(activity.getResources().getDimensionPixelOffset(R.dimen.live_video_member_margin_top1));
        rootView.setSubMarginX(activity.getResources().getDimensionPixelOffset(R.dimen.common_margin_dz1));
        rootView.setSubPadding(activity.getResources().getDimensionPixelOffset(R.dimen.live_video_member_padding));
        rootView.setSubHeight(activity.getResources().getDimensionPixelOffset(R.dimen.live_video_member_height));
        rootView.setSubWidth(activity.getResources().getDimensionPixelOffset(R.dimen.live_video_member_width));
        rootView.setSubCreatedListener(subViewCreatedListener);
    }

    /**
     * 将自己的视频换到第一个小窗
     */
    private void moveSelfToMaster() {
        // Nothing moves when slot 1 is not rendering or already shows the current user; otherwise
        // the first rendering slot from 2 to 9 that shows the current user is swapped into slot 1.
        AVVideoView videoView = rootView.getViewByIndex(1);
        if (!videoView.isRendering() || CurrentUser.get().isCurrentMe(videoView.getIdentifier())) {
            return;
        }
        AVVideoView nextView;
        for (int i = 2; i < 10; i++) {
            nextView = rootView.getViewByIndex(i);
            if (nextView.isRendering() && CurrentUser.get().isCurrentMe(nextView.getIdentifier())) {
                swapVideoView(i, 1);
                break;
            }
        }
    }

    /**
     * Moves the mask for this account onto mask index index - 1 so it lines up with video slot
     * index. If no mask holds the account, the first memberless mask whose slot has no video, or
     * whose slot is the target, is moved there instead; with none free it only logs.
     */
    private void bindMaskView(String account, int index) {
        Log.d("NO_VIDEO", "bindMaskViewToVideoView: " + index + ",and account is " + account);
        boolean found = false;
        int position = -1;
        VideoInviteView inviteView;
        for (int i = 0; i < maskViews.size(); i++) {
            inviteView = maskViews.get(i);
            if (inviteView.getMember() != null) {
                if (TextUtils.equals(maskViews.get(i).getMember().account, account)) {
                    found = true;
                    // A mask already in place is just hidden, since its slot now shows the video.
                    if (index - 1 != i) {
                        swapMaskView(index - 1, i);
                    } else {
                        inviteView.setMode(VideoInviteView.DisplayMode.MODE_HIDE);
                        Log.d("NO_VIDEO", "bindMaskViewToVideoView: is the same location");
                    }
                    break;
                }
            } else if (position == -1 && (!rootView.getViewByIndex(i + 1).hasVideo() || index == i + 1)) {
                // Only the first suitable memberless mask is remembered; later ones are skipped
                // while position is set.
                position = i;
            }
        }

        // With no mask for the account and a free one found, that free mask is swapped onto the
        // target index unless it is already there.
        if (!found) {
            if (position != -1) {
                Log.d("NO_VIDEO", "bindMaskViewToVideoView: no the mask view");
                if (position == index - 1) {
                    Log.d("NO_VIDEO", "bindMaskViewToVideoView: the index view is this");
                } else {
                    Log.d("NO_VIDEO", "bindMaskViewToVideoView: no the mask view,then put the first no person view " + position + " to this");
                    swapMaskView(index - 1, position);
                }
            } else {
                Log.d("NO_VIDEO", "bindMaskViewToVideoView: " + index + "and no enough mask view , account is " + account);
            }
        }
    }

    /**
     * Exchanges member, lock flag and display mode between two masks, leaving the mask views
     * themselves in place.
     */
    private void swapMaskView(int indexA, int indexB) {
        Log.d("NO_VIDEO", "swapMaskView: " + indexA + "--" + indexB);
        // Indices past the last mask make this a no-op, which is what lets resetViews and
        // bindMaskView ask for sub slots beyond 3.
        if (indexA >= maskViews.size() || indexB >= maskViews.size()) {
            return;
        }
        VideoInviteView viewA = maskViews.get(indexA);
        VideoInviteView.DisplayMode modeA = viewA.getMode();
        boolean isLockedA = viewA.isLocked();
        MeetingMember memberA = viewA.getMember();
        VideoInviteView viewB = maskViews.get(indexB);
        viewA.setMember(viewB.getMember());
        viewA.setLocked(viewB.isLocked());
        viewA.setMode(viewB.getMode());
        viewB.setMember(memberA);
        viewB.setLocked(isLockedA);
        viewB.setMode(modeA);
    }

    /**
     * Swaps two root view slots and reapplies each member's stored rotation; swapping a view with
     * itself does nothing.
     */
    private void swapVideoView(int indexA, int indexB) {
        if (indexA == indexB) {
            return;
        }
        AVVideoView viewA = rootView.getViewByIndex(indexA);
        AVVideoView viewB = rootView.getViewByIndex(indexB);
        // Any swap with the main slot 0 first returns both members' stored rotation to 0, so a
        // member moved into or out of the main view starts unrotated.
        if (indexA == 0 || indexB == 0) {
            resetRotation(viewA.getIdentifier());
            resetRotation(viewB.getIdentifier());
        }
        rootView.swapVideoView(indexA, indexB);
        // The rotation is read after the swap, so each view object gets the rotation stored for
        // the identifier it now holds.
        viewA.setRotation(getRotation(viewA.getIdentifier()));
        viewB.setRotation(getRotation(viewB.getIdentifier()));
    }

    /**
     * 点击底部的视频事件
     *
     * @param index 0-2
     */
    private void onInviteViewClick(final int index) {
        // Mask index 0 to 2 maps to sub slot 1 to 3; clicks on slots without visible rendering
        // video are ignored.
        final AVVideoView videoView = rootView.getViewByIndex(index + 1);
        if (!videoView.hasVideo() || !videoView.isRendering() || videoView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The full menu is only possible for the creator or outside video-room groups; otherwise
        // the click falls through to showRotateDialog.
        if (isCreator || !videoGroup.isVideoRoomType()) {
            MeetingMember person = mPresenter.findMember(videoView.getIdentifier());
            boolean showFlag = false;
            // Non-creators get the full menu only for their own view; a click on another member's
            // view falls through to showRotateDialog.
            if (isCreator || CurrentUser.get().isCurrentMe(videoView.getIdentifier())) {
                showFlag = true;
            }
            if (showFlag) {
                final ListDialog dialog = new ListDialog(activity);
                ArrayList<Integer> items = new ArrayList<>();
                String title = null;
                if (isCreator) {
                    // The creator gets switch-main and disconnect, with a title naming the member,
                    // for another member's view outside a video room; for their own view or in a
                    // video room only switch-main is offered.
                    if (!CurrentUser.get().isCurrentMe(videoView.getIdentifier()) && !videoGroup.isVideoRoomType()) {
                        items.add(R.string.live_switch_master);
                        items.add(R.string.live_disconnect);
                        if (person != null) {
                            title = SystemUtils.getFormattedString(R.string.live_handle_custom_video_title, person.personDetail.name);
                        }
                    } else {
                        items.add(R.string.live_switch_master);
                    }
                } else {
                    items.add(R.string.live_disconnect);
                }
                // Rotation is offered only for other members' views, so the current user cannot
                // rotate their own preview.
                if (!CurrentUser.get().isCurrentMe(rootView.getViewByIndex(index + 1).getIdentifier())) {
                    items.add(R.string.live_rotate);
                }
                items.add(R.string.cancel);
                // The items are string resource ids and the switch cases compare pos against those
                // same ids.
                dialog.showWithTitle(title, items, new ListDialog.ItemClickListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case R.string.live_rotate:
                                AVVideoView vi = rootView.getViewByIndex(index + 1);
                                vi.setRotation(nextRotation(vi.getIdentifier()));
                                TrackUtils.reportSimple(isCreator ? "Creator_VideoConfernce_RotateWindows" : "Attendee_VideoConfernce_RotateWindows");
                                break;
                            case R.string.live_disconnect:
                                // Disconnect sends a room command for the clicked account through
                                // the presenter; switch-main goes through the presenter's
                                // notifyInvite.
                                mPresenter.sendRoomCommand(videoView.getIdentifier());
                                break;
                            case R.string.live_switch_master:
                                mPresenter.notifyInvite(videoView.getIdentifier());
                                TrackUtils.reportSimple("Creator_VideoConfernce_SwitchMainScreen");
                                break;
                        }
                    }
                });
                return;
            }

        }
        // Reached when no menu was shown above: for the creator or own-view cases the method
        // already returned.
        showRotateDialog(index);
    }

    private void showRotateDialog(final int index) {
        // Offers rotate and cancel only when the clicked slot shows someone other than the current
        // user; otherwise no dialog appears.
        if (!CurrentUser.get().isCurrentMe(rootView.getViewByIndex(index + 1).getIdentifier())) {
            final ListDialog dialog = new ListDialog(activity);
            ArrayList<Integer> items = new ArrayList<>();
            items.add(R.string.live_rotate);
            items.add(R.string.cancel);
            dialog.showWithTitle(null, items, new ListDialog.ItemClickListener() {
                @Override
                public void onItemSelected(int pos) {
                    switch (pos) {
                        case R.string.live_rotate:
                            AVVideoView vi = rootView.getViewByIndex(index + 1);
                            vi.setRotation(nextRotation(vi.getIdentifier()));
                            TrackUtils.reportSimple(isCreator ? "Creator_VideoConfernce_RotateWindows" : "Attendee_VideoConfernce_RotateWindows");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reacts to a video on/off event for a member who has a sub view or is the live master.
     */
    private void refreshUserVideo(String identifier) {
        if (rootView.findUserViewIndex(identifier, 1) != -1 ||
                videoGroup.liveMasterUid.equals(identifier)) {
            // With rendering hidden, only the member's own view is given the value 1; with
            // rendering shown, the whole mask layout is recomputed.
            if (!renderVisible) {
                AVVideoView videoView = getRootView().getViewByIndex(rootView.findUserViewIndex(identifier, 1));
                videoView.setVisibility(1);
            } else {
                refreshMasks();
            }
        }
    }

    /**
     * Only accounts already in rotationMap are reset to 0; an unknown or empty identifier adds no
     * entry.
     */
    private void resetRotation(String identifier) {
        if (!TextUtils.isEmpty(identifier) && rotationMap.containsKey(identifier)) {
            rotationMap.put(identifier, 0);
        }
    }

    /**
     * Steps the rotation by 90 degrees downward and stores it: a new account starts at 270, then
     * 180, 90, 0 and back to 270 (0 - 90 = -90, plus 360). An empty identifier returns 0 and
     * stores nothing.
     */
    private int nextRotation(String identifier) {
        int rotation = 0;
        if (!TextUtils.isEmpty(identifier)) {
            rotation = 270;
            if (rotationMap.containsKey(identifier)) {
                rotation = rotationMap.get(identifier) - 90;
                if (rotation < 0) {
                    rotation += 360;
                }
            }
            rotationMap.put(identifier, rotation);
        }
        return rotation;
    }

    /**
     * Returns the stored rotation, or 0 for an empty identifier or one never rotated.
     */
    private int getRotation(String identifier) {
        return !TextUtils.isEmpty(identifier) && rotationMap.containsKey(identifier) ? rotationMap.get(identifier) : 0;
    }


    /**
     * Must run before any other method: it sets the resize and touch listeners, then finds the
     * mask and root views, then the start and out-of-room layouts.
     */
    public void bindListeners() {
        ((AvFrameLayout) activity.findViewById(R.id.av_frameLayout)).setResizeListener(this);
        activity.findViewById(R.id.touch_view).setOnClickListener(this);
        // Mask click listeners are not set here; subViewCreatedListener adds them once the sub
        // views exist.
        initVideoViews();
        initViews();
    }

    protected void onVideoStateChanged(boolean videoEnabled, MeetingMember member) {
        this.videoEnabled = videoEnabled;
        // The creator's own changes are not tracked in openedAccounts, so they never shift where
        // showGuestMaskView starts looking for a mask.
        if (!member.account.equals(videoGroup.creatorUid)) {
            if (videoEnabled && !openedAccounts.contains(member.account)) {
                openedAccounts.add(member.account);
            } else if (!videoEnabled) {
                openedAccounts.remove(member.account);
            }
            // When the current user turns video on, their view is pulled into sub slot 1.
            if (videoEnabled && CurrentUser.get().isCurrentMe(member.account)) {
                moveSelfToMaster();
            }
        }
    }

    protected AVRootView getRootView() {
        return rootView;
    }


    /**
     * Uses the typed title, or the hint with the creator's name when the field is empty; titleEdit
     * is only set for the creator, so only the creator path can call this.
     */
    protected String getTitle() {
        String s = titleEdit.getText().toString();
        if (TextUtils.isEmpty(s)) {
            s = titleEdit.getHint().toString();
        }
        return s;
    }

    /**
     * 刷新视频占位，有足够视频的用视频补位，没有的用占位视图补位
     */
    public void refreshMasks() {
        // resetViews packs video-bearing sub slots to the front and moves masks with them; its
        // boolean result decides whether the extra pass below runs.
        if (!resetViews()) {
            List<AVVideoView> videoViews = new ArrayList<>();
            AVVideoView videoView;
            for (int i = 1; i < 10; i++) {
                videoView = rootView.getViewByIndex(i);
                if (videoView.hasVideo() && videoView.isRendering()) {
                    videoViews.add(videoView);
                }

            }
            if (!videoViews.isEmpty()) {
                int viewIndex;
                String identifier = videoViews.get(0).getIdentifier();
                if (identifier == null) {
                    return;
                }
                viewIndex = rootView.findUserViewIndex(identifier, 1);
                for (int i = 1; i < maskViews.size() && i < viewIndex; i++, viewIndex = rootView.findUserViewIndex(identifier, 1)) {
                    if (!rootView.getViewByIndex(i).hasVideo() && maskViews.get(i - 1).getMode() == VideoInviteView.DisplayMode.MODE_HIDE) {
                        swapVideoView(viewIndex, i);
                        videoViews.remove(0);
                    }
                    if (videoViews.isEmpty()) {
                        break;
                    }
                }
            }
            int maxEmptyIndex = -1;
            int minValidIndex = -1;
            for (int i = maskViews.size(); i > 0; i--) {
                for (int j = 0; j < maskViews.size(); j++) {
                    if ((maskViews.get(j).getMode() != VideoInviteView.DisplayMode.MODE_MASK) &&
                            !rootView.getViewByIndex(j + 1).isRendering() && !rootView.getViewByIndex(j + 1).hasVideo()) {
                        maxEmptyIndex = j;
                        break;
                    }
                }
                if (maxEmptyIndex == -1) {
                    break;
                }
                for (int j = maxEmptyIndex; j < maskViews.size(); j++) {
                    if (maskViews.get(j).getMode() == VideoInviteView.DisplayMode.MODE_MASK ||
                            rootView.getViewByIndex(j + 1).isRendering() || rootView.getViewByIndex(j + 1).hasVideo()) {
                        minValidIndex = j;
                        break;
                    }
                }

                if (minValidIndex != -1) {
                    if (maxEmptyIndex == -1) {
                        continue;
                    }
                    VideoInviteView validView = maskViews.get(minValidIndex);
                    VideoInviteView emptyView = maskViews.get(maxEmptyIndex);
                    emptyView.setMember(validView.getMember());
                    emptyView.setLocked(validView.isLocked());
                    emptyView.setMode(validView.getMode());
                    validView.setMember(null);
                    validView.setMode(VideoInviteView.DisplayMode.MODE_HIDE);
                    swapVideoView(minValidIndex + 1, maxEmptyIndex + 1);
                }
            }
        }
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * Counts masks not in hidden mode, so the result is 0 to 3.
     */
    public int getVisibleMaskCount() {
        int maskCount = 0;
        for (VideoInviteView inviteView : maskViews) {
            if (inviteView.getMode() != VideoInviteView.DisplayMode.MODE_HIDE) {
                maskCount++;
            }
        }
        return maskCount;
    }

    public boolean isSubViewCreated() {
        return subViewCreated;
    }

    /**
     * Only the creator has the start layout; hiding it also resumes camera capture through the
     * presenter.
     */
    protected void hideInitLayout() {
        if (isCreator) {
            initLayout.setVisibility(View.GONE);
            mPresenter.resumeCapture();
        }
    }

    /**
     * Finds the creator's rendering view in slots 0 to 9 and moves it to the main slot; when it is
     * already in slot 0 the swap is a no-op.
     */
    protected void focusCreatorView() {
        AVVideoView avVideoView;
        for (int i = 0; i < 10; i++) {
            avVideoView = rootView.getViewByIndex(i);
            if (avVideoView.isRendering() && TextUtils.equals(avVideoView.getIdentifier(), videoGroup.creatorUid)) {
                swapVideoView(i, 0);
                break;
            }
        }
    }

    /**
     * Binds the account to the main slot 0; the index argument goes to the second parameter, the
     * position the other bindIdAndView calls here fill with 1.
     */
    protected void bindIdAndView2(String account, int index) {
        rootView.bindIdAndView(0, index, account);
    }

    /**
     * 对房间或者视频会议有用的操作
     *
     * @param identifier
     * @param type
     */
    protected void showSpeakerView(String identifier, int type) {
        // Nothing happens until the main slot has an identifier.
        if (TextUtils.isEmpty(rootView.getViewByIndex(0).getIdentifier())) {
            return;
        }
        // An empty identifier falls back to the creator and type 0 to type 1, so
        // showSpeakerView(null, 0) targets the creator's type 1 video.
        identifier = TextUtils.isEmpty(identifier) ? videoGroup.creatorUid : identifier;
        type = type == 0 ? 1 : type;
        // Returns early when the main slot already shows the requested member with the requested
        // type.
        if (identifier.equals(rootView.getViewByIndex(0).getIdentifier()) && type == rootView.getViewByIndex(0).getVideoSrcType()) {
            return;
        }
        AVVideoView videoview;
        for (int i = 1; i < 10; i++) {
            videoview = rootView.getViewByIndex(i);
            if (videoview.isRendering() && videoview.getIdentifier().equals(identifier)
                    && type == videoview.getVideoSrcType()) {
                // A matching view of type 2 is never moved into the main slot; any other match is
                // swapped in, which also resets both members' rotation.
                if (rootView.getViewByIndex(0) != null && videoview.getVideoSrcType() == 2) {
                    return;
                }
                swapVideoView(i, 0);
                break;
            }
        }
    }

    /**
     * 根据成员的视频状态更新占位视图
     *
     * @param status
     * @param member
     */
    protected void showGuestMaskView(VideoStatus status, MeetingMember member) {
        Log.d("NO_VIDEO", "showGuestMaskView: person account is " + member.account + ",and status is " + status);
        // While a member is connecting the creator schedules a 2002 message 35000 ms later on the
        // presenter's handler, replacing any earlier one for that member.
        if (status == VideoStatus.STATUS_VIDEO_CONNECTING) {
            if (isCreator) {
                mPresenter.getMainHandler().sendMessageDelayed(obtainMessage(2002, member), 35000);
            }
        } else {
            // Any other status drops the pending message for the member and removes it from the
            // handler, so the delayed message does not fire.
            Message message = pendingMessages.remove(member.account);
            if (message != null) {
                mPresenter.getMainHandler().removeMessages(2002, message.obj);
            }
        }
        int index;
        VideoInviteView inviteView;
        switch (status) {
            case STATUS_VIDEO_REJECT:
                // Takes the highest-index mask in mask mode, not matched against this member,
                // shows a reject notice (naming the member in video-room groups), clears that mask
                // and repacks.
                for (index = maskViews.size() - 1; index >= 0; index--) {
                    if (VideoInviteView.DisplayMode.MODE_MASK == maskViews.get(index).getMode()) {
                        inviteView = maskViews.get(index);
                        if (!videoGroup.isVideoRoomType()) {
                            ToastUtils.showShortToastById(MelvenixApplication.getContext(), R.string.live_invite_video_reject);
                        } else {
                            Toast.makeText(activity, String.format(SystemUtils.getString2(R.string.meeting_busy_somebody_cannot_in), member.personDetail.name), Toast.LENGTH_SHORT).show();
                        }
                        inviteView.setMember(null);
                        inviteView.setMode(VideoInviteView.DisplayMode.MODE_HIDE);
                        refreshMasks();
                        break;
                    }
                }
                break;
            case STATUS_VIDEO_CONNECTING: {
                boolean isMasked = false;
                // Masks below openedAccounts.size() are skipped; with one opened account the scan
                // starts at mask 1, and with three or more no mask is set and only refreshMasks
                // runs.
                int minIndex = openedAccounts.size();
                for (index = minIndex; index < maskViews.size(); index++) {
                    if (VideoInviteView.DisplayMode.MODE_MASK == maskViews.get(index).getMode()) {
                        // A mask already showing this member (matched by its tag) means nothing
                        // new is set up; other masks in mask mode are passed over.
                        if (member.account.equals(maskViews.get(index).getTag())) {
                            isMasked = true;
                            break;
                        } else {
                            continue;
                        }
                    }

                    // At the first mask not in mask mode, the member is bound as type 1 to the
                    // slot findValidViewIndex returns, if that slot is 1 to 9 and has no video.
                    for (int j = 1; j < 10; j++) {
                        if (rootView.findValidViewIndex() == j && !rootView.getViewByIndex(j).hasVideo()) {
                            rootView.bindIdAndView(j, 1, member.account);
                            break;
                        }
                    }
                    // Then the first hidden mask whose sub slot has no video takes the member and
                    // switches to mask mode; the outer loop ends after this one attempt.
                    for (int i = 0; i < maskViews.size(); i++) {
                        inviteView = maskViews.get(i);
                        if (inviteView.getMode() == (VideoInviteView.DisplayMode.MODE_HIDE) && !rootView.getViewByIndex(i + 1).hasVideo()) {
                            inviteView.setMember(member);
                            inviteView.setMode(VideoInviteView.DisplayMode.MODE_MASK);
                            break;
                        }
                    }
                    break;
                }
                // Only a newly set up member triggers a repack; an already masked member leaves
                // the layout as it is.
                if (!isMasked) {
                    refreshMasks();
                }
                break;
            }
            case STATUS_VIDEO_CONNECTED:
                Log.d("NO_VIDEO", "showGuestMaskView: ");
                // Passing false makes hideAccountMaskView check the member's view, so the mask is
                // locked only if video is already showing.
                hideAccountMaskView(member.account, false);
                break;
            case STATUS_VIDEO_CLOSED:
                AVVideoView videoView;
                // A closed video for a member with a sub view gives the view the value 1, unbinds
                // the slot by setting its identifier to null and repacks; members without a sub
                // view are ignored.
                index = rootView.findUserViewIndex(member.account, 1);
                if (index != -1) {
                    videoView = getRootView().getViewByIndex(index);
                    videoView.setVisibility(1);
                    getRootView().bindIdAndView(index, 1, null);
                    refreshMasks();
                }
                break;
        }
    }


    /**
     * Checks the shared loading dialog's state first, so repeated calls neither stack dialogs nor
     * dismiss one that is not shown.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (!LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().showDialog(activity, SystemUtils.getString2(R.string.meeting_loading));
            }
        } else {
            if (LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().dismissDialog();
            }
        }
    }

    /**
     * Shown only to non-creators; the creator path returns before any change.
     */
    protected void showOutOfRoom(boolean show) {
        if (isCreator) {
            return;
        }
        if (show) {
            // The visibility guard keeps repeated show calls from restarting the 300 timer or
            // queueing another 2005 message due after 5 * 60 * 1000 = 300000 ms.
            if (outOfRoomView.getVisibility() != View.VISIBLE) {
                outOfRoomView.setVisibility(View.VISIBLE);
                timerView.startTimer(300, true);
                mPresenter.getMainHandler().sendEmptyMessageDelayed(2005, 5 * 60 * 1000);
            }
        } else {
            outOfRoomView.setVisibility(View.GONE);
            timerView.stopTimer();
            // Hiding always stops the timer and removes any queued 2005 message, even if the
            // notice was not shown.
            mPresenter.getMainHandler().removeMessages(2005);
        }
    }

    /**
     * Stores the flag and at once applies it to every sub view with video.
     */
    public void setRenderVisible(boolean renderVisible) {
        this.renderVisible = renderVisible;
        refreshVisibility();
    }

    @Override
    public void onClick(View v) {
        // Handles the start button, the touch overlay and the three masks, which map to click
        // indices 0 to 2.
        switch (v.getId()) {
            case R.id.live_start_im:
                TrackUtils.reportSimple("live_start_add_2");
                ActivityUtils.hideKeyboard(activity);
                // Starts contact selection with request code 1004, so the result comes back to the
                // activity under that code.
                IntentHelper.selectContactsWithPermission(activity, 1004, null);
                break;
            case R.id.touch_view:
                mPresenter.toggleLayout();
                break;
            case R.id.live_invite_view1:
                onInviteViewClick(0);
                break;
            case R.id.live_invite_view2:
                onInviteViewClick(1);
                break;
            case R.id.live_invite_view3:
                onInviteViewClick(2);
                break;
            default:

                break;
        }
    }

    /**
     * Releases the root view; no method that reads rootView should run after this.
     */
    protected void onDestroyView() {
        rootView.onDestory();
    }

    /**
     * Runs the one-time setup once the root view has built its sub views; repeated callbacks
     * return at the subViewCreated check.
     */
    private AVRootView.onSubViewCreatedListener subViewCreatedListener = new AVRootView.onSubViewCreatedListener() {
        @Override
        public void onSubViewCreated() {
            Log.d("NO_VIDEO", "onSubViewCreated: ");
            if (subViewCreated) {
                Log.d("NO_VIDEO", "onSubViewCreated  second");
                return;
            }
            subViewCreated = true;
            AVVideoView videoView = rootView.getViewByIndex(0);
            videoView.setRotate(true);
            // A group video source type of 2 makes the main view fill with black bars; any other
            // type scales the main video to fit.
            if (2 == videoGroup.videoSrcType) {
                videoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
            } else {
                videoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
            }
            videoView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
            // The main view has its own listener: the first frame closes the loading dialog, video
            // arriving hides the out-of-room notice, and video stopping either refocuses the
            // creator's view (for the creator) or shows the notice (for others).
            videoView.setVideoListener(new VideoListener() {
                @Override
                public void onFirstFrameRecved(int width, int height, int videoSrcType, String identifier) {
                    Log.d(TAG, "onFirstFrameRecved: ");
                    showLoading(false);
                }

                @Override
                public void onHasVideo(String identifier, int videoType) {
                    Log.d(TAG, "onHasVideo: ");
                    showOutOfRoom(false);
                }

                @Override
                public void onNoVideo(String identifier, int videoType) {
                    Log.d(TAG, "onNoVideo: ");
                    if (isCreator) {
                        focusCreatorView();
                    } else {
                        showOutOfRoom(true);
                    }
                }
            });
            // Sub slots 1 to 9 share videoListener, do not rotate, and start with the value 1
            // until their video arrives.
            for (int i = 1; i < 10; i++) {
                videoView = rootView.getViewByIndex(i);
                videoView.setRotate(false);
                videoView.setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.SCALE_TO_FIT);
                videoView.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
                videoView.setVideoListener(videoListener);
                videoView.setVisibility(1);
            }


            // Mask clicks are enabled only here, so onInviteViewClick never runs before the sub
            // views exist.
            for (VideoInviteView view : maskViews) {
                view.setOnClickListener(LiveVideoManager.this);
            }
        }
    };


    /**
     * Shared by sub slots 1 to 9; it turns first frames and video on/off into mask and layout
     * updates.
     */
    private VideoListener videoListener = new VideoListener() {
        @Override
        public void onFirstFrameRecved(int width, int height, int videoSrcType, final String identifier) {
            Log.d("NO_VIDEO", "onFirstFrameRecved: and account is " + identifier);
            // Only members with a sub view, or the live master, are handled; other identifiers are
            // ignored.
            if (rootView.findUserViewIndex(identifier, 1) != -1 ||
                    videoGroup.liveMasterUid.equals(identifier)) {
                //获取控件
                AVVideoView videoView = getRootView().getViewByIndex(rootView.findUserViewIndex(identifier, 1));
                // Either way the mask is hidden and locked; with rendering shown the view becomes
                // VISIBLE, the live master is put back in the main slot and the masks are
                // repacked.
                if (!renderVisible) {
                    hideAccountMaskView(identifier, true);
                    videoView.setVisibility(1);
                } else {
                    videoView.setVisibility(View.VISIBLE);
                    hideAccountMaskView(identifier, true);
                    showSpeakerView(videoGroup.liveMasterUid, videoGroup.videoSrcType);
                    refreshMasks();
                }
            }
        }

        @Override
        public void onHasVideo(String identifier, int videoType) {
            Log.d("NO_VIDEO", "onHasVideo: " + videoType + "and account is " + identifier);
            // The current user's own video hides and locks their mask as soon as it starts,
            // without waiting for a first frame.
            if (CurrentUser.get().isCurrentMe(identifier)) {
                Log.d("NO_VIDEO", "onHasVideo: " + videoType + "and account is " + identifier + ", is me");
                hideAccountMaskView(identifier, true);
            }
            refreshUserVideo(identifier);
        }

        @Override
        public void onNoVideo(String identifier, int videoType) {
            Log.d("NO_VIDEO", "onNoVideo: " + videoType + "and account is " + identifier);
            refreshUserVideo(identifier);
        }
    };

    /**
     * True only when the account is bound to a sub view, using the same lookup as
     * hideAccountMaskView.
     */
    public boolean isUserViewShown(String account) {
        return rootView.findUserViewIndex(account, 1) != -1;
    }
}
