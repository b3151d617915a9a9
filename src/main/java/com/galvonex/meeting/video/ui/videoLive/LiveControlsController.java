/*
 * Wires the live page's controls to the LiveVideoPresenter and the LiveTopBar. The constructor
 * checks the group's creatorUid against the current user, and the resulting creator flag picks the
 * branch taken in most later methods. bindViews must run before any method that touches views,
 * because it looks them up and calls the top bar's setup. Taps arrive through onClick and turn
 * into presenter calls or tracking events. Timed messages 1004 and 1005 are posted to, and removed
 * from, the presenter's main handler.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.util.SystemUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.meeting.common.member.MeetingMember;
import com.galvonex.meeting.video.bean.XVideoGroup;

/**
 * 直播页交互&控制器
 */

public class LiveControlsController implements View.OnClickListener {
    private LiveVideoPresenter liveActions;
    private TencentLiveActivity activity;
    private XVideoGroup videoGroup;
    private boolean isCreator;
    private LiveTopBar topBar;

    /**
     * Member from the latest showGuestRequest; it is read when the accept view is tapped so that
     * member can be invited.
     */
    private MeetingMember pendingRequest;

    /**
     * While true, animateRequestLayout only cancels its pending message and leaves the request
     * panel as it is.
     */
    private boolean controlsLocked = false;

    private View topGroupView;
    private View requestLayout;
    private View connectRequestButton;
    private TextView guestRequestNameView;

    public LiveControlsController(TencentLiveActivity activity, LiveVideoPresenter liveActions, XVideoGroup videoGroup) {
        this.activity = activity;
        this.liveActions = liveActions;
        this.videoGroup = videoGroup;

        isCreator = CurrentUser.get().isCurrentMe(this.videoGroup.creatorUid);

        topBar = new LiveTopBar(this.activity, isCreator);
    }

    /**
     * Together with timerTapCount, tracks rapid taps on the creator timer; see countTimerTap.
     */
    private long lastTimerTapTime = 0;
    private int timerTapCount = 0;

    /**
     * 5秒内连续点击计时器超过5次时触发
     */
    private void countTimerTap() {
        // The gap is measured from the previous tap, not from the first one. Taps at 0, 4, 8, 12,
        // 16 and 20 seconds each leave a 4000 ms gap, so the sixth tap brings the count to 6 and
        // pauses capture, and every later quick tap calls pauseCapture again.
        if (System.currentTimeMillis() - lastTimerTapTime > 5000) {
            timerTapCount = 0;
        }
        lastTimerTapTime = System.currentTimeMillis();
        timerTapCount += 1;
        if (timerTapCount > 5) {
            liveActions.pauseCapture();
        }
    }

