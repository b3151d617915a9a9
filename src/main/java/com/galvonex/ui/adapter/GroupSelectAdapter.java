/*
 * Lists chat groups in a ListView for picking, optionally with a check box per row. Each group is
 * drawn through a CommonListItemView found inside the row. In multi-select mode the checked state
 * comes from whether selectedPersons contains a Person built from that group by toPerson.
 * setGroups swaps the list without notifying, so the caller must refresh.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hqy.yzj.R;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.CommonListItemView;

import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Person> selectedPersons;
    private List<ChatGroup> groups;

    private boolean multiSelect = false;

    public GroupSelectAdapter(final Context mContext, final List<Person> selectedPersons, final List<ChatGroup> groups, final boolean multiSelect) {
        this.mContext = mContext;
        this.selectedPersons = selectedPersons;
        this.groups = groups;
        this.multiSelect = multiSelect;

    }

    /**
     * Maps a group onto a Person so groups and people can share one selection list: group id, name
     * and header URL become id, name and photoUrl, and isFake is set.
     */
    public static Person toPerson(ChatGroup group){
        Person person = new Person();
        person.id = group.groupId;
        person.name = group.groupName;
        person.photoUrl = group.headerUrl;
        person.isFake = true;
        return person;
    }

    public void setGroups(final List<ChatGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups != null ? groups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupSelectViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_select_list_item, parent, false);
            holder = new GroupSelectViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupSelectViewHolder) convertView.getTag();
        }

        // The person is built only to test selection, so whether a group counts as selected
        // depends on Person's equality inside contains.
        Person person = toPerson(groups.get(position));

        ChatGroup chatGroup = groups.get(position);
        holder.commonItemHolder.setFirstLineTextSafe(chatGroup.groupName);
        holder.commonItemHolder.bindContact(chatGroup, R.drawable.common_img_people);
        holder.commonItemHolder.bindGroupState(chatGroup);
        // First-line drawables are cleared on every bind before the group class is applied, so a
        // recycled row starts without them.
        holder.commonItemHolder.clearFirstLineDrawables();
        // An empty group class is passed as "" so the view still receives the external-group flag.
        if (!chatGroup.isGroupClassEmpty()) {
            holder.commonItemHolder.setGroupClass(chatGroup.groupClass,
                    chatGroup.isExtGroup());
        } else {
            holder.commonItemHolder.setGroupClass("", chatGroup.isExtGroup());
        }
        // The top icon shows for top groups unless isInventGroup reports true.
        if (chatGroup.isTop() && !chatGroup.isInventGroup()) {
            holder.commonItemHolder.setTopIconVisibility(View.VISIBLE);
        }else {
            holder.commonItemHolder.setTopIconVisibility(View.GONE);
        }
        if (multiSelect) {
            holder.commonItemHolder.setLeftCheckVisibility(View.VISIBLE);
            if (selectedPersons != null && selectedPersons.contains(person)) {
                holder.commonItemHolder.setLeftCheckImageRes(R.drawable.common_select_check);
            } else {
                holder.commonItemHolder.setLeftCheckImageRes(R.drawable.common_select_uncheck);
            }
        } else {
            holder.commonItemHolder.setLeftCheckVisibility(View.GONE);
        }

        // The first row hides its divider.
        if(position == 0){
            holder.dividerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class GroupSelectViewHolder{

        private CommonListItemView commonItemHolder;
        private View dividerView;

        public GroupSelectViewHolder(View itemView) {
            commonItemHolder = ((CommonListItem)itemView.findViewById(R.id.common_list_item)).getContactInfoHolder();
            dividerView = itemView.findViewById(R.id.common_item_withavatar_diverline);
        }
    }
}
