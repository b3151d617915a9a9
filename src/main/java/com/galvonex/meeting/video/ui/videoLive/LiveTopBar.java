/*
 * Builds and drives the live page's top bar for either the creator or a guest, a choice fixed in
 * the constructor. setup must be called first: it looks up the shared views and inflates a
 * role-specific layout into a ViewStub. For guests only, it also creates the slide animators.
 * Views and animators belonging to the other role stay null, which is why every later method
 * checks isCreator before using them. LiveControlsController calls in to start the timer, update
 * member counts and guest info, and slide the title bar.
 */
package com.galvonex.meeting.video.ui.videoLive;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrirex.imagechoose.util.AppUtils;
import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.view2.TimerTextView;
import com.melvenix.android.util.IntentHelper;
import com.galvonex.meeting.common.member.MeetingMember;

/**
 * 直播页顶部Bar
 */

public class LiveTopBar {
    private Activity mActivity;

    private TextView guestNumberView;

    private LinearLayout guestMemberLayout;
    private View titleBar;

    private ImageView guestAvatarView;
    private TextView guestNameView;

    private TextView masterNumberView;
    private TimerTextView timerView;

    /**
     * Guest-only pair that moves the guest member layout on translationY between minus the
     * measured height and 0, each over 300 ms with acceleration.
     */
    private ObjectAnimator slideInAnimator;
    private ObjectAnimator slideOutAnimator;

    private View masterTitleLayout;
    private View masterMemberLayout;

    private boolean isCreator;

    /**
     * The height is measured once here, so later layout changes do not alter the slide distance.
     */
    private void prepareSlideAnimators() {
        int measureHeight = measureTopBarHeight(mActivity);
        slideInAnimator = ObjectAnimator.ofFloat(
                guestMemberLayout, "translationY", -measureHeight, 0)
                .setDuration(300);
        slideInAnimator
                .setInterpolator(new AccelerateInterpolator());
        slideOutAnimator = ObjectAnimator.ofFloat(
                guestMemberLayout, "translationY", 0, -measureHeight)
                .setDuration(300);
        slideOutAnimator
                .setInterpolator(new AccelerateInterpolator());
    }

