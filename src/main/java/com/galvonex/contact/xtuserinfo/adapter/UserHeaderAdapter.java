/*
 * Binds the header card of a person detail screen from PersonCardData. The card holds the avatar
 * with its badge, the name, gender, job title, follow icon and an optional work status.
 * onCreateViewHolder inflates the header and at once passes the view to
 * HeaderListener.onHeaderCreated, so setListener must run before the list creates this row.
 * Tapping the follow icon reports the current contact level to the listener. Tapping the large
 * portrait opens a one-picture preview. No constructor takes a context: it comes from setContext,
 * and it must be an Activity because it is cast to start screens.
 */
package com.galvonex.contact.xtuserinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.prefs.TeamSettings;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.EmojiHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.contact.status.model.WorkStatus;
import com.galvonex.contact.xtuserinfo.model.PersonCardData;
import com.galvonex.utils.LeaderListUtils;

import java.util.ArrayList;

public class UserHeaderAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {
    /**
     * Stays null until setContext is called. loadAvatar and openImagePreview both use it.
     */
    private Context context;
    private HeaderListener listener;
    /**
     * Created on the first bind that has a person, anchored to that holder's portraitIcon, and
     * reused by every later bind.
     */
    public BadgeView badgeView;

    public interface HeaderListener {
        void onFollowClicked(int followState);

