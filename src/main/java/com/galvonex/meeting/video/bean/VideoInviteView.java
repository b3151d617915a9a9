/*
 * Drives the invite overlay inside a given RelativeLayout: a busy view, a member portrait and a
 * frame animation, switched by DisplayMode. The display changes only through setMode. setMember
 * and setLocked just store state, and setMember also copies the member's account into the
 * container tag, so callers set them first and then call setMode to show the result. The portrait
 * path loads the avatar and starts the animation. The hide path stops a running animation, makes
 * the container background transparent and hides every view.
 */
package com.galvonex.meeting.video.bean;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.image.BitmapUtils;
import com.galvonex.meeting.common.member.MeetingMember;

public class VideoInviteView {


    /**
     * Member whose portrait is shown; when it is null, MODE_MASK and MODE_HIDE clear the overlay.
     */
    private MeetingMember member;
    /**
     * Read only in MODE_HIDE, where true hides the portrait even when a member is set.
     */
    private boolean locked;
    private Context context;
    /**
     * Last mode passed to setMode; it is not re-applied when the member or the lock changes.
     */
    private DisplayMode mode;

    private RelativeLayout container;
    private View busyView;

    private ImageView portraitView;

    private ImageView animView;

    /**
     * invite view display mode
     */
    public static enum DisplayMode {
        MODE_MASK, MODE_BUSY, MODE_HIDE;
    }

    public VideoInviteView(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        // Only records MODE_HIDE; no view is hidden here, so the layout's initial visibilities
        // stay until setMode runs.
        this.mode = DisplayMode.MODE_HIDE;
        // Must run before any setMode call, because every display path uses the views looked up
        // here.
        initView();
    }

    /**
     * Does nothing unless both the member and its personDetail exist, so a member without details
     * leaves the current views unchanged. The busy view is never touched here.
     */
    private void showPortrait() {
        if (member != null && member.personDetail != null) {
            String url = BitmapUtils.toAvatarUrl(member.personDetail.getPhotoUrl());
            // The common people drawable stays as a placeholder until the avatar URL loads.
            ImageLoader.loadImageWithPlaceholder(context,url,portraitView, R.drawable.common_img_people);

            // The background resource is set first so the instanceof check below finds the
            // animation drawable to start.
            animView.setBackgroundResource(R.drawable.animation_video_meeting_portrait);
            if (animView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) animView.getBackground()).start();
            }

            portraitView.setVisibility(View.VISIBLE);
            animView.setVisibility(View.VISIBLE);
        }
    }

    private void hideAll() {
        // Stops the drawable only if it is a running AnimationDrawable, so repeated calls, or
        // calls before any animation was set, leave it alone.
        if (animView.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) animView.getBackground()).isRunning()) {
            ((AnimationDrawable) animView.getBackground()).stop();
        }
        busyView.setVisibility(View.GONE);
        container.setBackgroundColor(MelvenixApplication.getContext().getResources().getColor(R.color.transparent));
        portraitView.setVisibility(View.GONE);
        animView.setVisibility(View.GONE);
    }

    private void initView() {
        busyView = container.findViewById(R.id.live_invite_view_tv_busy);

        portraitView = container.findViewById(R.id.live_invite_view_portrait);

        animView = container.findViewById(R.id.live_invite_view_anim);

    }

    public MeetingMember getMember() {
        return member;
    }


    public void setMode(DisplayMode mode) {
        this.mode = mode;
        switch (mode) {
            case MODE_MASK:
                if (member == null) {
                    hideAll();
                } else {
                    showPortrait();
                }
                break;
            case MODE_BUSY:
                // Busy mode only stops the animation and shows the busy view; the portrait and
                // anim views keep whatever visibility they had.
                if (animView.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) animView.getBackground()).isRunning()) {
                    ((AnimationDrawable) animView.getBackground()).stop();
                }
                busyView.setVisibility(View.VISIBLE);
                break;
            case MODE_HIDE:
                // Example: a member set with locked true leads to hideAll; a member set with
                // locked false leads to showPortrait.
                if (locked || member == null) {
                    hideAll();
                } else {
                    showPortrait();
                }

                break;
            default:
                break;
        }

    }

    public boolean isLocked() {
        return locked;
    }

    public DisplayMode getMode() {
        return mode;
    }

    public void setMember(MeetingMember m) {
        this.member = m;
        if (m != null) {
            // The account becomes the container's tag, which getTag returns; a null member clears
            // it. The display is not refreshed here.
            setTag(m.account);
        } else {
            setTag(null);
        }
    }

    public Object getTag() {
        return container.getTag();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    public void setTag(Object obj) {
        container.setTag(obj);
    }
}
