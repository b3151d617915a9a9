/*
 * Fills a grid with PersonInfo entries, each cell showing an avatar loaded from the photo URL and
 * the person's name. Cells are recycled by keeping a LeaderViewHolder in the view's tag, so later
 * binds only reset the image and text. The list is read by reference on each call, so it must not
 * be null.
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
import com.melvenix.android.domain.PersonInfo;
import com.melvenix.android.image.ImageLoader;

import java.util.List;

public class LeaderGridAdapter extends BaseAdapter {

    List<PersonInfo> list;
    Context context;
    private LayoutInflater mInflater;

    public LeaderGridAdapter(List<PersonInfo> list, Context context) {
        super();

        this.context = context;
        this.list = list;
        // The inflater is fetched once here and reused for every new cell in getView.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderViewHolder holder = null;
        // A new cell is inflated and given a holder only when the grid has no view to recycle; a
        // recycled view already carries its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.userinfo_gridview_item, null);
            holder = new LeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LeaderViewHolder) convertView.getTag();
        }

        // The image and the name are set on every bind, so a recycled cell never keeps the
        // previous person's avatar or name.
        ImageLoader.loadDefaultImage(context, list.get(position).photoUrl, holder.avatarView);
        holder.nameView.setText(list.get(position).personName);

        return convertView;
    }

    private class LeaderViewHolder {
        public ImageView avatarView;
        public TextView nameView;

        public LeaderViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_leader_icon);
            nameView = (TextView) view.findViewById(R.id.tv_leader_name);
        }
    }
}
