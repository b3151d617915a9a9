/*
 * Lists chosen Person entries as an avatar and a name per row. Rows are recycled by keeping a
 * PersonViewHolder in the view tag, so each bind only reloads the image and sets the name. The
 * list is held by reference and must be non-null for getCount and getView.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hqy.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.dornemex.eas.eclite.model.Person;

import java.util.List;

public class SelectedPersonAdapter extends BaseAdapter {

    private List<Person> users;
    private Context context;
    private LayoutInflater mInflater;

    public SelectedPersonAdapter(Context context, List<Person> users) {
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
        PersonViewHolder holder;
        if (convertView == null) {
            // A new row and its holder are made only when no view is offered for reuse; recycled
            // rows bring their holder through the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
            holder = new PersonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PersonViewHolder) convertView.getTag();
        }

        Person person = users.get(position);
        // The photo URL gets a 180 size spec, as in PersonListAdapter, before loading, and the
        // image is set on every bind so reused rows never show the previous avatar.
        String url = ImageLoader.appendSpec(person.photoUrl, 180);
        ImageLoader.loadDefaultImage(context, url, holder.avatarView);

        holder.nameView.setText(person.name);

        return convertView;
    }

    /**
     * Caches the two child views, so findViewById runs once for each inflated row.
     */
    class PersonViewHolder {
        ImageView avatarView;
        TextView nameView;

        public PersonViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_user_name);
        }
    }
}
