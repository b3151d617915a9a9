package com.galvonex.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.ui.view2.BadgeView;
import com.dornemex.eas.eclite.model.ChatGroup;

/**
 * Holder of the chat-group row of CommonListItem: avatar, group name with its type tag, last
 * message summary, time, unread count and the top / do-not-disturb icons.
 */
public class GroupListItemView extends ListItemHolder {

    private ImageView avatar;
    private ImageView leftIcon;
    private ImageView topIcon;
    private TextView nameText;
    private TextView typeTag;
    private View msgLayout;
    private TextView msgText;
    private TextView timeText;
    private TextView unreadText;
    private boolean hasUnread;
    private View divider;

    public GroupListItemView(Context context, View view) {
        super(context);
        avatar = (ImageView) view.findViewById(R.id.group_item_avatar);
        leftIcon = (ImageView) view.findViewById(R.id.group_item_left_icon);
        topIcon = (ImageView) view.findViewById(R.id.group_item_top_icon);
        nameText = (TextView) view.findViewById(R.id.group_item_name);
        typeTag = (TextView) view.findViewById(R.id.group_item_type_tag);
        msgLayout = view.findViewById(R.id.group_item_msg_layout);
        msgText = (TextView) view.findViewById(R.id.group_item_msg);
        timeText = (TextView) view.findViewById(R.id.group_item_time);
        unreadText = (TextView) view.findViewById(R.id.group_item_unread);
        divider = view.findViewById(R.id.group_item_divider);
        // The badge is drawn over the avatar image.
        badgeView = new BadgeView(avatar.getContext(), avatar);
    }

    /**
     * Writes the last-message summary into textView: an @-mention count or a notice prefix
     * (announcement and the like, from notifyDesc) goes before the content.
     */
    public static void setMessageSummary(int draftCount, int notifyType, String notifyDesc, TextView textView,
                                         String content, int mentionCount) {
        String prefix = "";
        if (mentionCount > 0) {
            prefix = textView.getContext().getString(R.string.group_item_mention_prefix);
        } else if (notifyType != 0 && !TextUtils.isEmpty(notifyDesc)) {
            prefix = "[" + notifyDesc + "]";
        }
        textView.setText(prefix + (content == null ? "" : content));
    }

    @Override
    public void readAttributes(AttributeSet attributeSet) {
    }

    public void reset() {
        hideLeftIcon();
        hideTopIcon();
        typeTag.setVisibility(View.GONE);
        unreadText.setVisibility(View.GONE);
        msgText.setText("");
        timeText.setText("");
    }

    public void setAvatarResource(int resId) {
        avatar.setImageResource(resId);
    }

    public void loadAvatar(String url) {
        ImageLoader.loadImageWithPlaceholder(mContext, url, avatar, R.drawable.common_img_group);
    }

    public void setAvatar(ChatGroup group, int defaultRes, String status) {
        if (group == null || TextUtils.isEmpty(group.headerUrl)) {
            avatar.setImageResource(defaultRes);
        } else {
            ImageLoader.loadImageWithPlaceholder(mContext, group.headerUrl, avatar, defaultRes);
        }
    }

    public void setDefaultAvatar(ChatGroup group, String status) {
        setAvatar(group, R.drawable.common_img_group, status);
    }

    public void setGroupName(String name) {
        nameText.setText(name);
    }

    /**
     * Customer groups are tagged as such, department groups as department groups, and other
     * external groups as external.
     */
    public void setGroupTypeTag(String groupClass, boolean isExtGroup) {
        int textRes = 0;
        if (TextUtils.equals(groupClass, "customer")) {
            textRes = R.string.group_item_tag_customer;
        } else if (TextUtils.equals(groupClass, "dept")) {
            textRes = R.string.ext_588;
        } else if (isExtGroup) {
            textRes = R.string.ext_group;
        }
        if (textRes == 0) {
            typeTag.setVisibility(View.GONE);
        } else {
            typeTag.setText(textRes);
            typeTag.setVisibility(View.VISIBLE);
        }
    }

    public void bindGroupState(ChatGroup group) {
        if (group.isTop()) {
            showTopIcon();
        } else {
            hideTopIcon();
        }
        if (group.isEnablePush()) {
            hideLeftIcon();
        } else {
            leftIcon.setVisibility(View.VISIBLE);
        }
    }

    public void bindMessageSummary(ChatGroup group) {
        // a draft takes the last message's place, as CommonListItemView.bindLastMessage draws it
        if (!StringUtils2.isBlank(group.draftMsg)) {
            CommonListItemView.setHighlightedText(group.draftMsg, msgText);
            return;
        }
        setMessageSummary(0, group.notifyType, group.notifyDesc, msgText, group.lastMsgContent,
                group.mentionUnreadCount);
    }

    public void bindUnreadCount(ChatGroup group) {
        setUnreadBadge(group.unreadCount, null);
    }

    /**
     * A count of 0 or less hides the badge; text, when given, replaces the number.
     */
    public void setUnreadBadge(int count, String text) {
        hasUnread = count > 0;
        if (count <= 0) {
            unreadText.setVisibility(View.GONE);
        } else {
            unreadText.setText(text != null ? text : (count > 99 ? "99+" : String.valueOf(count)));
            unreadText.setVisibility(View.VISIBLE);
        }
    }

    public void setLastMsgText(String text) {
        msgText.setText(text);
    }

    public void setMsgLayoutVisibility(int visibility) {
        msgLayout.setVisibility(visibility);
    }

    public void setTime(String time) {
        timeText.setText(time);
    }

    public void setTimeVisibility(int visibility) {
        timeText.setVisibility(visibility);
    }

    /** Shows or hides the unread area; a count of 0 (setUnreadBadge) keeps it hidden. */
    public void setUnreadVisibility(int visibility) {
        unreadText.setVisibility(hasUnread ? visibility : View.GONE);
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    public void showTopIcon() {
        topIcon.setVisibility(View.VISIBLE);
    }

    public void hideTopIcon() {
        topIcon.setVisibility(View.GONE);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    public View getDividerLine() {
        return divider;
    }
}
