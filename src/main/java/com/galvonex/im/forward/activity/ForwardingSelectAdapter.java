/*
 * Turns cursor rows of recent chat groups into list rows for the forwarding picker. bindView
 * creates a ViewHolder the first time each inflated view is bound, stores it as the view's tag and
 * fills it from ChatGroup.fromCursor. For groups of type 1 it asks GroupInfoLoader for a Person.
 * If none is cached yet, the group id is queued and the plain avatar is shown, so the badge and
 * status only appear on a later bind. getItem moves the adapter's cursor to a position and builds
 * a ChatGroup, which the fragment's click handler uses as the chosen target.
 */
package com.galvonex.im.forward.activity;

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
import com.galvonex.ui.common.CommonListItemView;

public class ForwardingSelectAdapter extends CursorAdapter {

    /**
     * Caches a row's child views so that findViewById runs once per inflated row instead of on
     * every bind.
     */
    private class ViewHolder {
        public ViewHolder(View v) {
            itemView = (CommonListItem) v.findViewById(R.id.group_item);
            contactInfoHolder = itemView.getContactInfoHolder();
            dividerLine = v.findViewById(R.id.common_item_withavatar_diverline);

        }

        private CommonListItem itemView;
        private CommonListItemView contactInfoHolder;

        private View dividerLine;
    }

    public ForwardingSelectAdapter(Activity context) {
        // Starts with no cursor and with auto-requery off. The fragment supplies the cursor later
        // through changeCursor when its loader finishes.
        super(context, null, false);
        mAct = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        ViewHolder holder = null;

        // newView never sets a tag, so the first bind of each freshly inflated row builds the
        // holder here.
        if (v.getTag() == null) {
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        if (holder == null || holder.contactInfoHolder == null) {
            return;
        }
        ChatGroup group = ChatGroup.fromCursor(c);
        holder.contactInfoHolder.setSecondLayoutVisibility(View.GONE);
        holder.contactInfoHolder.setFirstLineTextSafe(group.groupName);
        // An empty class is still set, as an empty string, so that a recycled row does not keep
        // the previous group's class label.
        if (!group.isGroupClassEmpty()) {
            holder.contactInfoHolder.setGroupClass(group.groupClass, group.isExtGroup());
        } else {
            holder.contactInfoHolder.setGroupClass("", group.isExtGroup());
        }
        if (group != null && group.groupType == 1) {
            Person person = GroupInfoLoader.getInstance().getGroup(group.groupId);
            if (person == null) {//这里代表还没有拿到数据
                // The queued id makes the loader fetch the person. Until the row is bound again it
                // shows the avatar with an empty status.
                GroupInfoLoader.getInstance().add(group.groupId);
                bindAvatar(group, holder, "");
            } else {
                // The badge size comes from dimen_42 in pixels, cut down to an int.
                holder.contactInfoHolder.updateBadge(holder.contactInfoHolder.badgeView, person, (int) (mContext.getResources()
                        .getDimension(R.dimen.dimen_42)));
                holder.contactInfoHolder.loadCircleAvatar(person.name);
                bindAvatar(group, holder, person.workStatus);
            }

        } else {
            bindAvatar(group, holder, "");
        }

        // Only the last row of the cursor hides its divider. For example, with 5 rows, positions 0
        // to 3 show the line and position 4 does not.
        if (c.getPosition() == -1 || c.getPosition() != c.getCount() - 1) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
        }


    }

    private void bindAvatar(ChatGroup group, ViewHolder holder,
            String officalStatus) {
        // officalStatus is the person's workStatus for a resolved type-1 group and an empty string
        // in every other case.
        holder.contactInfoHolder.loadAvatarWithName(group.headerUrl, officalStatus);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or while no cursor is set. Otherwise it moves
        // mCursor itself, the same cursor the list binds from, and reads that row.
        if (position < 0 || mCursor == null) {
            return null;
        }
        mCursor.moveToPosition(position);
        return ChatGroup.fromCursor(mCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates with a null parent, so the layout params on the root of forward_item are not
        // resolved against the list.
        return mInflater.inflate(R.layout.forward_item, null);
    }

    private Activity mAct;
    private LayoutInflater mInflater;

}
