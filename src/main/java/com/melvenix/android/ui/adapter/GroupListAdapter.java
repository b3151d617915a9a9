/*
 * Binds chat groups from a Cursor, turning each row into a ChatGroup through ChatGroup.fromCursor.
 * The adapter starts with no cursor, so rows appear only once CursorAdapter is given one. newView
 * only inflates, and bindView creates the holder on first bind and stores it as the tag. For
 * groups of type 1, bindView looks up a Person in GroupInfoLoader and queues the group id when
 * none is cached yet. showActions and compactMode control which parts of the row are visible.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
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

public class GroupListAdapter extends CursorAdapter {
	
	/**
	 * Created once in the constructor from the Activity and reused by newView.
	 */
	private LayoutInflater mInflater = null;

	private Activity mAct;

	private boolean showActions = true;

	private boolean compactMode = false;

	private class GroupViewHolder {

		private CommonListItem itemView;
		private GroupListItemView groupHolder;

		public GroupViewHolder(View convertView) {
			itemView = (CommonListItem) convertView
					.findViewById(R.id.group_item);
			groupHolder = itemView.getGroupHolder();
		}
	}

	public GroupListAdapter(Activity act) {
		// Passes a null cursor and false for the CursorAdapter flag argument.
		super(act, null, false);
		mAct = act;
		mInflater = LayoutInflater.from(mAct);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.v8_group_item, parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		GroupViewHolder holder = null;
		// A newly inflated view has no tag, so its holder is built on first bind and reused
		// afterwards.
		if (view.getTag() == null) {
			holder = new GroupViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		if (holder != null && holder.groupHolder != null) {
			final ChatGroup cg = ChatGroup.fromCursor(cursor);
			// The badge is hidden and the holder reset before binding, so nothing from the
			// previously bound group remains.
			holder.groupHolder.hideBadge(holder.groupHolder.badgeView);
			holder.groupHolder.reset();
			holder.groupHolder.bindUnreadCount(cg);
			holder.groupHolder.setGroupName(cg.groupName);
			holder.groupHolder.badgeView.hide();
			// An empty group class is passed as an empty string while still reporting whether the
			// group is external.
			if (!cg.isGroupClassEmpty()) {
				holder.groupHolder.setGroupTypeTag(cg.groupClass, cg.isExtGroup());
			} else {
				holder.groupHolder.setGroupTypeTag("", cg.isExtGroup());
			}

			// When the loader has no Person yet, the id is queued with add and a default avatar
			// with empty work status is used. Once cached, the person supplies the badge (sized by
			// dimen_42), the avatar name and the work status.
			if (cg.groupType == 1) {
				Person person = GroupInfoLoader.getInstance().getGroup(
						cg.groupId);
				if (person == null) {
					GroupInfoLoader.getInstance().add(cg.groupId);
					bindGroupAvatar(cg, holder, "");
				} else {
					holder.groupHolder.updateBadge(holder.groupHolder.badgeView, person, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_42));
					holder.groupHolder.loadAvatar(person.name);
					bindGroupAvatar(cg, holder, person.workStatus);
				}
			} else {
				bindGroupAvatar(cg, holder, "");
			}

			String last_msg_time = CommonMemberHolder.formatLastMsgTime(cg);
			holder.groupHolder.setTime(last_msg_time);
			// The top icon appears only for pinned groups that are not invent groups.
			if (cg.isTop() && !cg.isInventGroup()) {
				holder.groupHolder.showTopIcon();
			} else {
				holder.groupHolder.hideTopIcon();
			}
			holder.groupHolder.hideLeftIcon();
			if (showActions) {
				holder.groupHolder.setMsgLayoutVisibility(View.VISIBLE);
				holder.groupHolder.setTimeVisibility(View.VISIBLE);
				holder.groupHolder.setUnreadVisibility(View.VISIBLE);
			} else {
				holder.groupHolder.setMsgLayoutVisibility(View.GONE);
				holder.groupHolder.setTimeVisibility(View.GONE);
				holder.groupHolder.setUnreadVisibility(View.GONE);
			}
			// compactMode is checked after showActions, so when it is on it hides the message,
			// time, unread count and top icon whatever showActions says; only when it is off is
			// the message summary bound.
			if (compactMode) {
				holder.groupHolder.setMsgLayoutVisibility(View.GONE);
				holder.groupHolder.setTimeVisibility(View.GONE);
				holder.groupHolder.setUnreadVisibility(View.GONE);
				holder.groupHolder.hideTopIcon();

			} else {
				holder.groupHolder.bindMessageSummary(cg);
			}
			if (cursor.getPosition() != -1
					&& cursor.getPosition() == cursor.getCount() - 1) {
				holder.groupHolder.setDividerVisibility(View.GONE);
			} else {
				holder.groupHolder.setDividerVisibility(View.GONE);
			}
		}
	}

	/**
	 * Type 1 groups get the holder's default avatar with the given work status; all other groups
	 * get the common_img_group drawable.
	 */
	private void bindGroupAvatar(ChatGroup chatGroup,
			final GroupViewHolder holder, String workStatus) {
		if (chatGroup.groupType == 1) {
			holder.groupHolder.setDefaultAvatar(chatGroup, workStatus);
		} else {
			holder.groupHolder.setAvatar(chatGroup, R.drawable.common_img_group,
					workStatus);
		}

	}

	public void setShowActions(boolean showActions) {
		this.showActions = showActions;
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	/**
	 * Moves the adapter's shared cursor to the position before reading it, and returns null for a
	 * negative position or when no cursor is set.
	 */
	@Override
	public Object getItem(int position) {
		ChatGroup cg = null;
		if (position >= 0 && mCursor != null) {
			mCursor.moveToPosition(position);
			cg = ChatGroup.fromCursor(mCursor);
		}
		return cg;
	}
}
