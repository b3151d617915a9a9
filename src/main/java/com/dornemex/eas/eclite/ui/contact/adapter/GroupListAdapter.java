/*
 * Backs a list view with rows of chat groups, each showing the group name and an avatar. getView
 * inflates a row once, keeps its two views in a ViewHolder stored as the row's tag, and on reuse
 * reads that holder back instead of looking the views up again. For each row it hands the group to
 * loadGroupAvatar, which picks a fallback drawable and an image address from the group's kind and
 * type, then passes both to ImageLoader.
 */
package com.dornemex.eas.eclite.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.BitmapUtils;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.ChatGroup;
import com.galvonex.im.group.SpecialGroupType;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private List<ChatGroup> groupList;
    private LayoutInflater mInflater;
    private GroupListAdapter.ViewHolder currentHolder;

    /**
     * Keeps the caller's list itself rather than a copy, so edits to it show once the adapter is
     * told the data changed; the context is used only to get the inflater.
     */
    public GroupListAdapter(List<ChatGroup> groupList, Context context) {
        super();
        this.groupList = groupList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns at once for a null group. The fallback drawable starts as defaultRid, becomes the
     * special group's icon for invented groups, and is then replaced for relation groups, so a
     * group that is both gets the relation drawable.
     */
    public void loadGroupAvatar(ChatGroup chatGroup, int defaultRid, String cachKey, ImageView imageHead) {
        if (chatGroup == null) {
            return;
        }
        String fileId = chatGroup.headerUrl;
        int rid = defaultRid;
        if (chatGroup.isInventGroup()) {
            SpecialGroupType groupType = SpecialGroupType.forKey(chatGroup.groupId);
            rid = groupType.getIconResId();
            // Invented groups show only their built-in icon, so the address and the cache key are
            // cleared.
            fileId = "";
            cachKey = "";
        }

        if (chatGroup.isRelationGroup()) {
            rid = R.drawable.relation_company;
        }

        // The avatar URL form depends on the group type (and on the tag for type 101)
        if (chatGroup.groupType == 1) {
            fileId = BitmapUtils.getThumbUrl(fileId);
        } else if (chatGroup.groupType == 2) {
            // Example: headerUrl "abc" with groupType 2 becomes "abc/2"; types other than 1, 2 and
            // 101 keep headerUrl as it is.
            fileId = fileId + "/2";
        } else if (chatGroup.groupType == 101) {
            // tag must be non-null here because equals is called on it; a tag other than "1" or
            // "2" leaves the address unchanged.
            if (chatGroup.tag.equals("1")) {
                fileId = BitmapUtils.getThumbUrl(fileId);
            } else if (chatGroup.tag.equals("2")) {
                fileId = fileId + "/2";
            }
        }
        ImageLoader.loadCroppedImage(MelvenixApplication.getContext(), fileId, imageHead, rid, false, cachKey,
                10, 17, 25);

    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id follows the position, not the group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is created only for a freshly inflated row and stored as its tag, so reused
        // rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_group_list_adapter_view, null);
            currentHolder = new GroupListAdapter.ViewHolder(convertView);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (GroupListAdapter.ViewHolder) convertView.getTag();
        }
        ChatGroup chatGroup = groupList.get(position);

        int rid = R.drawable.common_img_group;
        // A null entry skips binding, so the row keeps whatever name and image it showed before.
        if (chatGroup != null) {
            loadGroupAvatar(chatGroup, rid, "", currentHolder.photoView);
            currentHolder.nameView.setText(chatGroup.groupName);
        }
        return convertView;
    }

    /**
     * Holds the name and photo views, found once for each inflated row.
     */
    class ViewHolder {
        TextView nameView;
        ImageView photoView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_group_name);
            photoView = (ImageView) view.findViewById(R.id.iv_group_photo);
        }
    }
}