    private int measureTopBarHeight(Context context) {
        int actionBarHeight;
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize; the final true follows references through to the
        // real value.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
            final int heightUnspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measures the guest member layout with no size limit to get its natural height.
            guestMemberLayout.measure(heightUnspecified, heightUnspecified);
            int measuredHeight = guestMemberLayout.getMeasuredHeight();
            // Centres the layout in a strip one action bar high, then adds 8 dp. For a 168 px bar
            // and a 96 px layout: (168 - 96) / 2 = 36, then 36 + 96 = 132, plus 8 dp (24 px at
            // density 3) gives 156.
            int tImgHeight = (actionBarHeight - measuredHeight) / 2;
            actionBarHeight = tImgHeight + measuredHeight + AppUtils.dpToPx(context, 8.0F);
        } else {
            // Fallback of a fixed 150 pixels when the theme lacks the attribute.
            actionBarHeight = 150;
        }
        return actionBarHeight;
    }

    public LiveTopBar(Activity activity, boolean isCreator) {
        this.mActivity = activity;
        this.isCreator = isCreator;
    }

    public void release() {
        // timerView is only assigned in setup's creator branch, hence the guard.
        if (isCreator) {
            timerView.stopTimer();
        }
    }

    /**
     * 初始化顶部Bar视图并绑定点击事件
     *
     * @param listener 点击事件监听
     * @param title 标题
     */
    public void setup(View.OnClickListener listener, String title) {
        guestMemberLayout = (LinearLayout) mActivity.findViewById(R.id.live_guest_member_ll);
        guestNumberView = (TextView) mActivity.findViewById(R.id.live_top_guest_number);
        guestMemberLayout.setOnClickListener(listener);

        titleBar = mActivity.findViewById(R.id.act_live_top_title);
        titleBar.setOnClickListener(listener);

        // 顶部关闭按钮
        TextView closeView = (TextView) mActivity.findViewById(R.id.tv_close_right);
        closeView.setOnClickListener(listener);

        // A ViewStub removes itself from the hierarchy when inflated, so a second setup call would
        // not find it here.
        ViewStub viewStub = (ViewStub) mActivity.findViewById(R.id.act_live_top_vs_title);
        if (isCreator) {
            viewStub.setLayoutResource(R.layout.act_live_title_vs_master);
            viewStub.inflate();

            masterNumberView = (TextView) mActivity.findViewById(R.id.live_top_master_number);
            timerView = (TimerTextView) mActivity.findViewById(R.id.live_top_timer);

            masterTitleLayout = mActivity.findViewById(R.id.live_master_title_ll);
            masterMemberLayout = mActivity.findViewById(R.id.live_master_member_ll);

            timerView.setOnClickListener(listener);
            masterMemberLayout.setOnClickListener(listener);

            // Creators never see the guest member layout, and setTopBarHidden leaves it gone.
            guestMemberLayout.setVisibility(View.GONE);

            closeView.setText(R.string.over);

        } else {
            viewStub.setLayoutResource(R.layout.act_live_title_vs_guest);
            viewStub.inflate();

            guestNameView = (TextView) mActivity.findViewById(R.id.tv_name_left);
            TextView tvTitle = (TextView) mActivity.findViewById(R.id.tv_title_center);
            guestAvatarView = (ImageView) mActivity.findViewById(R.id.im_avater_left);
            View guestTitleLayout = mActivity.findViewById(R.id.live_guest_title_ll);

            tvTitle.setText(title);
            guestTitleLayout.setVisibility(View.VISIBLE);
            guestMemberLayout.setVisibility(View.VISIBLE);

            // Animators are built only here, so a creator's bar never has any.
            prepareSlideAnimators();

            closeView.setText(R.string.quit);
        }

        // 自适应沉浸式状态栏
        View view = mActivity.findViewById(R.id.live_top_group);
        // Pads the top group by the status bar height, to match the translucent status flag the
        // activity sets on the same API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, IntentHelper.getStatusBarHeight(mActivity), 0, 0);
        }
    }

    /**
     * 得到Top视频/音频显示时间（已直播时长）
     */
    public void startMasterTimer() {
        if (isCreator) {
            masterTitleLayout.setVisibility(View.VISIBLE);
            // Counts up from zero each time it is called.
            timerView.startCountUp(0L);
        }
    }

    public boolean isTitleVisible() {
        return titleBar.getVisibility() == View.VISIBLE;
    }

    public boolean isAnimating() {
        if (isCreator) {
            return false;
        }
        // Returns true while either slide is still running; LiveControlsController checks this
        // before it toggles or reschedules.
        return slideInAnimator.isRunning() || slideOutAnimator.isRunning();
    }

    public void updateMemberCount(int maxCount, int activeCount) {

        if (isCreator) {
            // Creators see an active/max pair formatted by meeting_num_scale, with activeCount
            // passed first; guests see only the active count.
            masterNumberView.setText(mActivity.getString(R.string.meeting_num_scale, activeCount, maxCount));
        } else {
            guestNumberView.setText(String.valueOf(activeCount));
        }
    }

    public void updateGuestInfo(MeetingMember guestMember) {
        if (!isCreator) {
            guestNameView.setText(guestMember.personDetail.name);
            String url = guestMember.personDetail.photoUrl;
            // The photo URL passes through ImageLoader.appendSpec with 180 before loading, and the
            // load uses the application context rather than the activity.
            url = ImageLoader.appendSpec(url, 180);
            ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), url, guestAvatarView);

        }
    }

    /**
     * For guests, hiding also slides the title bar out. Showing slides it back in. A creator's guest
     * member layout stays removed, as setup left it.
     */
    public void setTopBarHidden(boolean hidden) {
        if (!isCreator) {
            slideTitleBar(!hidden);
            guestMemberLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Visibility changes at once and a 250 ms view animation plays on the title bar, while the
     * guest member layout slides on its own animator; calls for a creator are ignored.
     */
    public void slideTitleBar(boolean slideIn) {
        if (!isCreator) {
            if (slideIn) {
                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.top_to_bottom_in_250));
                slideInAnimator.start();
            } else {
                titleBar.setVisibility(View.INVISIBLE);
                titleBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.top_to_bottom_out_250));
                slideOutAnimator.start();
            }
        }
    }
}
