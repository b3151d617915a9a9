/*
 * Lists selected phone contacts, each row showing an avatar loaded from the contact's photo URL
 * and the contact's name. The adapter reads the caller's list directly, so the caller changes it
 * and calls notifyDataSetChanged to refresh. Row views are recycled through a holder kept as the
 * view tag.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.domain.PhoneContact;
import com.melvenix.android.image.ImageLoader;

import java.util.List;

public class SelectedPersonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * This holds the caller's list reference. getCount and getView read it on every call.
     */
    private List<PhoneContact> users;

    public SelectedPersonAdapter(Context context, List<PhoneContact> users) {
        this.context = context;
        this.users = users;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedPersonViewHolder holder;
        View view;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout params from the XML are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
            holder = new SelectedPersonViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SelectedPersonViewHolder) view.getTag();
        }
        // The user is read after the holder is ready. Every bind overwrites both the avatar and
        // the name, so a recycled row shows nothing from its previous contact.
        final PhoneContact user = users.get(position);
        // The raw photourl field goes through ImageLoader.appendSpec with 180, and the resulting
        // URL, not the raw one, is loaded.
        String photoUrl = ImageLoader.appendSpec(user.photourl, 180);
        ImageLoader.loadDefaultImage(context, photoUrl, holder.avatarView);
        holder.nameText.setText(user.getName());
        return view;
    }

    class SelectedPersonViewHolder {
        ImageView avatarView;
        TextView nameText;


        public SelectedPersonViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
            nameText = (TextView) view.findViewById(R.id.tv_user_name);
        }
    }
}