        void onHeaderCreated(View view);
    }


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        PersonCardData headerItem = (PersonCardData) item;
        bindHeader(viewHolder, headerItem);
    }

    protected void bindHeader(@NonNull HeaderViewHolder viewHolder, @NonNull final PersonCardData personCardData) {
        // External persons show the extra-friend tip and never the follow icon. For anyone else,
        // setFollowState can still hide the follow icon again when the level is 0.
        if (personCardData.isExtPerson()) {
            viewHolder.extraFriendTip.setVisibility(View.VISIBLE);
            viewHolder.friendshipIcon.setVisibility(View.GONE);
        } else {
            viewHolder.friendshipIcon.setVisibility(View.VISIBLE);
            viewHolder.extraFriendTip.setVisibility(View.GONE);
            setFollowState(viewHolder, personCardData.getContactLevel());
        }

        // The avatar uses getPhotoUrl(), while the preview tap further down uses the person
        // detail's photoUrl.
        loadAvatar(personCardData.getPersonDetail(), personCardData.getPhotoUrl(), personCardData.getWorkStatus(), viewHolder);

        // A blank name leaves the name view's current text unchanged.
        if (!StringUtils2.isNullOrBlank(personCardData.getName())) {
            viewHolder.nameView.setText(personCardData.getName());
        }
        setGenderIcon(personCardData.getGender(), viewHolder);

        viewHolder.friendshipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the contact level as it was at bind time. The listener decides what a tap
                // changes.
                listener.onFollowClicked(personCardData.getContactLevel());
            }
        });
        viewHolder.portraitBgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Person person = personCardData.getPersonDetail();
                if (person == null || StringUtils2.isNullOrBlank(person.photoUrl)) {
                    openImagePreview("drawable://" + String.valueOf(R.drawable.common_img_people));
                } else {
                    openImagePreview(BitmapUtils.toOriginalUrl(person.photoUrl));
                }
            }
        });
        if (personCardData.getPersonDetail() != null && !StringUtils2.isNullOrBlank(personCardData.getPersonDetail().jobTitle)) {
            viewHolder.jobTitleView.setVisibility(View.VISIBLE);
            viewHolder.jobTitleView.setText(personCardData.getPersonDetail().jobTitle);
        } else {
            viewHolder.jobTitleView.setVisibility(View.GONE);
        }

        // 显示用户工作状态
        viewHolder.statusLayout.setVisibility(View.GONE);
        if (TeamSettings.isNewStatusSetting() && personCardData.getPersonDetail() != null
                && !TextUtils.isEmpty(personCardData.getPersonDetail().workStatusJson)) {
            WorkStatus workStatus = new WorkStatus(personCardData.getPersonDetail().workStatusJson);
            if (workStatus == null || TextUtils.isEmpty(workStatus.getStatus())) {
            } else {
                viewHolder.statusLayout.setVisibility(View.VISIBLE);
                viewHolder.statusTextView.setText(workStatus.getStatus());
                viewHolder.statusIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(workStatus.getEmoji())) {
                    Integer res = EmojiHelper.compactEmojiResMap.get(workStatus.getEmoji());
                    if (res != null && res.intValue() >= 0) {
                        viewHolder.statusIcon.setVisibility(View.VISIBLE);
                        viewHolder.statusIcon.setBackgroundResource(res.intValue());
                    } else {
                        viewHolder.statusLayout.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.statusLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 0 hides the icon, 1 shows the male icon and 2 shows the female icon. Any other value leaves
     * the icon exactly as it was.
     */
    private void setGenderIcon(int gender, @NonNull HeaderViewHolder viewHolder) {
        switch (gender) {
            case 0:
                viewHolder.genderIcon.setVisibility(View.GONE);
                viewHolder.genderIcon.setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 1:
                viewHolder.genderIcon.setVisibility(View.VISIBLE);
                viewHolder.genderIcon.setBackgroundResource(R.drawable.profile_tip_male);
                break;
            case 2:
                viewHolder.genderIcon.setVisibility(View.VISIBLE);
                viewHolder.genderIcon.setBackgroundResource(R.drawable.profile_tip_female);
                break;
            default:
                break;
        }
    }

    /**
     * The badge is updated only when a person is given. Both portrait views load the same avatar
     * URL with the same placeholder and work status. Any exception is caught and printed, so the
     * rest of bindHeader still runs.
     */
    private void loadAvatar(Person person, String originUrl, String workStatus, HeaderViewHolder viewHolder) {
        try {
            if (person != null) {
                if (badgeView == null) {
                    badgeView = new BadgeView(context, viewHolder.portraitIcon);
                }
                LeaderListUtils.updateBadge(badgeView, person);
            }

            String url = BitmapUtils.toAvatarUrl(originUrl);
            ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), url, viewHolder.portraitIcon, R.drawable.common_img_people,
                    false, workStatus, 12, 20, 35);
            ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), url, viewHolder.portraitBgIcon, R.drawable.common_img_people,
                    false, workStatus, 12, 20, 35);
            viewHolder.portraitBgIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 hides the follow icon, 1 shows the normal image and 2 shows the pressed image. Any other
     * value leaves the icon as setHeader left it, visible.
     */
    private void setFollowState(@NonNull HeaderViewHolder viewHolder, int followState) {
        switch (followState) {
            case 0:
                viewHolder.friendshipIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.friendshipIcon.setVisibility(View.VISIBLE);
                viewHolder.friendshipIcon.setBackgroundResource(R.drawable.profile_tip_follow_normal);
                break;
            case 2:
                viewHolder.friendshipIcon.setVisibility(View.VISIBLE);
                viewHolder.friendshipIcon.setBackgroundResource(R.drawable.profile_tip_follow_press);
                break;
            default:
                break;
        }
    }

    public void setListener(HeaderListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHeaderViewHolder(inflater, parent);
    }

    @NonNull
    protected HeaderViewHolder createHeaderViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The listener receives the inflated view before the holder exists, so it must already be
        // set when the list first lays out this row.
        View itemView = inflater.inflate(R.layout.xt_user_info_header, parent, false);
        listener.onHeaderCreated(itemView);
        return new HeaderViewHolder(itemView);
    }


    /**
     * Caches every header view once per inflated row. sexBgLayout is looked up but never read in
     * bindHeader.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout sexBgLayout;
        ImageView extraFriendTip;
        ImageView friendshipIcon;
        ImageView portraitIcon;
        ImageView portraitBgIcon;
        TextView nameView;
        ImageView genderIcon;
        TextView jobTitleView;
        LinearLayout statusLayout;
        ImageView statusIcon;
        TextView statusTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            sexBgLayout = (RelativeLayout) itemView.findViewById(R.id.user_layout_sexbg);
            extraFriendTip = (ImageView) itemView.findViewById(R.id.iv_extra_friend_tip);
            friendshipIcon = (ImageView) itemView.findViewById(R.id.iv_buluo_friendship);
            portraitIcon = (ImageView) itemView.findViewById(R.id.user_portrait_icon);
            portraitBgIcon = (ImageView) itemView.findViewById(R.id.user_portrait_icon_bg);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.user_gender);
            jobTitleView = (TextView) itemView.findViewById(R.id.tv_user_jobtitle);
            statusLayout = (LinearLayout) itemView.findViewById(R.id.contact_status_userinfo_ll_root);
            statusIcon = (ImageView) itemView.findViewById(R.id.contact_status_userinfo_iv_icon);
            statusTextView = (TextView) itemView.findViewById(R.id.contact_status_userinfo_tv_content);

        }
    }
    /**
     * Must be called before binding, because loadAvatar creates the badge with this context and
     * openImagePreview casts it to Activity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Wraps the URL in a one-item list shown at position 0 with content type image/jpg. The extra
     * buttons and index are turned off, the screen is flagged as opened from user info, and it
     * starts with the head_in animation.
     */
    private void openImagePreview(String url) {
        ru.truba.touchgallery.model.PicInfo picInfo = new ru.truba.touchgallery.model.PicInfo();
        picInfo.original_pic = url;
        picInfo.contentType = "image/jpg";
        ArrayList<ru.truba.touchgallery.model.PicInfo> list = new ArrayList<>(1);
        list.add(picInfo);
        Intent intent = new Intent(this.context, MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", list);
        intent.putExtra("extra_buttons", false);
        intent.putExtra("extra_index", false);
        intent.putExtra("intent_is_from_userinfo", true);
        ((Activity) this.context).startActivity(intent);
        ((Activity) this.context).overridePendingTransition(R.anim.head_in, -1);
    }
}
