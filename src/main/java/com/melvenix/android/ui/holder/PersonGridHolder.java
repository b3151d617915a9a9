/*
 * Renders a meeting participant as a grid cell with avatar, name, badge, mute or hand-up icon and
 * a volume ring. bindData reads the member from an AudioMemberItem and uses two listener
 * parameters: creator marks the organizer's name, and hostMode decides whether a raised hand is
 * shown. setProgress feeds live volume to the ring using the item's previous and current volume as
 * bounds, so it relies on bindData having set the item first.
 */
package com.melvenix.android.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.adapter.CommonMemberHolder;
import com.melvenix.android.ui.filemodel.AudioMemberItem;
import com.melvenix.android.ui.filemodel.BaseItem;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.ui.view2.CircleProgressView;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.galvonex.meeting.common.member.MeetingMember;

import java.util.List;

public class PersonGridHolder extends BaseHolder implements View.OnClickListener {

    private ImageView avatarView;
    private ImageView stateIcon;
    private CircleProgressView volumeProgress;
    private TextView nameView;
    private BadgeView badgeView;

    private AudioMemberItem personItem;
    private int mPos;
    private Context activity;
    private OnFileItemClickListener listener;

    public PersonGridHolder(Activity activity, ViewGroup parent, OnFileItemClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agora_person_grid, parent, false));
        this.activity = activity;
        this.listener = listener;
    }

    private void bindClicks() {
        avatarView.setOnClickListener(this);
        stateIcon.setOnClickListener(this);
    }

    /**
     * Muted members show an icon over the avatar and hide the ring while keeping its space. The
     * hand-up icon needs both a raised hand and hostMode true; otherwise the mute icon shows.
     * Unmuted members show the ring and drop the icon.
     */
    private void updateState() {
        if (personItem.isMuted()) {
            if (personItem.isHandUp() && (boolean) listener.getParameter("hostMode")) {
                stateIcon.setImageResource(R.drawable.agora_handup_small);
                stateIcon.setVisibility(View.VISIBLE);
                volumeProgress.setVisibility(View.INVISIBLE);
            } else {
                stateIcon.setImageResource(R.drawable.agora_mute_small);
                stateIcon.setVisibility(View.VISIBLE);
                volumeProgress.setVisibility(View.INVISIBLE);
            }
        } else {
            stateIcon.setVisibility(View.GONE);
            volumeProgress.setVisibility(View.VISIBLE);
        }
    }

    private int getVolumeMin() {
        return personItem.getPreviousVolume();
    }

    private int getVolumeMax() {
        return personItem.getVolume();
    }

    @Override
    public void bindViews(View itemView) {
        avatarView = (ImageView) itemView.findViewById(R.id.person_grid_item_avatar);
        stateIcon = (ImageView) itemView.findViewById(R.id.person_grid_item_avatar_foreground);
        volumeProgress = (CircleProgressView) itemView.findViewById(R.id.person_grid_item_avatar_volume_bg);
        nameView = (TextView) itemView.findViewById(R.id.person_grid_item_name);

        // A new badge is attached to the avatar here, and bindViews runs once per holder from the
        // base constructor.
        badgeView = new BadgeView(itemView.getContext(), avatarView);

        itemView.setTag(this);
        // Clicks are wired during the base constructor, before listener is assigned. onClick reads
        // the field at click time, so it sees the later assignment.
        bindClicks();
    }

    @Override
    public void bindData(List<BaseItem> list, int pos) {
        // The badge is hidden first so a recycled cell does not keep a badge from its earlier
        // member, and bindPerson below may set it again.
        CommonMemberHolder.hideBadge(badgeView);
        BaseItem item = list.get(pos);
        mPos = pos;
        if (item instanceof AudioMemberItem) {
            personItem = (AudioMemberItem) item;

            MeetingMember member = personItem.getMember();
            if (member != null) {
                // The current user's own cell shows the localized word for me instead of the name.
                if (!CurrentUser.get().isCurrentMe(member.account)) {
                    nameView.setText(member.personDetail.name);
                } else {
                    nameView.setText(R.string.me);
                }
                // A case-insensitive match of the account against the creator parameter picks the
                // organizer colour and the initiator icon; other members get fc1 and no drawables.
                if (((String) listener.getParameter("creator")).equalsIgnoreCase(member.account)) {
                    nameView.setTextColor(activity.getResources().getColor(R.color.voicemeeting_organizer));
                    ActivityUtils.setLeftDrawable(nameView, R.drawable.app_pic_initiator_tip);
                } else {
                    nameView.setTextColor(activity.getResources().getColor(R.color.fc1));
                    ActivityUtils.clearDrawables(nameView);
                }

                // The avatar carries the account as its tag, which the listener can read from the
                // clicked view.
                avatarView.setTag(member.account);
                CommonMemberHolder.bindPerson(badgeView, member.personDetail);
                String photoUrl = ImageLoader.appendSpec(member.personDetail.photoUrl, 180);
                ImageLoader.loadDefaultImage(MelvenixApplication.getContext(), photoUrl, avatarView);

                updateState();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, mPos);
        }
    }

    public void setProgress(float progress) {
        // The range runs from the previous volume to the current one, with progress passed through
        // unchanged.
        volumeProgress.setProgress(new CircleProgressView.Progress(getVolumeMin(), getVolumeMax(), progress));
    }
}
