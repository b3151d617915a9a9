package com.melvenix.android.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.ui.view2.BadgeView;
import com.melvenix.android.util.ActivityUtils;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.CurrentUser;
import com.dornemex.eas.eclite.model.Person;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.DateFormatUtils;
import com.galvonex.utils.Logger;

@SuppressWarnings("deprecation")
public class CommonMemberHolder {
    private boolean isSelectedFlag = false;
    private boolean isCheckedFlag = false;
    public LinearLayout rootLayout;

    public CommonMemberHolder(View v) {
        if (v.getId() == R.id.common_item_withavatar) { // 人员
            this.avatarView = (ImageView) v.findViewById(R.id.common_item_withavatar_iv_photo1);
            this.rootLayout = (LinearLayout) v.findViewById(R.id.common_item_withavatar);
            this.nameLayout = (LinearLayout) v.findViewById(R.id.common_item_withavatar_ll_name);
            this.bottomDivider = (LinearLayout) v.findViewById(R.id.item_loadmore_divider);
            this.nameView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_name);
            this.allPersonsView = (TextView) v.findViewById(R.id.tv_dept_all_persons);
            this.unreadView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_unread);
            this.departmentView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_department);
            this.leftIconView = (ImageView) v.findViewById(R.id.common_item_withavatar_leftIcon);
            this.leftTipsView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_left_tips);
            this.timeView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_time);
            this.searchDeptView = (TextView) v.findViewById(R.id.common_item_withavatar_tv_search_dept);
            this.rightIconView = (ImageView) v.findViewById(R.id.common_item_withavatar_iv_righticon);
            this.topIconView = (ImageView) v.findViewById(R.id.common_item_withavatar_iv_top);
            // The top icon is made INVISIBLE, not GONE, so it keeps its space in the layout.
            hideTopIcon();

            this.infoLayout = v.findViewById(R.id.common_item_withavatar_ll_info);
            this.photoLayout = v.findViewById(R.id.common_item_withavatar_fl_photo);
            // The badge is drawn over the avatar image.
            this.badgeView = new BadgeView(avatarView.getContext(),
                    avatarView);
            this.contentLayout = v.findViewById(R.id.common_item_withavatar_ll_content);
            this.dividerLine = v.findViewById(R.id.common_item_withavatar_diverline);
            hideRightIcon();

            this.editView = v.findViewById(R.id.view_org_edit);

            this.normalView = v.findViewById(R.id.view_org_normal);
            this.editAddView = (TextView) v.findViewById(R.id.tv_edit_add);
            this.editNameView = (TextView) v.findViewById(R.id.tv_edit_name);

            this.bottomIconView = (ImageView) v.findViewById(R.id.relation__bottom_icon);
            dividerTextView = (TextView)v.findViewById(R.id.tv_divider_line);
            subDeptTextView = (TextView)v.findViewById(R.id.tv_show_sondept_text);
            showMoreView = (TextView)v.findViewById(R.id.tv_dept_show_more);
            sortIconView = (ImageView)v.findViewById(R.id.iv_navorg_listview_sort);
        } else {
            // For any other root, every field stays null, and from() then throws when it reaches
            // unreadView.
            Logger.debug("AllCommonMemberHolder", "AllCommonMemberHolder 是不对的");
        }
    }

    public static void hideBadge(BadgeView badge) {
        if (badge != null) {
            badge.hide();
        }
    }

    /**
     * A null badge or a null person leaves the badge as it is. Leaving outranks unactivated, and
     * both need a non-blank name.
     */
    public static void bindPerson(BadgeView badgeView, Person p) {
        if (badgeView == null) {
            return;
        }
        if (p == null) {
            return;
        }

        // 当前用户不显示标记
        if (p.id != null && p.id.equals(CurrentUser.get().id)) {
            badgeView.hide();
            return;
        }

        // 重新设置badge信息
        badgeView.hide();

        if (p != null
                && p.status == 0 && p.isExtPerson()) {
            // This writes into the caller's Person object before the checks below.
            p.status = 1;
        }

        if (!p.isAcitived() && !StringUtils2.isNullOrBlank(p.name)) {
            // 离职用户
            showLeaveBadge(badgeView, true);
        } else if (!p.hasOpened()
                && !StringUtils2.isNullOrBlank(p.name)) {
            // 未激活
            showUnactivatedBadge(badgeView, false);
        } else {
            badgeView.hide();
        }
    }

    /**
     * Passing true hides the badge; bindPerson passes false to show the unactivated tip at the
     * avatar size.
     */
    public static void showUnactivatedBadge(BadgeView badge, boolean isEnabled) {
        if (badge != null) {
            if (isEnabled) {
                badge.hide();
            } else {
                badge.setText(R.string.user_status_unactived);
                badge.showAvatarTip((int) badge.getContext().getResources()
                        .getDimension(R.dimen.common_member_info_avatar_size),
                        (int) badge.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_size));
            }
        }
    }

    /**
     * Passing true shows the leave tip at the avatar size; false hides it.
     */
    public static void showLeaveBadge(BadgeView badge, boolean isVisible) {
        if (badge != null) {
            if (isVisible) {
                badge.setText(R.string.user_is_leave);
                badge.showAvatarTip((int) badge.getContext().getResources()
                        .getDimension(R.dimen.common_member_info_avatar_size),
                        (int) badge.getContext().getResources()
                                .getDimension(R.dimen.common_member_info_avatar_size));
            } else {
                badge.hide();
            }
        }
    }

    public ImageView avatarView;
    public LinearLayout nameLayout;
    public LinearLayout bottomDivider;
    public TextView nameView;
    public TextView allPersonsView;
    public View infoLayout;
    public View photoLayout;

    public TextView unreadView;
    public TextView departmentView;

    public ImageView leftIconView;

    public TextView timeView;
    public TextView searchDeptView;

    public TextView leftTipsView;
    public ImageView rightIconView;
    public ImageView topIconView;
    public View contentLayout;
    public View dividerLine;
    public BadgeView badgeView;
    public View editView;
    public View normalView;
    public TextView editAddView;
    public TextView editNameView;
    public ImageView bottomIconView;
    public TextView dividerTextView;
    public TextView subDeptTextView;
    public TextView showMoreView;
    public ImageView sortIconView;

    /**
     * Reuses the holder stored in the view's tag, so the tag must be absent or hold a holder. Left
     * icon, tips, badge, unread count and name drawables are cleared on every call so recycled
     * rows carry nothing over.
     */
    public static CommonMemberHolder from(View itemView) {
        CommonMemberHolder holder = (CommonMemberHolder) itemView.getTag();

        if (holder == null) {
            holder = new CommonMemberHolder(itemView);
            itemView.setTag(holder);
        }
        holder.hideLeftIcon();
        holder.hideLeftTips();
        holder.hideBadge(holder.badgeView);
        holder.bindUnread(null);
        ActivityUtils.clearDrawables(holder.nameView);
        return (CommonMemberHolder) itemView.getTag();
    }

    public void hideLeftTips() {
        if (leftTipsView != null) {
            leftTipsView.setVisibility(View.GONE);
        }
    }

    public void hideLeftIcon() {
        if (leftIconView != null) {
            leftIconView.setVisibility(View.GONE);
        }
    }

    public void showRightIcon() {
        this.rightIconView.setVisibility(View.VISIBLE);
    }

    public void hideRightIcon() {
        this.rightIconView.setVisibility(View.GONE);
    }

    public void hideTopIcon() {
        this.topIconView.setVisibility(View.INVISIBLE);
    }

    public void setChecked(boolean isChecked) {
    }

    /**
     * A null group hides the unread count.
     */
    public void bindUnread(ChatGroup group) {
        if (group == null) {
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            setUnreadCount(group.unreadCount, group.isEnablePush());
        }
    }

    /**
     * A count of 0 or less hides the view. A count of 1–99 shows the number on a big dot, e.g. 42
     * shows "42". Above 99 only a small dot shows, with no text, e.g. for 150. Disabled push uses
     * the grey variants.
     */
    public void setUnreadCount(int count, boolean isEnablePush) {
        if (count <= 0) {
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(count > 99 ? "99+" : "" + count);
            if (count > 99) {
                Drawable drawable = unreadView.getContext().getResources()
                        .getDrawable(isEnablePush ? R.drawable.common_tip_dot_small
                                : R.drawable.common_tip_dot_small_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                unreadView.setCompoundDrawables(null, null, drawable, null);
                // Clears the big-dot background left by an earlier bind.
                unreadView.setBackgroundResource(0);
                unreadView.setText("");
            } else {
                // Clears the small-dot drawable left by an earlier count above 99.
                unreadView.setCompoundDrawables(null, null, null, null);
                unreadView.setBackgroundResource(isEnablePush ? R.drawable.common_tip_dot_big
                        : R.drawable.common_tip_dot_big_grey);
                unreadView.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Group types 100 and 101 always use lastMsgSendTime. Other groups prefer the last message's
     * send time, then lastMsgSendTime, and otherwise return "". A null group throws.
     */
    public static String formatLastMsgTime(ChatGroup group) {
        if (group.groupType == 100 || group.groupType == 101) {
            return DateFormatUtils.formatRelativeTime(group.lastMsgSendTime);
        }
        if (group.lastMsg != null) {
            return DateFormatUtils.formatRelativeTime(group.lastMsg.sendTime);
        } else if (!StringUtils2.isEmpty(group.lastMsgSendTime)) {
            return DateFormatUtils.formatRelativeTime(group.lastMsgSendTime);
        } else {
            return "";
        }
    }

}