    /**
     * 左右滑动隐藏顶部视图
     */
    private void animateTopGroup(boolean show) {
        // The target is either x = 0 or the first value returned by the screen-size helper.
        // Starting from the current x lets a partial drag from moveTopGroupBy continue from where
        // it stopped.
        int destX = show ? 0 : SystemUtils.DisplayUtils.getScreenSize()[0];
        // ofInt truncates the float position, so a view dragged to 120.7 starts animating from
        // 120.
        ValueAnimator animator = ValueAnimator.ofInt((int) topGroupView.getX(), destX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                topGroupView.setX((Integer) animation.getAnimatedValue());
            }
        });
        animator.setDuration(250);
        animator.start();
    }

    private void scheduleAutoHide(boolean show) {
        // Removing queued 1004 messages first means repeated calls restart the 3000 ms countdown
        // instead of stacking messages.
        liveActions.getMainHandler().removeMessages(1004);
        if (show) {
            liveActions.getMainHandler().sendEmptyMessageDelayed(1004, 3000L);
        }
        topBar.slideTitleBar(show);
    }

    protected void bindViews() {
        topGroupView = activity.findViewById(R.id.live_top_group);

        // 同意请求连麦
        requestLayout = activity.findViewById(R.id.live_request_ll);
        // The request panel and the request button both start invisible; showGuestRequest and
        // showMasterTimer reveal them later.
        requestLayout.setVisibility(View.INVISIBLE);

        // 请求连麦按钮
        connectRequestButton = activity.findViewById(R.id.live_bottom_btn_check_request);
        connectRequestButton.setVisibility(View.INVISIBLE);
        connectRequestButton.setOnClickListener(this);

        // 接受连麦
        View connectTv = activity.findViewById(R.id.live_connect_tv);
        connectTv.setOnClickListener(this);

        guestRequestNameView = (TextView) activity.findViewById(R.id.live_guest_request_name_tv);

        // setup must run here, before any top bar method that reads the views it assigns.
        topBar.setup(this, videoGroup.title);
        // Guests get a first 1004 message 3000 ms after binding; creators never get one here.
        if (!isCreator) {
            liveActions.getMainHandler().sendEmptyMessageDelayed(1004, 3000L);
        }
    }

    /**
     * Returns true only when a toggle actually happened, which needs a guest, a visible top group
     * and no slide animation in progress.
     */
    protected boolean toggleTitleBar() {
        if (isCreator || topGroupView.getVisibility() != View.VISIBLE
                || topBar.isAnimating()) {
            return false;
        }
        scheduleAutoHide(!topBar.isTitleVisible());
        return true;
    }

    /**
     * 显示创建者计时与请求连麦按钮
     */
    protected void showMasterTimer() {
        // startMasterTimer does nothing for guests, and the request button stays hidden for
        // video-room groups.
        topBar.startMasterTimer();
        if (!videoGroup.isVideoRoomType()) {
            connectRequestButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏顶部UI
     */
    protected void hideTopGroup() {
        animateTopGroup(false);
    }

    /**
     * 显示顶部UI
     */
    protected void showTopGroup() {
        animateTopGroup(true);
    }

    /**
     * 拖动顶部UI
     *
     * @param deltaX 移动的X坐标
     */
    protected void moveTopGroupBy(float deltaX) {
        // The drag offset is added with no bounds, so callers settle the position through
        // showTopGroup or hideTopGroup.
        topGroupView.setX(topGroupView.getX() + deltaX);
    }

    /**
     * 更新顶部UI在线人数与参会人数
     *
     * @param maxCount 总人数
     * @param activeCount 在线人数
     */
    protected void updateGuestCount(int maxCount, int activeCount) {
        // A zero or negative active count is ignored, so the top bar keeps its previous numbers.
        if (activeCount > 0) {
            topBar.updateMemberCount(maxCount, activeCount);
        }
    }

    /**
     * 显示连麦请求
     * @param member 连麦人的对象
     */
    protected void showGuestRequest(MeetingMember member) {
        // Calling this again replaces the shown name and the stored member, and
        // animateRequestLayout restarts the 5000 ms 1005 timer.
        guestRequestNameView.setText(member.personDetail.name);
        pendingRequest = member;
        animateRequestLayout(true);
    }

    /**
     * 更新连麦UI
     * @param guestMember 连麦人
     */
    protected void updateGuestInfo(MeetingMember guestMember) {
        if (!isCreator) {
            topBar.updateGuestInfo(guestMember);
        }
    }

    /**
     * 重置隐藏顶部UI的消息队列
     *
     * @param show 是否显示标题栏
     */
    protected void scheduleHideIfShown(boolean show) {
        // Uses the same guards as toggleTitleBar, but the caller picks the target state instead of
        // flipping the current one.
        if (!isCreator
                && topGroupView.getVisibility() == View.VISIBLE
                && !topBar.isAnimating()) {
            scheduleAutoHide(show);
        }
    }

    /**
     * 同意连麦动画
     *
     * @param show 连麦
     */
    protected void animateRequestLayout(boolean show) {
        // The pending 1005 message is removed even when controls are locked, so locking while the
        // panel is shown still cancels it.
        liveActions.getMainHandler().removeMessages(1005);
        if (controlsLocked) {
            return;
        }
        if (show) {
            liveActions.getMainHandler().sendEmptyMessageDelayed(1005, 5000L);
            // Visibility is set before the view animation starts, so the fade-in plays on a
            // visible view and the fade-out on a view already marked invisible.
            requestLayout.setVisibility(View.VISIBLE);
            requestLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.in_from_left_fade));
        } else {
            requestLayout.setVisibility(View.INVISIBLE);
            requestLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.out_to_left_fade));
        }
    }

    /**
     * 锁定连麦请求提示，并隐藏顶部参会人入口
     *
     * @param value 是否隐藏
     */
    public void setControlsLocked(boolean value) {
        controlsLocked = value;
        // The top bar only reacts for guests, but for a creator the flag still blocks request
        // panels.
        topBar.setTopBarHidden(value);
    }

    @Override
    public void onClick(View v) {
        // event is set only on the guest member branch, which then runs on into the master branch.
        String event = null;
        switch (v.getId()) {
            case R.id.live_top_timer: {
                countTimerTap();
                break;
            }
            case R.id.act_live_top_title: {
                toggleTitleBar();
                break;
            }
            case R.id.tv_close_right: {
                liveActions.showLeaveConfirm();
                TrackUtils.reportSimple("Creator_VideoConfernce_LeftConference");
                break;
            }
            case R.id.live_guest_member_ll: {
                // No break here, so a guest tap also enables the camera and reports this guest
                // event instead of the creator one.
                event = "Attendee_VideConference_AttendeeDetails";
            }
            case R.id.live_master_member_ll: {
                liveActions.setCameraEnabled(true);
                if (TextUtils.isEmpty(event)) {
                    event = "Creator_VideoConfernce_AttendeeDetails";
                }
                TrackUtils.reportSimple(event);
                break;
            }
            case R.id.live_connect_tv: {
                // The panel is hidden even when no request is pending; the invite is only sent if
                // a member was stored.
                animateRequestLayout(false);
                if (pendingRequest != null) {
                    liveActions.inviteMember(pendingRequest);
                }
                break;
            }
            case R.id.live_bottom_btn_check_request: {
                liveActions.setMicEnabled(true);
                TrackUtils.reportSimple("Creator_VideoConfernce_ConnectManager");
                break;
            }
        }
    }

    protected void onDestroyView(){
        // Only stops the creator's timer; see LiveTopBar.release.
        topBar.release();
    }
}
