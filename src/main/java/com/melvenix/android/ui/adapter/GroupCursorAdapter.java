/*
 * Binds chat groups from a cursor into group list rows. newView only inflates; bindView creates or
 * reuses a holder in the tag, builds a ChatGroup from the cursor's current row, resets the row and
 * fills in name, type tag, avatar, time, top icon and divider. For groupType 1 the avatar and
 * badge come from a Person cached by GroupInfoLoader, and the group id is queued there when none
 * is cached. getItem moves the same cursor that binding reads.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.im.group.GroupInfoLoader;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.GroupListItemView;

public class GroupCursorAdapter extends CursorAdapter {

    public GroupCursorAdapter(Context mContext, Cursor mCursor) {
        super(mContext, mCursor);
    }

    private class GroupViewHolder {
        private CommonListItem listItem;
        private GroupListItemView groupHolder;

        public GroupViewHolder(View view) {
            listItem = (CommonListItem) view.findViewById(R.id.group_item);
            groupHolder = listItem.getGroupHolder();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Holders are not made here; bindView creates one the first time it sees an untagged row.
        return LayoutInflater.from(context).inflate(R.layout.choose_group_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GroupViewHolder holder = null;
        if (view.getTag() == null) {
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        if (holder != null && holder.groupHolder != null) {
            ChatGroup group = ChatGroup.fromCursor(cursor);

            // Badge and row state are cleared before binding so values from the recycled row's
            // previous group do not remain.
            holder.groupHolder.hideBadge(holder.groupHolder.badgeView);
            holder.groupHolder.reset();

            holder.groupHolder.setGroupName(group.groupName);
            holder.groupHolder.badgeView.hide();
            // An empty class still sets the tag with "" so the type tag is rebound rather than
            // left over from another group.
            if (!group.isGroupClassEmpty()) {
                holder.groupHolder.setGroupTypeTag(group.groupClass, group.isExtGroup());
            } else {
                holder.groupHolder.setGroupTypeTag("", group.isExtGroup());
            }

            // On a cache miss the id is queued and the default avatar shown with an empty status;
            // on a hit the badge, the avatar from the person's name and the person's work status
            // are used.
            if (group.groupType == 1) {

                Person p = GroupInfoLoader.getInstance().getGroup(group.groupId);

                if (p == null) {
                    GroupInfoLoader.getInstance().add(group.groupId);
                    loadGroupIcon(group, holder, "");
                } else {
                    // The badge size is the dimen_42 resource converted to pixels for this screen.
                    int length = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_42);
                    holder.groupHolder.updateBadge(holder.groupHolder.badgeView, p, length);
                    String name = p.name;
                    holder.groupHolder.loadAvatar(name);
                    loadGroupIcon(group, holder, p.workStatus);
                }
            } else {
                loadGroupIcon(group, holder, "");
            }

            // The time text is formatted by CommonMemberHolder from the group's last message.
            holder.groupHolder.setTime(CommonMemberHolder.formatLastMsgTime(group));
            // The top icon shows only for top groups that are not invent groups; it is set both
            // ways because rows are recycled.
            if (group.isTop() && !group.isInventGroup()) {
                holder.groupHolder.showTopIcon();
            } else {
                holder.groupHolder.hideTopIcon();
            }

            holder.groupHolder.hideLeftIcon();

            holder.groupHolder.setMsgLayoutVisibility(View.VISIBLE);
            holder.groupHolder.setTimeVisibility(View.VISIBLE);
            holder.groupHolder.setUnreadVisibility(View.GONE);

            holder.groupHolder.bindGroupState(group);

            //最后一项隐藏分隔线
            if (cursor.getPosition() != -1 && cursor.getPosition() == cursor.getCount() - 1) {
                // Only the last cursor row hides its divider. The -1 check matters for an empty
                // cursor: count 0 gives count - 1 = -1, which would otherwise match an
                // unpositioned cursor.
                holder.groupHolder.setDividerVisibility(View.GONE);
            } else {
                holder.groupHolder.setDividerVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * groupType 1 gets the default avatar with the given status; any other type gets the common
     * group image.
     */
    private void loadGroupIcon(ChatGroup g, GroupViewHolder holder, String status) {
        if (g.groupType == 1) {
            holder.groupHolder.setDefaultAvatar(g, status);
        } else {
            holder.groupHolder.setAvatar(g, R.drawable.common_img_group, status);
        }
    }

    /**
     * Moves the adapter's shared cursor to the position before reading, so a later read of that
     * cursor sees this row. Returns null for a negative position or a null cursor.
     */
    @Override
    public Object getItem(int position) {
        ChatGroup group = null;
        if (position >= 0 && mCursor != null) {
            mCursor.moveToPosition(position);
            group = ChatGroup.fromCursor(mCursor);
        }
        return group;
    }
}
